package com.lm.components.share.pojo;

/**
 * ShareManager.notifyShareResult calls this; QQ results pass "share_qq" or "share_qzone" as the
 * message.
 */
public interface ShareResultListener {
    /**
     * 分享结果回调
     *
     * @param resultCode 0:cancel 1:success 2:failed
     * @param message    分享渠道的标识
     */
    void onShareResult(int resultCode, String message);
}
