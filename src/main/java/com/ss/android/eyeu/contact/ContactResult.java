/*
 * Holds a status code together with the friends-list response it came with.
 */
package com.ss.android.eyeu.contact;

import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;

public class ContactResult {
    public int status;
    public GetFriendsResponse friendsResponse;
}
