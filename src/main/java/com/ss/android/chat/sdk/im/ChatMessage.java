/*
 * Holds one chat message on the client and converts it to and from the protobuf Message used on
 * the wire. The proto carries only the type, ids, target, content and creation time, while send
 * status, flags, payload, attachment and retries stay local. Comparing fromId with ImManager's
 * account id decides whether a message is the user's own, and that check drives getDisplayTarget,
 * the status label in toString, and markSent.
 */
package com.ss.android.chat.sdk.im;

import com.bytedance.im_proto.InstantMessageProtos;

public class ChatMessage {

    protected long clientId; // 64bit localId
    protected long messageId; // 64bit server id
    protected long deviceId;
    protected long fromId; // 64bit
    protected String toId;
    protected int type;

    // 本地发送状态, 0 未发送, 1 发送中, 2 发送成功, 3 发送失败
    protected int sendStatus;

    protected long createTime;

    // 额外标志位
    protected int extraFlags;

    // 消息正文
    protected String content;

    // 本地标志标志位
    protected int localFlags;
    // 消息负载的json
    protected String payloadJson;

    // 消息负载对象，不参与proto序列化
    protected Object payload;
    // 只做引用保存，不做序列化
    protected Object attachment;

    public boolean flagged;

    protected int retries = 0; // 重试次数

    public ChatMessage() {
        clientId = 0;
        deviceId = 0;
        messageId = 0;
        type = 0;
        sendStatus = 0;
        extraFlags = 0;
        localFlags = 0;
        // payloadJson starts as an empty string, while toId, content and payload start as null.
        payloadJson = "";
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public InstantMessageProtos.Message toProto() {
        InstantMessageProtos.Message.Builder body = InstantMessageProtos.Message.newBuilder();
        body.setType(type);
        body.setClientId(clientId);
        body.setDeviceId(deviceId);
        // The message id is sent as 0 whatever the local messageId holds.
        body.setMessageId(0L);
        body.setFromId(fromId);
        // toId and content must be set before this call, because generated protobuf setters throw
        // NullPointerException on null and the constructor leaves both null.
        body.setToId(toId);
        body.setContent(content);
        // Integer division drops the milliseconds: 1500 ms becomes 1 s, so a round trip through
        // fromProto gives back 1000.
        body.setCreateTime(createTime / 1000); // ms to seconds

        return body.build();
    }

    public void fromProto(InstantMessageProtos.Message message) {
        // A null message changes nothing, and the fields that are not in the proto, such as
        // sendStatus and the flags, are never touched here.
        if (message != null) {
            type = message.getType();
            clientId = message.getClientId();
            deviceId = message.getDeviceId();
            messageId = message.getMessageId();
            fromId = message.getFromId();
            toId = message.getToId();
            content = message.getContent();
            createTime = message.getCreateTime() * 1000; // seconds to ms
        }
    }

    public boolean isFromMe() {
        // A fromId of 0 never counts as the user's own, even when the account id is 0 too.
        return fromId != 0 && fromId == ImManager.getInstance().getAccountId();
    }

    public boolean isToMe() {
        return deviceId != 0 && deviceId == ImManager.getInstance().getDeviceId();
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    public int getLocalFlags() {
        return localFlags;
    }

    public void setLocalFlags(int localFlags) {
        this.localFlags = localFlags;
    }

    public String getPayloadJson() {
        return payloadJson;
    }

    public void setPayloadJson(String payloadJson) {
        this.payloadJson = payloadJson;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
        // payloadJson is rebuilt from the object through gson on every call, but setPayloadJson
        // alone does not update payload.
        this.payloadJson = MessageFactory.gson.toJson(payload);
    }

    // 自己发出的消息返回接收方，否则返回发送方
    public String getDisplayTarget() {
        // For the user's own messages this returns toId unchanged, and otherwise fromId as a
        // decimal string, so 42 gives "42".
        return isFromMe() ? getToId() : String.valueOf(getFromId());
    }

    @Override
    public String toString() {
        // For messages not from this account the status label is empty, so the text ends with a
        // space.
        return "c:" + clientId + " s:" + messageId + " " + content + " " + statusLabel(sendStatus);
    }

    public boolean isTextMessage() {
        return type == 1;
    }

    private String statusLabel(int sendStatus) {
        String label = "";
        if (isFromMe()) {
            switch (sendStatus) {
                case 0:
                    label = " 未发送";
                    break;
                case 1:
                    label = " 发送中";
                    break;
                case 2:
                    label = " 成功";
                    break;
                case 3:
                    label = " 失败";
                    break;
                default:
                    label = "null";
            }
        }
        return label;
    }

    public void markSent() {
        // Sets success (2) only for the user's own messages that already have a positive server
        // id, and otherwise leaves sendStatus unchanged.
        if (isFromMe() && messageId > 0) {
            sendStatus = 2;
        }
    }


}
