/*
 * Keeps two remote share settings, a ShareSettingsEntity and a DouyinShareSettingsEntity, both as
 * raw JSON and as parsed objects, and persists the JSON in KVSysConfigStorage. The lazily built
 * singleton reads both stored strings and parses them on creation. Later, updateData replaces
 * either one only when its new text differs from the cached text, then reparses and stores it.
 * Getters return the parsed objects, which are null when the stored text is null or empty.
 */
package com.lemon.faceu.business.remotesettings;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;

import java.util.List;

public class ShareSettingsFacade {
    private String shareSettingsJson;
    private ShareSettingsEntity shareSettings;
    private String douyinShareSettingsJson;
    private DouyinShareSettingsEntity douyinShareSettings;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ShareSettingsFacade instance;

    private ShareSettingsFacade() {
        shareSettingsJson = KVSysConfigStorage.getInstance().getString("key_share_settings");
        douyinShareSettingsJson = KVSysConfigStorage.getInstance().getString("douyin_key_share_settings");
        parseShareSettings(shareSettingsJson);
        parseDouyinShareSettings(douyinShareSettingsJson);
    }

    public static ShareSettingsFacade getInstance() {
        if (instance == null) {
            synchronized (ShareSettingsFacade.class) {
                if (instance == null) {
                    instance = new ShareSettingsFacade();
                }
            }
        }
        return instance;
    }

    public ShareSettingsEntity getShareSettings() {
        return shareSettings;
    }

    public DouyinShareSettingsEntity getDouyinShareSettings() {
        return douyinShareSettings;
    }

    public void updateData(String shareSettingsData, String douyinShareSettingsData) {
        // The two values are handled independently. For example, an unchanged first string with a
        // new second string only reparses and stores the second.
        Log.i("ShareSettingsFacade", " updateData -- shareSettingsData : " + shareSettingsData + "  douyinShareSettingsData: " + douyinShareSettingsData);
        if (!equals(shareSettingsData, shareSettingsJson)) {
            parseShareSettings(shareSettingsData);
            shareSettingsJson = shareSettingsData;
            KVSysConfigStorage.getInstance().setString("key_share_settings", shareSettingsData);
        }

        if (!equals(douyinShareSettingsData, douyinShareSettingsJson)) {
            parseDouyinShareSettings(douyinShareSettingsData);
            douyinShareSettingsJson = douyinShareSettingsData;
            KVSysConfigStorage.getInstance().setString("douyin_key_share_settings", douyinShareSettingsData);
        }
    }

    /**
     * Null or empty text clears the entity. If fastjson throws, the previous entity is kept.
     */
    private void parseShareSettings(String shareSettingsData) {
        if (isEmpty(shareSettingsData)) {
            shareSettings = null;
        } else {
            try {
                shareSettings = JSON.parseObject(shareSettingsData, ShareSettingsEntity.class);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Follows the same rules as parseShareSettings; TextUtils.isEmpty also treats null and empty
     * text alike.
     */
    private void parseDouyinShareSettings(String douyinShareSettingsData) {
        if (TextUtils.isEmpty(douyinShareSettingsData)) {
            douyinShareSettings = null;
        } else {
            try {
                douyinShareSettings = JSON.parseObject(douyinShareSettingsData, DouyinShareSettingsEntity.class);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * True for the same reference, including two nulls, or when a is non-null and equals b. So
     * passing null while null is cached changes nothing.
     */
    private boolean equals(final Object a, final Object b) {
        return (a == b) || (a != null && a.equals(b));
    }


    @Keep
    public static class ShareSettingsEntity {
        private int enableAll;
        /**
         * Stays true unless the parsed JSON sets it.
         */
        private boolean isShow = true;
        private List<StickerBean> sticker;

        public int getEnableAll() {
            return enableAll;
        }

        public void setEnableAll(int enableAll) {
            this.enableAll = enableAll;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setIsShow(boolean show) {
            isShow = show;
        }

        public List<StickerBean> getSticker() {
            return sticker;
        }

        public void setSticker(List<StickerBean> sticker) {
            this.sticker = sticker;
        }

        @Keep
        public static class StickerBean {
            private int effectId;
            private String topic;

            public int getEffectId() {
                return effectId;
            }

            public void setEffectId(int effectId) {
                this.effectId = effectId;
            }

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }
        }
    }

    @Keep
    public static class DouyinShareSettingsEntity {
        /**
         * Defaults to true when the JSON does not set it.
         */
        public boolean douyin_show_open = true;
    }



    private boolean isEmpty(String data) {
        return data == null || data.isEmpty();
    }
}
