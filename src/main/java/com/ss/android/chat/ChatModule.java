package com.ss.android.chat;

import android.content.Context;

import java.io.File;

/**
 * The chat module's application context and where downloaded chat videos are kept
 * (one file per video key under the cache folder).
 */
public class ChatModule {
    public static Context context;

    public static String getVideoFilePath(String key) {
        File dir = new File(context.getCacheDir(), "chat_video");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, key + ".mp4").getAbsolutePath();
    }
}
