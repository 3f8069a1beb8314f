/*
 * Payload of searchUser: the matching users, held as recommendation entries.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import java.util.List;

public class SearchUserResponse {
    public List<EyeuFriendsRecommend> users;
}
