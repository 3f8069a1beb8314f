/*
 * Share entity that carries a list of image Uris, written after the base entity's fields with
 * writeTypedList and read back with createTypedArrayList. @Keep stops shrinking tools from
 * removing or renaming the class, and the list is public as a field and through its accessors.
 */
package com.bytedance.wttsharesdk.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class MultiImageEntity extends ShareBaseEntity {
    public ArrayList<Uri> imageList;

    public MultiImageEntity() {
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * still show through.
     */
    public void setImageList(ArrayList<Uri> uri) {
        imageList = uri;
    }

    public ArrayList<Uri> getImageList() {
        return imageList;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(imageList);
    }

    protected MultiImageEntity(Parcel in) {
        super(in);
        imageList = in.createTypedArrayList(Uri.CREATOR);
    }

    public static final Parcelable.Creator<MultiImageEntity> CREATOR = new Parcelable.Creator<MultiImageEntity>() {
        @Override
        public MultiImageEntity createFromParcel(Parcel source) {
            return new MultiImageEntity(source);
        }

        @Override
        public MultiImageEntity[] newArray(int size) {
            return new MultiImageEntity[size];
        }
    };
}
