/*
 * Base share-stats reporter in which every method has an empty body, so each call is a no-op
 * unless a subclass overrides it.
 */
package com.lm.share;

import java.util.Map;

/** 分享统计上报, 默认为空实现 */
public class ShareStatsReporter {
    /**
     * 上报某个分享事件
     * @param eventParams 统计参数
     */
    public void reportEvent(String shareEvent, Map<String, String> eventParams) {}

    /** 上报某个分享事件，附带一个整型值和一个字符串 */
    public void reportEventWithCode(String shareEvent, int errorCode, String errorMessage) {}

    /** 上报某个分享事件， 参数列表指定 */
    public void reportEventWithParams(String shareEvent, Map<String, String> eventKV) {}

    /** 上报开始分享事件 */
    public void reportShareStart() {}

    /** 上报取消分享事件 */
    public void reportShareCancel() {}

    /**
     * Reports a failed share; empty, like the rest.
     */
    public void reportShareError() {}

    /** 上报成功分享事件 */
    public void reportShareSuccess() {}

    /** 上报渠道 */
    public void reportChannel(int channel) {}
}
