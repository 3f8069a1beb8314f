/*
 * Parcelable share entity that holds one text string, with CREATOR rebuilding it through the
 * Parcel constructor.
 */
package com.bytedance.wttsharesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TextEntity extends ShareBaseEntity {
    public String text;

    public TextEntity() {

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    /**
     * Reads the text after super(in), so the read order must match what writeToParcel produced.
     */
    public TextEntity(Parcel in) {
        super(in);
        text = in.readString();
    }

    public static final Parcelable.Creator<TextEntity> CREATOR = new Parcelable.Creator<TextEntity>() {
        public TextEntity createFromParcel(Parcel source) {
            return new TextEntity(source);
        }

        public TextEntity[] newArray(int size) {
            return new TextEntity[size];
        }
    };
}
