/*
 * Keeps SessionFragment's list of conversation rows, sorted by SessionComparator, up to date. The
 * constructor registers for event-bus events, connectivity broadcasts and config changes, and
 * starts a background read of stored friend requests. That read comes back as a ContactResult
 * event, which adds, updates or removes the friend-request row at index 0. loadSessions registers
 * for message callbacks, which fill the list once and then update individual rows. invoke undoes
 * the constructor's and loadSessions' registrations.
 */
package com.ss.android.eyeu.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.chat.config.ConfigStore;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.chat.sdk.message.SessionState;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.eyeu.contact.ContactResult;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.FriendsRequestDao;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.callback.Callback2;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRequest;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SessionPresenter implements ConfigStore.ConfigListener, MsgListener, Callback2 {

    private SessionFragment fragment;
    /**
     * Source of conversation callbacks; this presenter registers with it under an empty key in
     * loadSessions.
     */
    private MessageManager dataLoader = MessageManager.getInstance();
    /**
     * Handed to fragment.setSessions when synced; later changes are followed by refreshList,
     * refreshItem or notify calls.
     */
    private List<SessionItem> items = new ArrayList<>();
    private SessionComparator comparator = new SessionComparator();

    /**
     * Order: the friend-request entry first, then higher contact.top, then newer create time.
     * Sessions with no friend count as top 0.
     */
    private static class SessionComparator implements Comparator<SessionItem> {

        @Override
        public int compare(SessionItem o1, SessionItem o2) {
            return compareSessions(o1, o2);
        }
        public int compareSessions(SessionItem sessionItem1, SessionItem sessionItem2) {
            // For example, the request row sorts before anything else, a top 1 session sorts
            // before a top 0 one, and between equal tops the later create time comes first.
            if (sessionItem1.type == 1) {
                return -1;
            } else if (sessionItem2.type == 1) {
                return 1;
            }

            int top1 = sessionItem1.contact == null ? 0 : sessionItem1.contact.top;
            int top2 = sessionItem2.contact == null ? 0 : sessionItem2.contact.top;

            if (top1 == top2) {
                return sessionItem1.message.getCreateTime() > sessionItem2.message.getCreateTime() ? -1
                        : (sessionItem1.message.getCreateTime() < sessionItem2.message.getCreateTime() ? 1 : 0);
            } else {
                return top1 > top2 ? -1 : 1;
            }
        }
    }

    /**
     * Read only by loadFriendsTask.
     */
    private FriendsRequestDao friendService = (FriendsRequestDao) DatabaseManager.getInstance().getDao(FriendsRequestDao.class);

    SessionPresenter(SessionFragment fragment) {
        this.fragment = fragment;
        EventBus.register(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        fragment.getContext().registerReceiver(connectivityReceiver, filter);
        ConfigStore.getInstance().addListener(this);

        // Loads stored friend requests at once, so the request row can appear without waiting for
        // other updates.
        loadFriendsTask.execute2();
    }

    public void loadSessions() {
        dataLoader.registerListener("", this);
        dataLoader.refreshConversations();
    }

    @Subscriber
    public void onFriendsUpdateEvent(ContactResult contactResult) {
        onFriendsResponse(contactResult);
        fragment.refreshList();
    }

    @Subscriber
    public void onEyeuFriendsUpdateEvent(EyeuFriendsEvent eyeuFriendsEvent) {
        boolean appliedChange = false;

        for (EyeuFriends eyeuFriend : eyeuFriendsEvent.friends) {

            for (int j = items.size() - 1 ; j >= 0; --j) {
                EyeuFriends sessionFriend = items.get(j).contact;
                if (sessionFriend != null && sessionFriend.user_id == eyeuFriend.user_id) {
                    appliedChange = true;
                    if (eyeuFriend.isBlack()) {
                        items.remove(j);
                    } else {
                        items.get(j).contact = eyeuFriend;
                    }
                }
            }
        }

        // A reload action re-reads friend requests from the database.
        if (eyeuFriendsEvent.action == EyeuFriendsEvent.ACTION_RELOAD) {
            loadFriendsTask.execute2();
        }

        // Re-sorts only when at least one session matched a changed friend.
        if (appliedChange) {
            sortAndRefresh();
        }
    }

    /**
     * Removes row 0 only when it is the request row, with a removal notify rather than a full
     * refresh.
     */
    public void dismissFriendRequest() {
        SessionItem firstItem = items.get(0);
        if (firstItem.type == 1) {
            items.remove(0);
            fragment.adapter.notifyItemRemoved(0);
        }
    }

    /**
     * No requests drops the request row. Otherwise the row shows a system message built from the
     * first request's name and description, with the number of requests as its unread count; for
     * example, three pending requests show 3. The caller must refresh the view.
     */
    private void onFriendsResponse(ContactResult contactResult) {
        GetFriendsResponse data = contactResult.friendsResponse;
        // The request entry is always kept at index 0, because the comparator sorts type 1 first.
        if (UploadUtils.isEmpty(data.requests)) {
            SessionItem firstSession = UploadUtils.isEmpty(items) ? null : items.get(0);
            if (firstSession != null && firstSession.type == 1) {
                items.remove(0);
            }
        } else {
            SessionItem lastItem = UploadUtils.isEmpty(items) ? null : items.get(0);
            EyeuFriendsRequest request = data.requests.get(0);
            ChatMessage message = MessageFactory.createSystemMessage(-1L, request.name + request.desc);
            if (lastItem != null && lastItem.type == 1) {
                lastItem.message = message ;
                lastItem.unreadCount = data.requests.size();
            } else {
                SessionItem sessionItem = new SessionItem(message, data.requests.size());
                sessionItem.type = 1;
                items.add(0, (sessionItem));
            }
        }
    }

    @Override
    public void onMsgAdded(String userId, ChatMessage chatMessage) {
        int targetPos = -1;
        int totalSize = items.size();
        for (int i = 0; i < totalSize; i++) {
            SessionItem item = items.get(i);
            if (chatMessage.getDisplayTarget().equals(item.message.getDisplayTarget())) {
                item.message = chatMessage;
                targetPos = i;
                break;
            }
        }
        if (targetPos == -1) {
            SessionItem newItem = new SessionItem(chatMessage, 0) ;
            items.add(newItem);
        }
        sortAndRefresh();
    }

    @Override
    public void onMsgUpdated(String userId, ChatMessage chatMessage) {
        int targetPos = -1;
        int totalSize = items.size();
        for (int i = 0; i < totalSize; i++) {
            SessionItem item = items.get(i);
            if (chatMessage.getDisplayTarget().equals(item.message.getDisplayTarget())) {
                item.message = chatMessage;
                targetPos = i;
                break;
            }
        }
        if (targetPos == -1) {
            SessionItem newItem = new SessionItem(chatMessage, 0);
            fragment.addSession(newItem);
        }
        sortAndRefresh();
    }

    @Override
    public void onMsgsLoaded(String userId, List<ChatMessage> messages) {
    }

    @Override
    public void onMsgsLoadedWithUnread(String userId, List<ChatMessage> messages, int unread) {
        boolean shouldRefresh = false;
        int targetPos = -1;
        int totalSize = items.size();
        ChatMessage lastMessage = MessageFactory.pickLatestMessage(messages, false);
        for (int i = 0; i < totalSize; i++) {
            SessionItem item = items.get(i);
            if (lastMessage.getDisplayTarget().equals(item.message.getDisplayTarget())) {
                if (item.message.getMessageId() < lastMessage.getMessageId()) {
                    item.message = lastMessage;
                    item.unreadCount += unread;
                    shouldRefresh = true;
                }
                targetPos = i;
                break;
            }
        }
        if (targetPos == -1) {
            SessionItem newItem = new SessionItem(lastMessage, unread);
            fragment.addSession(newItem);
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            sortAndRefresh();

            // The main activity is updated only when the newest message was received rather than
            // sent.
            if (!lastMessage.isFromMe()) {
                fragment.updateMainActivity();
            }
        }
    }

    @Override
    public void onFlagChanged(String displayTarget, boolean userFlag) {
        if (userFlag) {
            int totalSize = items.size();
            int index = 0;
            for (int i = 0; i < totalSize; i++) {
                SessionItem item = items.get(i);
                if (item.message.getDisplayTarget().equals(displayTarget)) {
                    items.remove(index);
                    fragment.adapter.notifyItemRemoved(index);
                    break;
                }
                index ++;
            }
        }
    }

    @Override
    public void onMsgsUpdated(String userId, List<ChatMessage> messages) {
    }

    @Override
    public void onMsgsSynced(Map<String, SessionState> sessionMap) {
        if (UploadUtils.isEmpty(items)) {
            // 有内容的话就不同步了
            if (sessionMap != null && !sessionMap.isEmpty()) {
                for (String key : sessionMap.keySet()) {
                    if (sessionMap.get(key) == null || sessionMap.get(key).getLastMessage() == null) continue;
                    ChatMessage item = sessionMap.get(key).getLastMessage();
                    SessionItem sessionItem = new SessionItem(item, sessionMap.get(key).getUnreadCount());
                    sessionItem.contact = FriendManager.getInstance().getFriend(item.getDisplayTarget());
                    if (sessionItem.contact != null && sessionItem.contact.isBlack()) {
                        continue;
                    }
                    items.add(sessionItem);
                }
            }

            Collections.sort(items, comparator);
            fragment.setSessions(items);
        }
    }

    @Override
    public void onStatusChanged(String displayTarget, int status) {
        if (TextUtils.isEmpty(displayTarget)) return;
        int totalSize = items.size();
        for (int i = 0; i < totalSize; i++) {
            SessionItem item = items.get(i);
            if (displayTarget.equals(item.message.getDisplayTarget())) {
                item.unreadCount = status;
                fragment.refreshItem(i);
                break;
            }
        }
    }


    /**
     * Called after any change that can affect order, since rows are placed only by sorting.
     */
    public void sortAndRefresh() {
        Collections.sort(items, comparator);
        fragment.refreshList();
    }

    /**
     * Any connectivity broadcast makes the fragment re-check the network state.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.updateNetworkState();
        }
    };

    @Override
    public void onChanged(String key, @Nullable String value) {
        fragment.refreshList();
    }
    @Override
    public void invoke() {
        EventBus.unregister(this);
        dataLoader.unregisterListener("", this);
        ConfigStore.getInstance().removeListener(this);
        fragment.getContext().unregisterReceiver(connectivityReceiver);
    }


    private final BackgroundTask loadFriendsTask = new BackgroundTask() {
        // Runs in the background, wrapping all stored requests as a ContactResult with status 2
        // and posting it, which reaches onFriendsUpdateEvent.
        @Override
        public void run() {
            List<EyeuFriendsRequest> requests = friendService.queryAll();
            ContactResult fetchFriendResult = new ContactResult();
            fetchFriendResult.friendsResponse = new GetFriendsResponse();
            fetchFriendResult.friendsResponse.requests = requests;
            fetchFriendResult.status = 2;
            EventBus.post(fetchFriendResult);
        }
    };

}
