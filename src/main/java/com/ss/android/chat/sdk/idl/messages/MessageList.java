/*
 * Turns the message list of a reply into per-group linked lists of ChatMessage objects, each
 * converted from its protobuf form and marked as sent, and keeps the reply's group id list beside
 * them. parseResponse may be called again on the same object: the existing map is kept and reused.
 */
package com.ss.android.chat.sdk.idl.messages;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.im.ChatMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MessageList {
    public HashMap<String,     // group id
                    LinkedList<ChatMessage>> messagesByGroup = null;

    public List<String> groupIds = null;

    public MessageList()
    {

    }

    public void parseResponse(InstantMessageProtos.Response response)
    {
        if( response != null && response.getMessageList() != null) {
            if( messagesByGroup == null) {
                messagesByGroup = new HashMap<>();
            }

            for (InstantMessageProtos.MessageList.MessageEntry entry : response.getMessageList().getGroupIdMessagesList()) {
                // Groups with no messages are skipped, so they get no map key at all.
                if( entry.getGroupId() != null && entry.getMessagesList() != null && entry.getMessagesList().size() != 0) {
                    LinkedList<ChatMessage> list = new LinkedList<>();
                    for (InstantMessageProtos.Message message : entry.getMessagesList())
                    {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.fromProto(message);
                        chatMessage.markSent();
                        list.add(chatMessage);
                    }

                    // put replaces any earlier list for the same group rather than appending to
                    // it.
                    messagesByGroup.put(entry.getGroupId(), list);
                }
            }

            // Stored even when no group had messages, so hasGroupIds can be true while the map is
            // empty.
            groupIds = response.getMessageList().getGroupIdsList();
        }
        else{
            Logger.d("-->+-", "MessageListIDL response is null");
        }
    }

    public HashMap<String,     // group id
            LinkedList<ChatMessage>> getMessagesByGroup() {
        return messagesByGroup;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public boolean hasGroupIds() {
        return (groupIds != null && groupIds.size() > 0);
    }
}
