/*
 * Keeps friend records in a memory cache backed by a database DAO, calls the contacts API for the
 * friend list and for per-friend actions, and runs a login-gated polling loop that refetches the
 * list. Reads go to the cache first, then the database, and a miss in both can trigger a throttled
 * refetch. Each successful action mutates the passed friend object, writes it to cache and
 * database, and posts an EyeuFriendsEvent on the EventBus. The list fetch instead replaces stored
 * rows and posts a ContactResult. Polling runs only between startPolling and stopPolling, timed by
 * the last sync time stored in LuftPrefs.
 */
package com.ss.android.eyeu.common;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.eyeu.contact.ContactResult;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.android.eyeu.common.db.dao.FriendsRequestDao;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.main.LuftPrefs;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.im.ImManager;
import com.ss.android.messagebus.EventBus;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRequest;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Friend management utilities — cache, polling, and API operations
 */
public class FriendManager {

    /**
     * Created eagerly at class initialization, so the DAOs, cache, API client and handler all
     * exist before the first getInstance call returns.
     */
    private static FriendManager instance = new FriendManager();

    public static FriendManager getInstance() {
        return instance;
    }

    private FriendsDao friendDao;
    private FriendsRequestDao requestDao;

    /**
     * In-memory throttle used only by refreshIfStale, separate from the persisted LuftPrefs time
     * used by polling; it starts at 0, so the first double miss after login is never throttled.
     */
    private long lastSyncTime = 0l;
    private boolean polling;

    /**
     * Built with no Looper argument, so it attaches to the Looper of the thread that initializes
     * this class. Any message re-enters scheduleRefresh, which keeps the polling chain going; only
     * what 0 is ever sent or removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scheduleRefresh();
        }
    };
    private LruCache<String, EyeuFriends> friendCache;
    private final ContactsApi contactsApi;

    private FriendManager() {
        friendDao = (FriendsDao) DatabaseManager.getInstance()
                .getDao(FriendsDao.class);
        requestDao = (FriendsRequestDao) DatabaseManager.getInstance()
                .getDao(FriendsRequestDao.class);
        // LruCache's default sizeOf counts each entry as 1, so this caps the cache at 1048576
        // friends, not bytes.
        friendCache = new LruCache(1048576);
        contactsApi = ApiFactory.create(ContactsApi.class);
    }

    // === Cache operations ===

    /**
     * Get a friend by user ID. Checks memory cache first, falls back to database.
     */
    @Nullable public EyeuFriends getFriend(@NonNull String userId) {
        EyeuFriends friend = friendCache.get(userId);
        // A database hit is cached so the next call skips the query. A miss in both returns null
        // now and may start a background fetch whose result arrives later only through the DAO and
        // the ContactResult event.
        if (friend == null) {
            friend = friendDao.queryByUserId(userId);
            if (friend != null) {
                friendCache.put(userId, friend);
            } else {
                refreshIfStale();
            }
        }
        return friend;
    }

    public EyeuFriends getCachedFriend(@NonNull String userId) {
        return friendCache.get(userId);
    }

    public void cacheFriend(@NonNull String userId, EyeuFriends friend) {
        friendCache.put(userId, friend);
    }

    // === Polling ===

    public void startPolling() {
        // The flag is set before scheduling because scheduleRefresh returns at once while polling
        // is false.
        polling = true;
        scheduleRefresh();
    }

    public void stopPolling() {
        // Removing the pending message ends the loop, and clearing the flag makes a message
        // already being handled stop early in scheduleRefresh.
        handler.removeMessages(0);
        polling = false;
    }

    public void saveFriend(EyeuFriends friend) {
        // The key is the decimal string of user_id, the same form handleFriendRequest uses, so
        // lookups by String userId reach this entry.
        String key = String.valueOf(friend.user_id);
        friendCache.put(key, friend);

        List<EyeuFriends> list = new ArrayList();
        list.add(friend);
        // The DAO takes a list, so the single friend is wrapped in one.
        friendDao.updateAll(list);
    }

    // === Contact list operations ===

    public void loadContacts(final int status, @Nullable final ResultCallback callback) {
        // When the API client is null the call does nothing and the callback never fires.
        ContactsApi api = contactsApi;
        if (api != null) {
            api.getContactsList(status)
                    .enqueue(new ResponseCallback<GetFriendsResponse>() {
                        @Override
                        public void onSuccess(GetFriendsResponse data) {
                            super.onSuccess(data);
                            // A null body ends the call with no event and no callback.
                            if (data != null) {
                                List<EyeuFriends> allFriends = new ArrayList();
                                // Requests are always overwritten, and an empty list clears the
                                // table. Friends are replaced only when the response holds at
                                // least one, so an empty friends list leaves the stored rows as
                                // they were.
                                if (!UploadUtils.isEmpty(data.requests)) {
                                    requestDao.replaceAll(data.requests);
                                } else {
                                    requestDao.deleteAll();
                                }
                                if (!UploadUtils.isEmpty(data.friends)) {
                                    allFriends.addAll(data.friends);
                                }
                                if (allFriends.size() > 0) {
                                    friendDao.replaceAll(allFriends);
                                }
                                // Posted after the DAO writes, so listeners reading the database
                                // see the new rows. The status is the value the caller passed, for
                                // example 1 from refreshContacts.
                                ContactResult result = new ContactResult();
                                result.friendsResponse = data;
                                result.status = status;
                                EventBus.post(result);
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        }

                        @Override
                        public void onMessage(ResponseMessage msg) {
                            super.onMessage(msg);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
        }
    }

    /**
     * The friend changes only after the server accepts the action. For example, "block" sets
     * friend_state to 3 and posts TYPE_BLOCK_STATE, while "top" sets top to 1 and posts
     * TYPE_UPDATE. An unlisted action string still saves the friend and posts TYPE_UPDATE with no
     * field changed.
     */
    public void applyFriendAction(@NonNull final EyeuFriends friend, @NonNull final String action, @Nullable final ResultCallback callback) {
        contactsApi.friendAction(friend.user_id, action)
                .enqueue(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                        int eventType = EyeuFriendsEvent.TYPE_UPDATE;
                        if ("top".equals(action)) {
                            friend.top = 1;
                        } else if ("untop".equals(action)) {
                            friend.top = 0;
                        } else if ("block".equals(action)) {
                            friend.friend_state = 3;
                            eventType = EyeuFriendsEvent.TYPE_BLOCK_STATE;
                        } else if ("unblock".equals(action)) {
                            friend.friend_state = 1;
                            eventType = EyeuFriendsEvent.TYPE_BLOCK_STATE;
                        } else if ("block24h".equals(action)) {
                            friend.block24h = 1;
                        } else if ("unblock24h".equals(action)) {
                            friend.block24h = 0;
                        }
                        FriendManager.getInstance().saveFriend(friend);
                        FriendManager.this.notifyFriendChange(friend, eventType);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onMessage(ResponseMessage msg) {
                        super.onMessage(msg);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Either answer deletes the pending request row and stores the requester as a friend record:
     * accept gives friend_state 1, reject gives 2.
     */
    public void handleFriendRequest(@NonNull final EyeuFriendsRequest request, final boolean accept, @Nullable final ResultCallback callback) {
        String action = accept ? "accept" : "reject";
        contactsApi.handleRequest(request.user_id, action)
                .enqueue(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                        EyeuFriends friend = EyeuFriends.from(request);
                        // The cache holds the same object that is mutated just below, so the
                        // cached entry reflects the friend_state set afterwards.
                        FriendManager.getInstance().cacheFriend(
                                String.valueOf(friend.user_id), friend);
                        if (accept) {
                            friend.friend_state = 1;
                            requestDao.deleteByUserId(request.user_id);
                        } else {
                            friend.friend_state = 2;
                            requestDao.deleteByUserId(request.user_id);
                        }
                        // Inserted as a new row here; notifyFriendChange then also runs
                        // saveFriend's update on it.
                        friendDao.insertAll(Collections.singletonList(friend));
                        FriendManager.this.notifyFriendChange(friend, EyeuFriendsEvent.TYPE_REQUEST);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onMessage(ResponseMessage msg) {
                        super.onMessage(msg);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * On success this marks the friend with friend_state 2 rather than removing the row. It saves
     * the friend and posts TYPE_DELETE through notifyFriendChange, then hides the IM conversation
     * keyed by the user id string.
     */
    public void deleteFriend(@NonNull final EyeuFriends friend, @Nullable final ResultCallback callback) {
        contactsApi.deleteFriend(friend.user_id)
                .enqueue(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        super.onSuccess(data);
                        friend.friend_state = 2;
                        FriendManager.this.notifyFriendChange(friend, EyeuFriendsEvent.TYPE_DELETE);
                        ImManager.getInstance().setConversationHidden(String.valueOf(friend.user_id), true);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onMessage(ResponseMessage msg) {
                        super.onMessage(msg);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Shared tail of every per-friend action: writes to cache and database, then posts the change
     * as a one-element friends list.
     */
    private void notifyFriendChange(@NonNull EyeuFriends friend, int eventType) {
        FriendManager.getInstance().saveFriend(friend);
        EyeuFriendsEvent event = new EyeuFriendsEvent(eventType);
        event.friends = Collections.singletonList(friend);
        EventBus.post(event);
    }

    // === Background refresh ===

    private void refreshIfStale() {
        // Runs at most once per 60000 ms and only while logged in. The time is recorded after
        // refreshContacts, so a second miss within that minute does nothing.
        UserAccountStore store = (UserAccountStore) UserAccountStore.getInstance();
        if (store.isLoggedIn() && System.currentTimeMillis() - lastSyncTime > 60000l) {
            refreshContacts();
            lastSyncTime = System.currentTimeMillis();
        }
    }

    private void refreshContacts() {
        // The LuftPrefs time is stored when the request is sent, not when it succeeds, so
        // scheduleRefresh counts a failed fetch as a sync.
        if (contactsApi != null) {
            loadContacts(1, null);
            LuftPrefs.getInstance().setLuft(System.currentTimeMillis());
        }
    }

    /**
     * Plans the next poll from the persisted last-sync time. Example: an interval of 300 s gives
     * 300000 ms. If the last sync was 100000 ms ago, the next message fires in 200000 ms. If it
     * was 400000 ms ago, the list is fetched now and the next message comes a full 300000 ms
     * later.
     */
    public void scheduleRefresh() {
        if (!polling) return;
        UserAccountStore store = (UserAccountStore) UserAccountStore.getInstance();
        if (!store.isLoggedIn()) return;

        long lastSync = LuftPrefs.getInstance().getLuft();
        long now = System.currentTimeMillis();
        long elapsed = now - lastSync;
        long interval = store.getUserInfoInterval() * 1000;

        // Any pending poll is cleared first, so repeated calls leave a single pending message.
        handler.removeMessages(0);
        if (elapsed > interval) {
            refreshContacts();
            handler.sendEmptyMessageDelayed(0, interval);
        } else {
            handler.sendEmptyMessageDelayed(0, interval - elapsed);
        }
    }

    /**
     * Receives true after a server success and false when the server returns an error message.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
