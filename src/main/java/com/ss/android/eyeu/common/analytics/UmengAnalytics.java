/*
 * Loads an analytics agent by reflection and hands it to MobClickCombiner, forwards the channel
 * name, and asks the reflected MobclickAgent to refresh its online config. The agent is kept in a
 * static field, so loadUmengAgent returns at once after one success. Every reflection failure is
 * caught here, so none reaches the caller.
 */
package com.ss.android.eyeu.common.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.lib.MobClickCombiner;

public class UmengAnalytics {

    private static MobClickCombiner.IUmengAgent umengAgent;

    public static void loadUmengAgent() {
        if (umengAgent != null)
            return;
        if (!TextUtils.isEmpty("u.aly.UmengAgent")){
            try{
                // If the class is absent or its constructor throws, the catch logs it and the
                // field stays null, so a later call tries again; an object that is not an
                // IUmengAgent is dropped in the same way.
                Object obj = Class.forName("u.aly.UmengAgent").newInstance();
                if(obj instanceof MobClickCombiner.IUmengAgent){
                    umengAgent = (MobClickCombiner.IUmengAgent)obj;
                    MobClickCombiner.setUmengAgent(umengAgent);
                }
            }catch(Throwable e){
                Log.d("DexParty", "load IUmengAgent exception: "+e);
            }
        }
    }

    public static void setUmengChannel(String channel) {
        MobClickCombiner.setUmengChannel(channel);
    }

    public static void updateOnlineConfig(Context context) {
        try {
            com.bytedance.common.utility.reflect.Reflect.on("com.umeng.analytics.MobclickAgent").call("updateOnlineConfig", new Class[]{
                    Context.class}, context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
