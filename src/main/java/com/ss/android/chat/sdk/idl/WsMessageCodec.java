/*
 * Converts between protocol objects and WebSocket channel frames. encodeRequest wraps a request's
 * serialized protobuf bytes in a frame tagged with cmd and seq_id headers and fixed service and
 * method numbers. decodeResponse parses a frame's payload as a protobuf Response and hands it to
 * the response object that ResponseFactory picks for its cmd.
 */
package com.ss.android.chat.sdk.idl;

import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.im_proto.InstantMessageProtos;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ss.android.chat.sdk.idl.protocol.request.ProtoRequest;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * request -> wsMessage (encode)
 * wsMessage -> response (decode)
 */
public class WsMessageCodec {

    public final static int SERVICE_CMD = 1;
    public final static int METHOD_CMD  = 1;

    public static WsChannelMsg encodeRequest(ProtoRequest request) throws CoderException
    {
        WsChannelMsg msg = null;
        if( request != null && request.getCmd() > 0)
        {
            msg = new WsChannelMsg();
            List<WsChannelMsg.MsgHeader> headers = new ArrayList<WsChannelMsg.MsgHeader>();
            // Header values are decimal strings, e.g. cmd 1 and seqId 42 give the headers cmd="1"
            // and seq_id="42".
            headers.add(createHeader("cmd", "" + request.getCmd()));
            headers.add(createHeader("seq_id", "" + request.getSeqId()));
            msg.setMsgHeaders(headers);
            msg.setService(SERVICE_CMD);
            msg.setMethod(METHOD_CMD);
            msg.setPayloadEncoding("pb");
            msg.setPayloadType("pb");

            // getPayload runs the request's serialize, so any CoderException it throws leaves this
            // method before a frame is returned.
            msg.setPayload(request.getPayload());
        }
        else
        {
            // A null request, or a cmd of zero or below, is rejected here.
            throw new CoderException(-2002);
        }
        return msg;
    }

    private static WsChannelMsg.MsgHeader createHeader(String key, String value)
    {
        WsChannelMsg.MsgHeader header = new WsChannelMsg.MsgHeader();
        header.setKey(key);
        header.setValue(value);
        return header;
    }

    public static ProtoResponse decodeResponse(WsChannelMsg wsMsg) throws CoderException
    {
        ProtoResponse response = null;
        // A null frame, a null payload or an empty payload returns null without throwing.
        if( wsMsg != null && wsMsg.getPayload() != null && wsMsg.getPayload().length != 0)
        {
            InstantMessageProtos.Response responseIDL = null;
            int cmd;
            try {
                responseIDL = InstantMessageProtos.Response.parseFrom(wsMsg.getPayload());
                cmd = responseIDL.getCmd();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                throw new CoderException(-2003);
            }
            // The cmd comes from the decoded body, not from the frame headers.
            response = ResponseFactory.createResponse(cmd);
            if( response != null )
            {
                response.parseResponse(responseIDL);
            }
        }
        return response;
    }
}
