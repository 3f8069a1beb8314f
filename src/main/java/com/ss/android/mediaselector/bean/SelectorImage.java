/*
 * An image entry for the selector. It adds a processed path and a camera flag to the shared media
 * fields and appends them after the base fields in the parcel layout. Images whose paths match
 * ignoring case are equal, and hashCode follows the same case rule so it agrees with equals in
 * hash-based collections.
 */
package com.ss.android.mediaselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectorImage extends SelectorMediaBase {

    public String processedPath;

    //是否通过巨能够拍摄录入的
    public boolean isFromCamra;

    /**
     * Leaves mediaType at its default of 0, unlike the constructors that set MEDIA_TYPE_IMAGE.
     */
    public SelectorImage(String path) {
        this.path = path;
    }

    public SelectorImage(String path, boolean select) {
        this.mediaType = MEDIA_TYPE_IMAGE;
        this.path = path;
        this.select = select;
    }

    public SelectorImage(String path, String name, long time, boolean select, String bucketId, String bucketName) {
        this.mediaType = MEDIA_TYPE_IMAGE;
        this.path = path;
        this.name = name;
        this.time = time;
        this.select = select;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.original = false;
        this.isFromCamra = false;
    }

    /**
     * Also leaves mediaType at 0, and takes a thumbnail path instead of bucket id and name.
     */
    public SelectorImage(String path, String name, long time, boolean select, String thumb) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.select = select;
        this.thumb = thumb;
        this.original = false;
        this.isFromCamra = false;
    }

    /**
     * The base class must read first because writeToParcel writes its fields first; the two image
     * fields then follow in the same order.
     */
    protected SelectorImage(Parcel in) {
        super(in);
        processedPath = in.readString();
        isFromCamra = in.readByte() != 0;
    }

    /**
     * Compares paths ignoring case. An object that is not a SelectorImage falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            SelectorImage other = (SelectorImage) obj;
            return path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    /**
     * Computes a String-style hash with multiplier 31 over characters that are upper-cased and
     * then lower-cased, so paths equal under equalsIgnoreCase, such as "A.JPG" and "a.jpg", hash
     * alike. A null path hashes to 0.
     */
    @Override
    public int hashCode() {
        if (path == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < path.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(processedPath);
        // The flag travels as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isFromCamra ? 1 : 0));
    }

    public static final Parcelable.Creator<SelectorImage> CREATOR = new Parcelable.Creator<SelectorImage>() {
        @Override
        public SelectorImage createFromParcel(Parcel in) {
            return new SelectorImage(in);
        }

        @Override
        public SelectorImage[] newArray(int size) {
            return new SelectorImage[size];
        }
    };

}
