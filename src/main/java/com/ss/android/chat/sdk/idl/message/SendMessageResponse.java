/*
 * Reads the reply to a send request. After the shared ProtoResponse parsing, it keeps the server's
 * message id, which stays 0 when the response is null.
 */
package com.ss.android.chat.sdk.idl.message;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

public class SendMessageResponse extends ProtoResponse {
    protected long messageId = 0;

    public SendMessageResponse() {
        super(5);
    }

    @Override
    public void parseResponse(InstantMessageProtos.Response response) {
        super.parseResponse(response);

        if (response != null) {
            messageId = response.getMessageId();
        }
    }

    public long getMessageId() {
        return messageId;
    }
}
