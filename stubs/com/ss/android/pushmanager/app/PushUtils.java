/* Stand-in for the push SDK's service helpers (not served): the app's data folder and its flag
 * files, and a pushed message's bytes (zlib-deflated when compressed) read as JSON. */
package com.ss.android.pushmanager.app;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PushUtils {

    public static String getDataDir(Context context) {
        return context == null ? null : context.getApplicationInfo().dataDir;
    }

    public static void initFiles(Context context) {
        new File(getDataDir(context), "files").mkdirs();
    }

    /** The service runs, so the flags that tell it is stopped go. */
    public static void updateFlagFiles(Context context, String[] names) throws IOException {
        for (String name : names) {
            File flag = new File(new File(getDataDir(context), "files"), name);
            if (flag.exists() && !flag.delete()) {
                throw new IOException("cannot remove " + flag);
            }
        }
    }

    public static JSONObject parseMessage(byte[] data, boolean compressed) throws DataFormatException, IOException {
        byte[] text = data;
        if (compressed) {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && inflater.needsInput()) {
                    throw new DataFormatException("truncated message");
                }
                out.write(buffer, 0, count);
            }
            inflater.end();
            text = out.toByteArray();
        }
        try {
            return new JSONObject(new String(text, "UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }
}
