/*
 * Parcelable share entity that holds an image as raw bytes and/or a file path, with CREATOR
 * rebuilding it through the Parcel constructor.
 */
package com.bytedance.wttsharesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity extends ShareBaseEntity {
    public byte[] imageData;
    public String imagePath;

    public ImageEntity() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(imageData);
        dest.writeString(imagePath);
    }

    /**
     * Reads the fields after super(in) and must follow the same order writeToParcel writes them:
     * byte array first, then path.
     */
    public ImageEntity(Parcel in) {
        super(in);
        imageData = in.createByteArray();
        imagePath = in.readString();
    }

    public static final Parcelable.Creator<ImageEntity> CREATOR = new Parcelable.Creator<ImageEntity>() {
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
