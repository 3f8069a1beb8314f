/*
 * Holds notices in one static map keyed by notice key and broadcasts changes through
 * java.util.Observable. putNotice stores a notice and notifies observers with it. It then notifies
 * observers with each notice that lists it as a direct child, and finally writes the whole map as
 * a JSON string into KVSysConfigStorage. getNotice is static and registers empty notices on
 * demand, which Notice relies on when it computes parent counts.
 */
package com.lemon.faceu.common.reddot;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class NoticeManager extends Observable {

    private static NoticeManager instance = new NoticeManager();
    private static Map<String, Notice> notices = new HashMap<>();
    private boolean isInited = false;

    private NoticeManager() {
    }

    public static synchronized NoticeManager getInstance() {
        return instance;
    }

    /**
     * A missing key gets a Notice with number 0 and no dot; it is stored in the map but neither
     * saved nor announced.
     */
    public static Notice getNotice(String key) {
        if (notices.containsKey(key)) {
            return notices.get(key);
        } else {
            Notice notice = new Notice(key, 0);
            notices.put(key, notice);
            return notice;
        }
    }

    public Notice setRedDot(String key, boolean showRedDot) {
        Notice notice = getNotice(key);
        notice.setShowRedDot(showRedDot);
        notice.dotFirst();
        putNotice(key, notice, true);
        return notice;
    }

    public void putNotice(String key, Notice notice, boolean notifyChange) {
        notices.put(key, notice);
        if (notifyChange) {
            try {
                // Observable clears its changed flag after each notifyObservers, so setChanged
                // must come before every call or later notifications are skipped.
                setChanged();
                notifyObservers(notice);
                // Parents of the changed notice are notified as well.
                Set<String> keySet = notices.keySet();
                for (String childKey : keySet) {
                    Notice n = getNotice(childKey);
                    if (n.getChildKeys().contains(key)) {
                        setChanged();
                        notifyObservers(n);
                    }
                }
            } catch (Exception e) {
                Logger2.e("Notice", "setValue error : " + e.getMessage());
            }
        }

        // Runs whether or not observers were notified.
        saveNotices();
    }

    private void saveNotices() {
        KVSysConfigStorage.getInstance().setString(20244, JSON.toJSONString(notices));
    }
}
