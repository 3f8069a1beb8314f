package com.lemon.faceu.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store, as a test fills it: a query of the pictures answers the rows put in,
 * each column by name (the other tables are empty); what the app inserts and the first argument of
 * each delete are kept.
 */
public class HostMediaStore extends ContentProvider {
    public static final List<Map<String, Object>> IMAGES = new ArrayList<>();
    public static final List<ContentValues> INSERTED = new ArrayList<>();
    public static final List<String> DELETED = new ArrayList<>();

    /** Registers the store, empty, under MediaStore's authority. */
    public static void register() {
        IMAGES.clear();
        INSERTED.clear();
        DELETED.clear();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture in: column names, each followed by its value. */
    public static void add(Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        IMAGES.add(row);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().contains("images")) {
            for (Map<String, Object> row : IMAGES) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override public Uri insert(Uri uri, ContentValues values) { INSERTED.add(values); return uri; }
    @Override public int delete(Uri uri, String s, String[] a) { DELETED.add(a[0]); return 1; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
