/*
 * Holds one row of the failed_scene table and tracks which fields were set, so only those columns
 * get written. Each setter ORs its bit into dirtyFlags, and toContentValues turns the chosen bits
 * into column values. convertFrom fills every field from a cursor by way of the setters.
 */
package com.lemon.faceu.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class FailedSceneInfo {
    /**
     * These are bit flags, one per field, combined in dirtyFlags. FILED_ID is recorded but never
     * written to ContentValues, which leaves failed_id to the AUTOINCREMENT column.
     */
    public static final int FILED_ID = 1;
    public static final int FILED_TYPE = 2;
    public static final int FILED_DATA = 4;
    public static final int FILED_TRY_CNT = 8;
    public static final int FILED_STATUS = 16;
    static final String COL_NAME_FAILED_ID = "failed_id";
    static final String COL_NAME_FAILED_TYPE = "failed_type";
    static final String COL_NAME_FAILED_DATA = "failed_data";
    static final String COL_NAME_FAILED_TRYCNT = "failed_trycnt";
    static final String COL_NAME_FAILED_STATUS = "failed_status";

    int dirtyFlags = 0;

    long failedId;
    int mType;
    byte[] data;
    int retryCount;
    int status;

    public FailedSceneInfo() {

    }

    public FailedSceneInfo(FailedSceneInfo info) {
        this.failedId = info.failedId;
        this.mType = info.mType;
        // The data array is shared with the source, not copied, so changing its bytes affects both
        // objects.
        this.data = info.data;
        this.retryCount = info.retryCount;
        this.status = info.status;
        this.dirtyFlags = info.dirtyFlags;
    }

    public ContentValues getDatabaseContentValues() {
        return toContentValues(this.dirtyFlags);
    }

    public ContentValues toContentValues(int flags) {
        ContentValues values = new ContentValues();

        // For example, after only setRetryCount and setStatus, dirtyFlags is 8|16 = 24, so the
        // values hold failed_trycnt and failed_status and nothing else.
        if ((flags & FILED_TYPE) > 0) {
            values.put(COL_NAME_FAILED_TYPE, this.mType);
        }

        if ((flags & FILED_DATA) > 0) {
            values.put(COL_NAME_FAILED_DATA, this.data);
        }

        if ((flags & FILED_TRY_CNT) > 0) {
            values.put(COL_NAME_FAILED_TRYCNT, this.retryCount);
        }

        if ((flags & FILED_STATUS) > 0) {
            values.put(COL_NAME_FAILED_STATUS, this.status);
        }

        return values;
    }

    public void setFailedId(long id) {
        dirtyFlags |= FILED_ID;
        this.failedId = id;
    }

    public void setType(int type) {
        dirtyFlags |= FILED_TYPE;
        this.mType = type;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        dirtyFlags |= FILED_DATA;
        this.data = data;
    }

    public void setRetryCount(int count) {
        dirtyFlags |= FILED_TRY_CNT;
        this.retryCount = count;
    }

    public void setStatus(int status) {
        dirtyFlags |= FILED_STATUS;
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Any exception from the cursor is wrapped in CursorConvertException along with its message.
     * Because the setters are used, all five bits end up set in dirtyFlags.
     */
    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            this.setFailedId(cursor.getLong(cursor.getColumnIndex(COL_NAME_FAILED_ID)));
            this.setType(cursor.getInt(cursor.getColumnIndex(COL_NAME_FAILED_TYPE)));
            this.setData(cursor.getBlob(cursor.getColumnIndex(COL_NAME_FAILED_DATA)));
            this.setRetryCount(cursor.getInt(cursor.getColumnIndex(COL_NAME_FAILED_TRYCNT)));
            this.setStatus(cursor.getInt(cursor.getColumnIndex(COL_NAME_FAILED_STATUS)));
        } catch (Exception e) {
            throw new CursorConvertException("FailedSceneInfo convert failed, " + e.getMessage());
        }
    }
}
