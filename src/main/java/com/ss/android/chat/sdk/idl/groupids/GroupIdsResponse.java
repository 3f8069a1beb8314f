/*
 * Response for command 4. The base class reads the sequence id and status code, then a new
 * GroupIdsData is filled from the same reply; data stays null when the reply is null.
 */
package com.ss.android.chat.sdk.idl.groupids;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

public class GroupIdsResponse extends ProtoResponse {

    protected GroupIdsData data = null;

    public GroupIdsResponse() {
        super(4);
    }

    @Override
    public void parseResponse(InstantMessageProtos.Response response) {
        super.parseResponse(response);
        if( response != null){
            data = new GroupIdsData();
            data.parseResponse(response);
        }
    }

    public GroupIdsData getData() {
        return data;
    }
}
