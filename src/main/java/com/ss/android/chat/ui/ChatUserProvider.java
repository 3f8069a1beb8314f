/*
 * Supplies the current user's profile, and a friend lookup, to ChatUserRegistry.
 */
package com.ss.android.chat.ui;

import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public interface ChatUserProvider {
    String getNickname();
    String getAvatarUrl();
    int getUserId();
    EyeuFriends findFriend(String uid);
}
