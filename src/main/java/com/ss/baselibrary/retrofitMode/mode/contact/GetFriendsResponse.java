/*
 * Payload of getContactsList, which holds three lists: friends, pending requests and recommended
 * users.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import java.util.List;

public class GetFriendsResponse {
    public List<EyeuFriends> friends;
    public List<EyeuFriendsRequest> requests;
    public List<EyeuFriendsRecommend> recommends;
}
