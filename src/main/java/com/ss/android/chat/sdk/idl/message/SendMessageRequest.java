/*
 * Builds the wire request that sends one chat message. A caller first sets the message with
 * setMessage. serialize then wraps that message, together with the sequence id and app key
 * inherited from ProtoRequest, into an InstantMessageProtos.Request whose command is SEND_MESSAGE.
 */
package com.ss.android.chat.sdk.idl.message;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.CoderException;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;
import com.ss.android.chat.sdk.im.ChatMessage;

public class SendMessageRequest extends ProtoRequest {
    protected ChatMessage message = null;

    public SendMessageRequest() {
        super(5);
    }


    public void setMessage(ChatMessage message) {
        this.message = message;
    }


    public ChatMessage getMessage() {
        return message;
    }

    @Override
    public byte[] serialize() throws CoderException {
        try {
            InstantMessageProtos.Request.Builder builder = InstantMessageProtos.Request.newBuilder();
            builder.setCmd(InstantMessageProtos.IMCMD.SEND_MESSAGE.getNumber());
            builder.setSequenceId(this.seqId);
            builder.setAppKey(this.appKey);
            // If no message was set, this line throws, and the catch turns it into
            // CoderException(-2001), as it does for any other failure while building.
            builder.setMessage(this.message.toProto());
            return builder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new CoderException(-2001);
        }
    }

    @Override
    public String toString() {
        return message != null ? "cid=" + message.getClientId() + " sid=" + message.getMessageId() + " content=" + message.getContent() : "";
    }
}
