/*
 * Maps the command number read from a decoded reply to a fresh, still empty response object, which
 * the caller then fills with parseResponse.
 */
package com.ss.android.chat.sdk.idl;

import com.ss.android.chat.sdk.idl.groupids.GroupIdsResponse;
import com.ss.android.chat.sdk.idl.messages.MessageListResponse;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;
import com.ss.android.chat.sdk.idl.message.SendMessageResponse;
import com.ss.android.chat.sdk.idl.simple.Cmd2Response;
import com.ss.android.chat.sdk.idl.simple.Cmd3Response;

public class ResponseFactory {
    /**
     * For example, cmd 4 returns a new GroupIdsResponse and cmd 2 returns a new Cmd2Response; the
     * order of the cases does not matter.
     */
    public static ProtoResponse createResponse(int cmd)
    {
        ProtoResponse response = null;
        switch( cmd) {
            case 1:
                response = new MessageListResponse();
                break;

            case 4:
                response = new GroupIdsResponse();
                break;

            case 5:
                response = new SendMessageResponse();
                break;

            case 2:
                response = new Cmd2Response();
                break;

            case 3:
                response = new Cmd3Response();
                break;

            // Unknown commands yield null, which WsMessageCodec.decodeResponse passes on without
            // parsing rather than failing.
            default :
                break;
        }
        return response;
    }
}
