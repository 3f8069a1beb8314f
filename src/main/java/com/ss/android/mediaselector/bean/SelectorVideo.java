/*
 * A video entry for the selector. It adds a duration to the shared media fields and appends it
 * after the base fields in the parcel layout.
 */
package com.ss.android.mediaselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectorVideo extends SelectorMediaBase {
    /**
     * 视频的时长
     */
    public long duration;


    /**
     * mediaType stays 0 here; the other public constructors set MEDIA_TYPE_VIDEO.
     */
    public SelectorVideo() {
    }

    /**
     * Base fields are read first and the duration last, matching writeToParcel.
     */
    protected SelectorVideo(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public static final Parcelable.Creator<SelectorVideo> CREATOR = new Parcelable.Creator<SelectorVideo>() {
        @Override
        public SelectorVideo createFromParcel(Parcel in) {
            return new SelectorVideo(in);
        }

        @Override
        public SelectorVideo[] newArray(int size) {
            return new SelectorVideo[size];
        }
    };

    public SelectorVideo(String path, boolean select) {
        this.mediaType = MEDIA_TYPE_VIDEO;
        this.path = path;
        this.select = select;
    }

    /**
     * original is forced to false, and duration is stored exactly as passed, with no unit
     * conversion.
     */
    public SelectorVideo(String path, String name, long time, boolean select, String bucketId, String bucketName, long duration) {
        this.mediaType = MEDIA_TYPE_VIDEO;
        this.path = path;
        this.name = name;
        this.time = time;
        this.select = select;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.original = false;
        this.duration = duration;
    }

}
