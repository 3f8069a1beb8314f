/*
 * Reads string values by key from one external content provider, after first probing whether that
 * provider exists and has data. queryValue calls isProviderAvailable, which runs one unfiltered
 * query per process and caches the outcome in two static flags. Later lookups go straight to a
 * key=? query and return the first row's value column, or null.
 */
package com.lm.components.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class FaceuAssistClient {

    /**
     * Set once the probe has run, even if it failed, so the probe never repeats in this process.
     */
    static boolean inited = false;
    static boolean assistEnabled = false;

    public static String getValue(String query) {
        return queryValue(AppContext.getAppContext(), query);
    }

    public static String queryValue(Context context, String query) {
        String ret = null;

        if (isProviderAvailable(context)) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://com.lemon.faceuassist.provider");
                cursor = context.getContentResolver().query(uri, new String[]{"value"}, "key=?", new String[]{query}, null);
                // Only the first matching row is read; no row, a null cursor or an exception all
                // give null.
                if (cursor != null && cursor.moveToFirst()) {
                    ret = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
                Log.w("FaceuAssistQuery", "query failed, " + e.getMessage());
            } finally {
                // Closed in finally so the cursor is released on both success and failure.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ret;
    }

    public static boolean isProviderAvailable(Context context) {
        if (!inited) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://com.lemon.faceuassist.provider");
                cursor = context.getContentResolver().query(uri, new String[]{"value"}, null, null, null);
                if (cursor != null) {
                    // True only if the provider answered with at least one row; a null cursor or
                    // an exception leaves it false.
                    assistEnabled = cursor.moveToFirst();
                }
            } catch (Exception e) {
                Log.w("FaceuAssistQuery", "query failed, " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            inited = true;
        }
        return assistEnabled;
    }

}
