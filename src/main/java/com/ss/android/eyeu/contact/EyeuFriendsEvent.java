package com.ss.android.eyeu.contact;

import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

/**
 * Posted by FriendManager on the message bus after a friend changed and was saved: type says what
 * changed, friends holds the changed entries.
 */
public class EyeuFriendsEvent {
    public static final int TYPE_UPDATE = 0;
    public static final int TYPE_BLOCK_STATE = 1;
    public static final int TYPE_REQUEST = 2;
    public static final int TYPE_DELETE = 3;

    /** action asking subscribers to load their friends again */
    public static final int ACTION_RELOAD = 1;

    public int type;
    public int action;
    public List<EyeuFriends> friends;

    public EyeuFriendsEvent(int type) {
        this.type = type;
    }
}
