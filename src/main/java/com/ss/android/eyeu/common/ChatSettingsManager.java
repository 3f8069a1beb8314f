package com.ss.android.eyeu.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

/**
 * The chat screens' view of the friend list: lookups, per-friend settings (top, block, 24h) and
 * list loads, all through FriendManager. Contacts are polled while a chat is open.
 */
public class ChatSettingsManager {

    private static final ChatSettingsManager instance = new ChatSettingsManager();

    private final SparseArray<ConnectionListener> listeners = new SparseArray<>();

    public static ChatSettingsManager getInstance() {
        return instance;
    }

    @Nullable
    public EyeuFriends getFriend(String uid) {
        return TextUtils.isEmpty(uid) ? null : FriendManager.getInstance().getFriend(uid);
    }

    @Nullable
    public EyeuFriends getContact(String uid) {
        return getFriend(uid);
    }

    /**
     * The friend's name, or the uid itself when the friend is unknown or has no name.
     */
    @NonNull
    public String getDisplayName(String uid) {
        EyeuFriends friend = getFriend(uid);
        if (friend != null && !TextUtils.isEmpty(friend.name)) {
            return friend.name;
        }
        return uid == null ? "" : uid;
    }

    /**
     * type is a ContactsApi friend action: top, untop, block, unblock, block24h, unblock24h.
     */
    public void updateSetting(@NonNull EyeuFriends friend, @NonNull String type, @Nullable ConnectionListener listener) {
        FriendManager.getInstance().applyFriendAction(friend, type, result(listener));
    }

    public void updateTop(@NonNull EyeuFriends friend, @NonNull String type, @Nullable ConnectionListener listener) {
        updateSetting(friend, type, listener);
    }

    public void deleteFriend(@NonNull EyeuFriends friend, @Nullable ConnectionListener listener) {
        FriendManager.getInstance().deleteFriend(friend, result(listener));
    }

    public void loadFriends(int status, @Nullable final ConnectionListener listener) {
        FriendManager.getInstance().loadContacts(status, new FriendManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Keeps one listener per status (a new one replaces the old) and loads the contacts of that
     * status; the answer, or its failure, is told to the listener as the connection state.
     */
    public void addListener(final int status, @NonNull final ConnectionListener listener) {
        listeners.put(status, listener);
        FriendManager.getInstance().loadContacts(status, new FriendManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                ConnectionListener current = listeners.get(status);
                if (current != null) {
                    current.onConnectionChanged(success);
                }
                if (current == listener) {
                    listeners.remove(status);
                }
            }
        });
    }


    public void onChatResume() {
        FriendManager.getInstance().startPolling();
    }

    public void onChatPause() {
        FriendManager.getInstance().stopPolling();
    }

    private static FriendManager.ResultCallback result(@Nullable final ConnectionListener listener) {
        return new FriendManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        };
    }

    /**
     * Callers override the one event they wait for.
     */
    public static abstract class ConnectionListener {
        public void onResult(boolean success) {
        }

        public void onComplete(boolean connected) {
        }

        public void onConnectionChanged(boolean netValid) {
        }
    }
}
