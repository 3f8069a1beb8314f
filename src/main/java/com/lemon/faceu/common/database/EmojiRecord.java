/*
 * Holds one emoji row (id, name, short URL, thumb URL) and records which of those columns were
 * set, so that only they go into database ContentValues. Setters, and convertFrom through them,
 * add bits to dirtyMask, and getDatabaseContentValues builds values from that mask; enabled is
 * kept in memory only.
 */
package com.lemon.faceu.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class EmojiRecord {
    public EmojiRecord() {
    }

    /**
     * The copy takes the four stored fields but not enabled or dirtyMask, so it starts disabled
     * with mask 0, and getDatabaseContentValues gives empty values until a setter runs.
     */
    public EmojiRecord(EmojiRecord emojiRecord) {
        mId = emojiRecord.mId;
        mName = emojiRecord.mName;
        shortUrl = emojiRecord.shortUrl;
        thumbUrl = emojiRecord.thumbUrl;
    }

    long mId;
    String mName;
    String shortUrl;
    boolean enabled = false;

    String thumbUrl;

    public void convertFrom(Cursor cursor) throws CursorConvertException {
        // Fields are set one after another, so a failure partway leaves the earlier fields set;
        // any exception is wrapped in CursorConvertException.
        try {
            setId(cursor.getLong(cursor.getColumnIndex("id")));
            setName(cursor.getString(cursor.getColumnIndex("name")));
            setShortUrl(cursor.getString(cursor.getColumnIndex("shorturl")));
            setThumbUrl(cursor.getString(cursor.getColumnIndex("thumburl")));
        } catch (Exception e) {
            throw new CursorConvertException("CursorConvertException on EmojiInfo, ", e);
        }
    }

    /**
     * Bit 1 is id, 2 name, 4 shorturl and 8 thumburl; the setters only ever add bits.
     */
    int dirtyMask = 0;

    public ContentValues getDatabaseContentValues() {
        return buildContentValues(dirtyMask);
    }

    /**
     * A column goes in when its bit is set in i; for example, i = 10 (2|8) gives name and thumburl
     * only, and 15 gives all four.
     */
    public ContentValues buildContentValues(int i) {
        ContentValues contentValues = new ContentValues();
        if ((i & 1) > 0) {
            contentValues.put("id", Long.valueOf(getId()));
        }
        if ((i & 2) > 0) {
            contentValues.put("name", getName());
        }
        if ((i & 4) > 0) {
            contentValues.put("shorturl", getShortUrl());
        }
        if ((i & 8) > 0) {
            contentValues.put("thumburl", getThumbUrl());
        }
        return contentValues;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        dirtyMask |= 4;
        this.shortUrl = shortUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        dirtyMask |= 8;
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String str) {
        dirtyMask |= 2;
        mName = str;
    }

    public long getId() {
        return mId;
    }

    public void setId(long j) {
        dirtyMask |= 1;
        mId = j;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
