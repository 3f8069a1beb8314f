/*
 * Response for command 1. After the base class reads the sequence id and status code, a new
 * MessageList is filled from the reply; toString reports only the total count of parsed messages,
 * as JSON.
 */
package com.ss.android.chat.sdk.idl.messages;

import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.idl.protocol.response.ProtoResponse;
import com.ss.android.chat.sdk.im.ChatMessage;

import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListResponse extends ProtoResponse {
    protected MessageList messageList = null;

    public MessageListResponse()
    {
        super(1);
    }

    @Override
    public void parseResponse(InstantMessageProtos.Response response) {
        super.parseResponse(response);
        // A null reply leaves messageList null, so callers of getMessageList must check for null.
        if( response != null) {
            messageList = new MessageList();
            messageList.parseResponse(response);
        }
    }

    public MessageList getMessageList() {
        return messageList;
    }

    @Override
    public String toString() {
        // Stays an empty string, not JSON, when there is no list or the total is zero.
        String result = "";
        int size = 0;
        if( messageList != null && messageList.getMessagesByGroup() != null) {
            Set<String> set = messageList.getMessagesByGroup().keySet();
            for( String key : set) {
                LinkedList<ChatMessage> list = messageList.getMessagesByGroup().get(key);
                // Sums across all groups, e.g. groups of 3 and 2 messages give {"getSize":5}.
                size += list.size();
            }
        }
        if( size > 0) {
            try{
                JSONObject obj = new JSONObject();
                obj.put("getSize", size);
                result = obj.toString();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
