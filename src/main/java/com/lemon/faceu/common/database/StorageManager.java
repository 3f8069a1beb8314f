/*
 * Hands out one lazily built database helper for the logged-in user and three storage objects that
 * all share it. Every getter is synchronized, so each object is built at most once; the user id is
 * read when the helper is first built, and that helper is kept from then on.
 */
package com.lemon.faceu.common.database;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;

public class StorageManager {
    private FaceuDbOpenHelper userStore;
    private KVUserConfigStorage prefStore;
    private FailedSceneStorage dataStore;
    private EmojiStorage fileStore;

    public static StorageManager getInstance() {
        return InstanceHolder.instance;
    }

    private synchronized FaceuDbOpenHelper getUserStore() {
        if (userStore == null) {
            userStore = new FaceuDbOpenHelper(AppSettings.getInstance().getContext(), String.valueOf(LoginUserUtils.INSTANCE.getUserId()));
        }
        return userStore;
    }

    public synchronized FailedSceneStorage getDataStore() {
        if (dataStore == null) {
            dataStore = new FailedSceneStorage(getUserStore());
        }
        return dataStore;
    }

    /**
     * The return type is SqliteConfigStorage, while the field holds a KVUserConfigStorage built on
     * the shared user helper.
     */
    public synchronized SqliteConfigStorage getPrefStore() {
        if (prefStore == null) {
            prefStore = new KVUserConfigStorage(getUserStore());
        }
        return prefStore;
    }

    public synchronized EmojiStorage getFileStore() {
        if (fileStore == null) {
            fileStore = new EmojiStorage(getUserStore());
        }
        return fileStore;
    }

    private static class InstanceHolder {
        private static StorageManager instance = new StorageManager();
    }
}
