/*
 * Request for command 1 that asks for messages in several groups, each from a given sequence id.
 * setSeqIds builds the body with a limit of 200; serialize packs cmd, sequence id, app key and
 * body into a protobuf Request; hashCode derives its value from the group-to-sequence pairs.
 */
package com.ss.android.chat.sdk.idl.messages;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.CoderException;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;

import java.util.Map;
import java.util.Set;

public class GetMessagesRequest extends ProtoRequest {

    protected GetMessagesData body = null;

    public GetMessagesRequest()
    {
        super(1);
    }

    public void setSeqIds(Map<String, Long> seqIds)
    {
        GetMessagesData data = new GetMessagesData();
        data.setSeqIds(seqIds);
        data.setLimit(200);
        body = data;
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
            // Needs setSeqIds to have run; a missing body throws here, and the catch below reports
            // it as a CoderException.
            builder.setGetMessages(body.toProto());
            bytes = builder.build().toByteArray();
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CoderException(-2001);
        }
        return bytes;
    }

    @Override
    public int hashCode() {
        StringBuilder builder = new StringBuilder();
        if( body != null && body.getSeqIds() != null) {
            Map<String, Long> map = body.getSeqIds();
            Set<String> set = map.keySet();
            for( String key : set) {
                // Key and value are concatenated, e.g. g1 with 7 appends "g17", in the map's
                // iteration order.
                builder.append(key + map.get(key));
            }
        }
        return builder.toString().hashCode();
    }
}
