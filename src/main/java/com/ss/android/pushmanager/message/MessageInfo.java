package com.ss.android.pushmanager.message;

/**
 * push消息基本接口
 *
 */

public interface MessageInfo {

    /**
     * @return 消息id
     */
    long getMessageId();

    /**
     * @return 消息标题
     */
    String getTitle();

    /**
     * @return 消息内容
     */
    String getContent();

    /**
     * @return 消息url
     */
    String getMessageUrl();

    /**
     * @return 附带参数
     */
    String getExtra();

    /**
     * @return 消息类型
     */
    int getMessageType();

    /**
     * @return 是否使用通知
     */
    boolean isNotifyEnabled();
}
