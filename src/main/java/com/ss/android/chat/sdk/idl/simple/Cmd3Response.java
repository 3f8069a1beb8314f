/*
 * Response for command 3 with no fields of its own; only the base class's sequence id and status
 * code are read.
 */
package com.ss.android.chat.sdk.idl.simple;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

public class Cmd3Response extends ProtoResponse {

    public Cmd3Response()
    {
        super(3);
    }

    @Override
    public void parseResponse(InstantMessageProtos.Response response) {
        super.parseResponse(response);
    }
}
