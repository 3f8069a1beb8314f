/*
 * Base for decoded replies that copies the sequence id and status code from the protobuf Response;
 * subclasses call super.parseResponse first and then read their own fields. A null reply leaves
 * both at their defaults of 0.
 */
package com.ss.android.chat.sdk.idl.protocol.response;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.MessageBase;

public abstract class ProtoResponse extends MessageBase {
    protected int statusCode = 0;

    public ProtoResponse(int cmd) {
        super(cmd);
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void parseResponse(InstantMessageProtos.Response response) {
        if( response != null){
            setSeqId(response.getSequenceId());
            setStatusCode(response.getStatusCode());
        }
    }
}
