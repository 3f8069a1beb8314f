/*
 * Holds one face model's name and level as read from a cursor row. convertFrom fills both fields
 * through the setters, which mark flags with bit 1 for the name and bit 2 for the level; any
 * cursor failure is rethrown as CursorConvertException.
 */
package com.lemon.faceu.effect.db;

import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;

public class FaceModelLevel {

    String name;
    int level;
    int flags = 0;

    public FaceModelLevel() {
    }

    /**
     * The copy takes name and level but leaves flags at 0.
     */
    public FaceModelLevel(FaceModelLevel copy) {
        name = copy.name;
        level = copy.level;
    }

    public void convertFrom(Cursor cursor) throws CursorConvertException {
        try {
            setName(cursor.getString(cursor.getColumnIndex("face_model_name")));
            setLevel(cursor.getInt(cursor.getColumnIndex("face_model_level")));
        } catch (Exception e) {
            throw new CursorConvertException("CursorConvertException on Defor11Name, " + e.getMessage());
        }
    }


    public void setName(String name) {
        flags |= 1;
        this.name = name;
    }

    public void setLevel(int level) {
        flags |= 2;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

}
