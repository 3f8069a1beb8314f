/*
 * Looks up one string by key from a content provider at a fixed authority, returning null when the
 * provider is missing, no row matches, or the query throws.
 */
package com.lm.components.report.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class FaceuAssistQuery {

    public static String getAssistValue(String key) {
        return queryValue(ReportContext.getContext(), key);
    }

    public static String queryValue(Context context, String key) {
        final String CONTENT_AUTHORITY = "com.lemon.faceuassist.provider";
        final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        Cursor cursor = null;
        String value = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"value"}, "key=?", new String[]{key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; a missing value column gives index -1, getString
                // then throws, and the catch turns that into null.
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Log.w("FaceuAssistQuery", "query failed, " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
}
