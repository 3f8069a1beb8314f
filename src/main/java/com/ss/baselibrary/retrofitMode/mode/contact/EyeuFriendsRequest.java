/*
 * Pending friend request: the base contact plus description, avatar URL and user id.
 * EyeuFriends.from converts it into a friend entry.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

public class EyeuFriendsRequest extends EyeuContactBase {
    public String desc;
    public String image_url;
    public long user_id;
}
