/*
 * Models one red-dot notice identified by a string key, holding a count, a dot flag and an
 * optional list of child keys. A notice with children does not use its own count or dot flag when
 * asked for them. Instead, its count and dot are computed on every call by looking up each child
 * through NoticeManager.getNotice, which recurses down through nested children.
 */
package com.lemon.faceu.common.reddot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Notice implements Serializable {

    public static final String KEY_SETTING_WATER_MASK = "KEY_SETTING_WATER_MASK";
    public static final String KEY_SETTING_VERSION_UPDATE = "KEY_SETTING_VERSION_UPDATE";
    public static final String KEY_SETTING_BIND_PHONE = "KEY_SETTING_BIND_PHONE";
    public static final String KEY_NEW_FRIEND = "KEY_NEW_FRIEND";
    public static final String KEY_CAMERA_SETTING = "KEY_CAMERA_SETTING";

    private String key;
    private int number;
    private boolean showRedDot;
    /**
     * Keys of child notices; once this is non-empty, the getters ignore the stored number and
     * showRedDot.
     */
    private List<String> childKeys = new ArrayList<>();
    private boolean dotFirst = false;

    public Notice() {
    }

    public Notice(String key, int number, boolean showRedDot) {
        this.key = key;
        this.number = number;
        this.showRedDot = showRedDot;
    }

    public Notice(String key, int number) {
        this(key, number, false);
    }

    // A notice with children shows a red dot when any of its children does.
    public boolean isShowRedDot() {
        if (childKeys.isEmpty()) {
            return showRedDot;
        } else {
            boolean hasRedDot = false;
            for (String key : childKeys) {
                // getNotice creates and registers an empty notice for a key never seen, so a
                // missing child counts as having no dot instead of yielding null.
                Notice notice = NoticeManager.getNotice(key);
                if (hasRedDot || notice.isShowRedDot()) {
                    hasRedDot = true;
                }
            }
            return hasRedDot;
        }
    }

    /**
     * Sets a flag that nothing here ever clears; NoticeManager.setRedDot calls it each time a dot
     * is set directly.
     */
    public Notice dotFirst() {
        dotFirst = true;
        return this;
    }

    public boolean isDotFirst() {
        return dotFirst;
    }

    public void setShowRedDot(boolean showRedDot) {
        // A parent's dot is derived from its children, so setting the dot on a notice that has
        // children is silently ignored.
        if (childKeys.isEmpty()) {
            this.showRedDot = showRedDot;
        }
    }

    public List<String> getChildKeys() {
        return childKeys;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // A notice with children reports the sum of its children's numbers.
    public int getNumber() {
        if (childKeys.isEmpty()) {
            return number;
        } else {
            int totalNumber = 0;
            for (String key : childKeys) {
                // For children a=2 and b=3 this returns 5; the sum is recomputed on every call and
                // includes nested children.
                Notice notice = NoticeManager.getNotice(key);
                totalNumber += notice.getNumber();
            }
            return totalNumber;
        }
    }

    public Notice setNumber(int number) {
        this.number = number;
        return this;
    }

    /**
     * Appends each key at most once, keeping first-insertion order, so addChild("a", "a", "b")
     * yields [a, b]; returns this for chaining.
     */
    public Notice addChild(String... keys) {
        for (String key : keys) {
            if (!this.childKeys.contains(key)) {
                childKeys.add(key);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "Notice{" +
                "key='" + key + '\'' +
                ", number=" + number +
                ", showRedDot=" + showRedDot +
                '}';
    }
}
