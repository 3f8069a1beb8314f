package com.ss.android.chat.sdk.message;

import com.ss.android.chat.sdk.db.GroupListDao;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.MessageListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of the current account (the ss_group_list rows) with the last message id of each,
 * from which the next pull starts.
 */
public class GroupMsgCache extends MessageListenerAdapter {
    private final Map<String, GroupInfo> groups = new HashMap<>();

    /**
     * Reloads the groups from the account's database.
     */
    public synchronized void refresh() {
        groups.clear();
        for (GroupInfo info : GroupListDao.getInstance().queryAll()) {
            groups.put(info.getGroupName(), info);
        }
    }

    public synchronized void clear() {
        groups.clear();
    }

    public synchronized long getLastMsgId(String key) {
        GroupInfo info = groups.get(key);
        return info != null ? info.getLastMsgId() : 0L;
    }

    public synchronized HashMap<String, Long> getLastMsgIdMap() {
        HashMap<String, Long> map = new HashMap<>();
        for (GroupInfo info : groups.values()) {
            map.put(info.getGroupName(), info.getLastMsgId());
        }
        return map;
    }

    /**
     * Moves the group's last message to the newest of the given ones (by server id), counts the
     * unread ones and stores the group.
     */
    public void updateFromMessages(String key, List<ChatMessage> messages) {
        ChatMessage latest = MessageFactory.pickLatestMessage(messages, true);
        if (latest == null) {
            return;
        }
        GroupInfo info;
        synchronized (this) {
            info = groups.get(key);
            if (info == null) {
                info = new GroupInfo(key);
                info.setCreateTime(System.currentTimeMillis());
                info.setExtra("");
                groups.put(key, info);
            }
            if (latest.getMessageId() <= info.getLastMsgId()) {
                return;
            }
            int unread = 0;
            for (ChatMessage message : messages) {
                if (!message.isFromMe() && message.getExtraFlags() == 0) {
                    unread++;
                }
            }
            info.setLastMsgId(latest.getMessageId());
            info.setLastMsgContent(latest.getContent() != null ? latest.getContent() : "");
            info.setLastMsgTime(latest.getCreateTime());
            info.setUnreadCount(info.getUnreadCount() + unread);
        }
        List<GroupInfo> list = new ArrayList<>();
        list.add(info);
        GroupListDao.getInstance().insertOrUpdate(list);
    }
}
