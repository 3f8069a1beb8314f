package com.ss.android.eyeu.common.cache.impl;

import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

/**
 * The friends and the black list kept in eyeu.db's friends table (FriendsDao): friends are the rows
 * with friend_state 1, the black list the rows with friend_state 3.
 */
public class FriendCache {

    private FriendsDao dao() {
        return (FriendsDao) DatabaseManager.getInstance().getDao(FriendsDao.class);
    }

    public List<EyeuFriends> getFriends() {
        return dao().queryFriends();
    }

    public void saveFriends(List<EyeuFriends> friends) {
        dao().replaceAll(friends);
    }

    public List<EyeuFriends> getBlackList() {
        return dao().queryRequestedFriends();
    }

    public void saveBlackList(List<EyeuFriends> blackList) {
        dao().replaceRequested(blackList);
    }
}
