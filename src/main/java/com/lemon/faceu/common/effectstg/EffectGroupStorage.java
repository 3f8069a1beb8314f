/*
 * Provides one app-wide group store, created lazily from the application context held by
 * AppSettings. It looks up an effect group by id in the inherited cache first and in the Room
 * group table second.
 */
package com.lemon.faceu.common.effectstg;

import android.content.Context;

import com.lemon.faceu.common.settings.AppSettings;

public class EffectGroupStorage extends EffectGroupStorageBase {
    private static volatile EffectGroupStorage instance = null;

    public static EffectGroupStorage getInstance() {
        if (instance == null) {
            synchronized (EffectGroupStorage.class) {
                if (instance == null) {
                    instance = new EffectGroupStorage(AppSettings.getInstance().getContext()
                            .getApplicationContext());
                }
            }
        }

        return instance;
    }

    private EffectGroupStorage(Context context) {
        super(context);
    }

    /**
     * A cache hit is returned as is. A database hit is wrapped in a new EffectGroupInfo copy and
     * is not added to the cache. An id found in neither place yields null.
     */
    public EffectGroupInfo getEffectGroupInfo(long groupId) {
        EffectGroupInfo info = (EffectGroupInfo) get(groupId);
        if (info != null) {
            return info;
        }
        info = groupDao.getGroupById(groupId);
        if (info == null) {
            return null;
        }
        return new EffectGroupInfo(info);
    }
}
