/*
 * Holds the emoji panel data for the current user: the EmojiStruct kept in a per-user serialized
 * file, and the emoji records kept in the file store. loadEmojiData decides whether to ask the
 * server, using the static updating flag, a 24-hour check window (key 20022), the stored version
 * (key 20021) and a login-state change. The request reply reaches EmojiInfoHandler, which saves
 * records, preloads icons, writes the struct file, then stores version and time and notifies the
 * listener. initEmojiStruct must run before the getters that dereference emojiStruct.
 */
package com.lemon.faceu.editor.panel.emoji;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.imagecache.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

public class EmojiManager {

    /**
     * Static, so it is shared by every EmojiManager instance; it is set when a request is sent and
     * cleared by the handler, and while it is true loadEmojiData returns without calling the
     * listener.
     */
    static boolean updating = false;

    /**
     * Built once in the constructor from the user id at that moment; a later user change does not
     * move it.
     */
    String dataFilePath;

    EmojiUpdateListener listener;

    /**
     * Set in loadEmojiData and passed to onUpdateFailed, so the listener can tell whether old data
     * is still usable.
     */
    private boolean hasLocalData;

    private final int loginStateLoggedOut;

    private final int loginStateLoggedIn;

    EmojiStruct emojiStruct;

    /**
     * When true, the next loadEmojiData sends a request even inside the 24-hour window; it is
     * cleared once that request is sent.
     */
    boolean forceRefresh;

    public EmojiManager(EmojiUpdateListener emojiUpdateListener) {
        this.loginStateLoggedOut = 1;
        this.loginStateLoggedIn = 2;
        this.forceRefresh = false;
        // A null listener is rejected at once, because every load path ends in a listener call.
        if (emojiUpdateListener == null) {
            throw new RuntimeException("onEvent can't been null");
        }
        this.listener = emojiUpdateListener;
        dataFilePath = StorageUtil.getUserDir(AppSettings.getInstance().getContext(), String.valueOf(LoginUserUtils.INSTANCE.getUserId())) + "/emojiV3.dat";
    }

    @NonNull
    public FlavorItem[] getFlavorItems() {
        // Dereferences emojiStruct, so initEmojiStruct must have run; after its fallback this is
        // an empty array.
        return this.emojiStruct.flavorItems;
    }

    @NonNull
    public EmojiGroup[] getEmojiGroups() {
        FlavorItem[] flavorItemArr = this.emojiStruct.flavorItems;
        // Only the first flavor's groups are exposed; no flavors gives an empty array.
        return (flavorItemArr == null || flavorItemArr.length <= 0) ? new EmojiGroup[0] : flavorItemArr[0].groups;
    }

    @NonNull
    public EmojiRecord[] getGroupResources(@NonNull EmojiGroup emojiGroup) {
        int[] resourceIds = emojiGroup.resourceIds;
        EmojiRecord[] records = new EmojiRecord[resourceIds.length];
        for (int i = 0; i < resourceIds.length; i++) {
            // Each slot holds whatever the file store returns for that id, in the group's own
            // order.
            records[i] = getResourceById(resourceIds[i]);
        }
        return records;
    }

    public String getUrlPrefix() {
        EmojiStruct struct = this.emojiStruct;
        // Returns "" before initEmojiStruct has set a struct.
        return struct != null ? struct.urlPrefix : "";
    }

    public String getBackground() {
        EmojiStruct struct = this.emojiStruct;
        return struct != null ? struct.background : "";
    }

    public void loadEmojiData() {
        // A request is already in flight; its handler will notify the listener, so this call does
        // nothing.
        if (updating) {
            return;
        }
        // 20022: time of the last update check, 20021: stored emoji data version
        long lastUpdateTime = KVSysConfigStorage.getInstance().getLong(20022, 0L);
        File file = new File(this.dataFilePath);
        this.hasLocalData = AppSettings.getInstance().isStaticStickerDataExists();
        // The settings flag says data exists but the file is gone: the version is reset to 0 so
        // readEmojiStruct fails, and any nonzero server version then differs from the stored one
        // and is applied.
        if (this.hasLocalData && !file.exists()) {
            KVSysConfigStorage.getInstance().setInt(20021, 0);
            this.hasLocalData = false;
        }
        // Called on every load and stores the new login state, so a login change triggers exactly
        // one forced request.
        boolean syncFlavorType = syncFlavorType();
        // 86400000 ms is 24 hours; the absolute value also treats a clock set backwards as recent.
        // For example, with data present, a check 3 hours ago, no force and no login change, the
        // listener gets onUpdateDone(false) and no request is sent.
        if (this.hasLocalData && Math.abs(System.currentTimeMillis() - lastUpdateTime) < 86400000L && !this.forceRefresh && !syncFlavorType) {
            updating = false;
            this.listener.onUpdateDone(false);
        } else {
            updating = true;
            // Only a login-state change forces the server reply to be applied; forceRefresh just
            // skips the time window, so an equal version is still reported as no update.
            new EmojiInfoRequest(new EmojiInfoHandler()).start(syncFlavorType);
            this.forceRefresh = false;
        }
    }

    private boolean syncFlavorType() {
        boolean isLoggedIn = LoginUserUtils.INSTANCE.isLoggedIn();
        // 1 stands for logged out and 2 for logged in, the same values as the two login-state
        // fields.
        int i = 1;
        if (isLoggedIn) {
            i = 2;
        }
        if (AppSettings.getInstance().getPreviousLoginState() != i) {
            AppSettings.getInstance().setPreviousLoginState(i);
            return true;
        }
        return false;
    }

    private void preloadImages(String urlPrefix, FlavorItem[] flavorItems) {
        // Prefetching is posted to the main looper, so it runs on the main thread whatever thread
        // the reply came on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlavorItem[] items = flavorItems;
                if (items == null || items.length <= 0) {
                    return;
                }
                // Only the first flavor's selected icons are prefetched; each URL is the prefix
                // followed by the icon value.
                EmojiGroup[] emojiGroups = items[0].groups;
                for (int i = 0; i < emojiGroups.length; i++) {
                    ImageCache.INSTANCE.prefetch(AppSettings.getInstance().getContext(), urlPrefix + emojiGroups[i].selectedIcon);
                }
            }
        });
    }

    public EmojiRecord getResourceById(int i) {
        return StorageManager.getInstance().getFileStore().getById(i);
    }

    public EmojiStruct readEmojiStruct() throws IOException {
        synchronized (EmojiManager.class) {
            // A stored version of 0 means no saved data, so the file is not opened and an
            // IOException is thrown instead.
            int i = KVSysConfigStorage.getInstance().getInt(20021, 0);
            Logger2.d("EmojiManager", "curVer: " + i);
            if (i > 0) {
                // deserialize returns null on any read or class error, so this can return null
                // instead of throwing.
                return (EmojiStruct) deserialize(new FileInputStream(this.dataFilePath));
            }
            throw new IOException("no emoji data");
        }
    }

    /**
     * Catches every Exception, prints it and returns null; the streams are closed on each path.
     */
    public <T> T deserialize(FileInputStream fileInputStream) {
        ObjectInputStream objectInputStream = null;
        try {
            try {
                objectInputStream = new ObjectInputStream(fileInputStream);
                T t = (T) objectInputStream.readObject();
                fileInputStream.close();
                objectInputStream.close();
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return t;
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return null;
            }
        } catch (Throwable th) {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Overwrites the data file under the class lock. Throws when the file cannot be opened or
     * serialize reports a failed write.
     */
    void saveEmojiStruct(EmojiStruct struct) throws IOException {
        // The class lock is the same one readEmojiStruct takes, so a read never overlaps a write
        // to the file.
        synchronized (EmojiManager.class) {
            if (!serialize(struct, new FileOutputStream(this.dataFilePath))) {
                throw new IOException("write emoji data failed");
            }
            Logger2.i("EmojiManager", "write emoji data");
        }
    }

    /**
     * Returns false instead of throwing when writing fails, and closes the streams on each path.
     */
    public <T> boolean serialize(T t, OutputStream outputStream) {
        ObjectOutputStream objectOutputStream = null;
        try {
            try {
                objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(t);
                outputStream.close();
                objectOutputStream.close();
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return false;
            }
        } catch (Throwable th) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Afterwards emojiStruct is non-null: either the read struct or an empty one with "" prefix,
     * no flavors and a null background.
     */
    public void initEmojiStruct() {
        EmojiStruct struct;
        try {
            try {
                this.emojiStruct = readEmojiStruct();
                Logger2.i("EmojiManager", "read emoji manager succeed from file");
                if (this.emojiStruct != null) {
                    return;
                }
            } catch (Exception e2) {
                Logger2.e("EmojiManager", "deserialize emoji info failed, " + e2.getMessage());
                // On a read failure an earlier struct is kept; the empty fallback is used only
                // when none was loaded before.
                if (this.emojiStruct != null) {
                    return;
                }
            }
            struct = new EmojiStruct();
            this.emojiStruct = struct;
            this.emojiStruct.urlPrefix = "";
            this.emojiStruct.flavorItems = new FlavorItem[0];
        } catch (Throwable th) {
            if (this.emojiStruct == null) {
                this.emojiStruct = new EmojiStruct();
                this.emojiStruct.urlPrefix = "";
                this.emojiStruct.flavorItems = new FlavorItem[0];
            }
            throw th;
        }
    }

    /**
     * Stored with Java serialization and no declared serialVersionUID, so changing these fields
     * can make older files unreadable, in which case initEmojiStruct falls back to the empty
     * struct.
     */
    public static class EmojiStruct implements Serializable {
        public String background;
        FlavorItem[] flavorItems;
        public String urlPrefix;
    }

    public static class FlavorItem implements Serializable {
        public EmojiGroup[] groups;
        public String key;
        public String name;
        public int sortOrder;
    }

    public static class EmojiGroup implements Serializable {
        public int groupId;
        public String icon;
        public int[] resourceIds;
        public String selectedIcon;
        public String name;
        public int version;
    }

    public interface EmojiUpdateListener {
        void onUpdateDone(boolean updated);

        void onUpdateFailed(boolean hasLocalData);
    }

    class EmojiInfoHandler implements EmojiInfoRequest.EmojiInfoCallback {

        @Override
        public void onEmojiInfoLoaded(boolean success, int version, String urlPrefix, FlavorItem[] flavorItems, List<EmojiRecord> resources, String background) {
            // No new data: the updating flag is cleared and the listener hears "done, nothing
            // updated".
            if (!success) {
                EmojiManager.updating = false;
                EmojiManager.this.listener.onUpdateDone(false);
                return;
            }
            EmojiStruct struct = new EmojiStruct();
            struct.urlPrefix = urlPrefix;
            struct.flavorItems = flavorItems;
            struct.background = background;
            // Records are saved before the struct file; a null or empty list skips the save, and a
            // failed save ends the update through onFailed.
            if (resources != null && resources.size() > 0 && !StorageManager.getInstance().getFileStore().saveAll(resources)) {
                Logger2.e("EmojiManager", "insert emoji failed");
                EmojiManager.updating = false;
                onFailed();
                return;
            }
            try {
                EmojiManager.this.preloadImages(urlPrefix, flavorItems);
                // The struct file is written before version and time are stored, so a failed write
                // leaves the old version in place and the next reply is not skipped as unchanged.
                EmojiManager.this.saveEmojiStruct(struct);
                KVSysConfigStorage.getInstance().setInt(20021, version);
                KVSysConfigStorage.getInstance().setLong(20022, System.currentTimeMillis());
                if (!AppSettings.getInstance().isStaticStickerDataExists()) {
                    AppSettings.getInstance().setStaticStickerDataExists(true);
                }
                EmojiManager.this.listener.onUpdateDone(true);
                // updating is cleared only after the listener returns, so a loadEmojiData call
                // made from inside onUpdateDone returns early.
                EmojiManager.updating = false;
                Logger2.d("EmojiManager", "write emoji struct to file, curVer: " + version);
            } catch (Exception e2) {
                Logger2.e("EmojiManager", "serialize to file failed, " + e2.getMessage());
                // Reached when the struct file cannot be written; onFailed clears updating and
                // schedules the retry.
                onFailed();
            }
        }

        @Override
        public void onFailed() {
            EmojiManager.updating = false;
            // lets the next update attempt happen one hour from now
            KVSysConfigStorage.getInstance().setLong(20022, System.currentTimeMillis() - 86400000L + 3600000L);
            // hasLocalData is the value from the last loadEmojiData, telling the listener whether
            // older data can still be shown.
            EmojiManager.this.listener.onUpdateFailed(EmojiManager.this.hasLocalData);
        }
    }
}
