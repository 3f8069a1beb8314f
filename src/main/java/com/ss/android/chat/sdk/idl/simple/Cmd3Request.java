/*
 * Request for command 3, built the same way as Cmd2Request: serialize packs only cmd, sequence id
 * and app key, with no body.
 */
package com.ss.android.chat.sdk.idl.simple;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.CoderException;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;

public class Cmd3Request extends ProtoRequest {

    public Cmd3Request()
    {
        super(3);
    }

    @Override
    public byte[] serialize() throws CoderException {

        InstantMessageProtos.Request.Builder builder = null;
        byte[] bytes = null;

        try{
            builder = InstantMessageProtos.Request.newBuilder();
            builder.setCmd(cmd);
            builder.setSequenceId(seqId);
            builder.setAppKey(this.appKey);
            bytes = builder.build().toByteArray();
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CoderException(-2001);
        }
        return bytes;
    }
}
