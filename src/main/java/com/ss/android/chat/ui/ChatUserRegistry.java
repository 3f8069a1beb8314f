/*
 * Holds one static ChatUserProvider and forwards profile queries to it. While no provider is set,
 * it answers with empty strings, 0 or a blank friend, so callers get a usable value without a null
 * check. setProvider can replace the provider at any time, and later calls use the new one.
 */
package com.ss.android.chat.ui;

import android.support.annotation.NonNull;

import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public final class ChatUserRegistry {

    public static ChatUserProvider provider;

    public static String getAvatarUrl() {
        return provider != null ? provider.getAvatarUrl() : "";
    }

    public static String getNickname() {
        return provider != null ? provider.getNickname() : "";
    }

    public static int getUserId() {
        return provider != null ? provider.getUserId() : 0;
    }

    /**
     * Never returns null. A missing provider, or a provider that finds no one for uid, yields a
     * new friend with empty image_url and name; its other fields keep their defaults.
     */
    @NonNull
    public static EyeuFriends findFriend(String uid) {
        EyeuFriends friend = null;
        if (provider != null) {
            friend = provider.findFriend(uid);
        }

        if (friend == null) {
            friend = new EyeuFriends();
            friend.image_url = "";
            friend.name = "";
        }

        return friend;
    }

    public static void setProvider(ChatUserProvider p) {
        provider = p;
    }
}
