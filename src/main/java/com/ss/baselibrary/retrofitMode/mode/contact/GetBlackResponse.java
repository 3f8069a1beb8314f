/*
 * Payload of getBlackList: a list of friend entries on the blacklist.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import java.util.List;

public class GetBlackResponse {
    public List<EyeuFriends> blacklist;
}
