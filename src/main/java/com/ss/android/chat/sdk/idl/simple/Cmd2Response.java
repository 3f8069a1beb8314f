/*
 * Response for command 2 that reads only the sequence id and status code handled by the base
 * class.
 */
package com.ss.android.chat.sdk.idl.simple;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

public class Cmd2Response extends ProtoResponse {

    public Cmd2Response()
    {
        super(2);
    }

    @Override
    public void parseResponse(InstantMessageProtos.Response response) {
        super.parseResponse(response);
    }
}
