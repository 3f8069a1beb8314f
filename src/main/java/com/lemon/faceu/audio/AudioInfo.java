/*
 * Holds one audio record and maps it to and from an SQLite row with columns id, name, type_name,
 * url, path and used. Each setter ORs a bit into dirtyFlags (id 1, name 2, type_name 4, url 8,
 * path 16, used 32). getDatabaseContentValues then writes only the columns whose bits are set, so
 * a caller that changes a few fields updates only those columns.
 */
package com.lemon.faceu.audio;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class AudioInfo {

    /**
     * Bitmask of the fields set through setters since construction; nothing in this class ever
     * clears it.
     */
    int dirtyFlags = 0;

    int audioId = 0;
    String name = "";
    String typeName = "";
    String url = "";
    String path = "";
    int used = 0;

    public AudioInfo() {
    }

    /**
     * dirtyFlags is not copied, so the copy starts with no field marked. Its
     * getDatabaseContentValues returns empty values until a setter runs on it.
     */
    public AudioInfo(AudioInfo other) {
        audioId = other.audioId;
        name = other.name;
        typeName = other.typeName;
        url = other.url;
        path = other.path;
        used = other.used;
    }

    /**
     * Fills the fields through the setters, so a successful load marks all six bits (mask 63). Any
     * failure, such as a missing column, is rethrown as CursorConvertException carrying the
     * cause's message. Fields set before the failure keep their new values.
     */
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            setId(cursor.getInt(cursor.getColumnIndex("id")));
            setName(cursor.getString(cursor.getColumnIndex("name")));
            setTypeName(cursor.getString(cursor.getColumnIndex("type_name")));
            setUrl(cursor.getString(cursor.getColumnIndex("url")));
            setPath(cursor.getString(cursor.getColumnIndex("path")));
            setUsed(cursor.getInt(cursor.getColumnIndex("used")));
        } catch (Exception ex) {
            throw new CursorConvertException("CursorConvertException on AudioInfo, " + ex.getMessage());
        }
    }

    public ContentValues getDatabaseContentValues() {
        return toContentValues(dirtyFlags);
    }

    /**
     * Example: after setName and setPath the mask is 2|16 = 18, which produces ContentValues
     * holding only name and path.
     */
    public ContentValues toContentValues(int mask) {
        ContentValues values = new ContentValues();

        if ((mask & 1) > 0) {
            values.put("id", getId());
        }

        if ((mask & 2) > 0) {
            values.put("name", getName());
        }

        if ((mask & 4) > 0) {
            values.put("type_name", getTypeName());
        }

        if ((mask & 8) > 0) {
            values.put("url", getUrl());
        }

        if ((mask & 16) > 0) {
            values.put("path", getPath());
        }

        if ((mask & 32) > 0) {
            values.put("used", getUsed());
        }

        return values;
    }

    public int getId() {
        return audioId;
    }

    public void setId(int id) {
        dirtyFlags |= 1;
        this.audioId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        dirtyFlags |= 2;
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        dirtyFlags |= 4;
        this.typeName = typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        dirtyFlags |= 8;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        dirtyFlags |= 16;
        this.path = path;
    }

    public void setUsed(int used) {
        dirtyFlags |= 32;
        this.used = used;
    }

    public int getUsed() {
        return used;
    }
}
