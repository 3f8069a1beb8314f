/*
 * Base record for one picked image or video: path, name, time, thumbnail, bucket, and selection
 * and original flags. It also defines the parcel layout that SelectorImage and SelectorVideo
 * extend by writing their own fields after these.
 */
package com.ss.android.mediaselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectorMediaBase implements Parcelable {
    /**
     * Values stored in mediaType; the field's default of 0 matches neither.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * 媒体类型 图片 or 视频
     */
    public int mediaType;
    /**
     * 图片或视频的path
     */
    public String path;
    /**
     * 图片或视频的名字
     */
    public String name;
    /**
     * 图片或视频的时间
     */
    public long time;
    /**
     * 图片或者视频的缩略图(视频只有独立列表中需要缩略图)
     */
    public String thumb;

    /**
     * 媒体所属的文件夹为那一个
     */
    public String bucketId;
    /**
     * Filled together with bucketId by the subclass constructors that take bucket data.
     */
    public String bucketName;


    /**
     * 媒体是否被选中
     */
    public boolean select;

    /**
     * 图片是否被原图，视频是否需要预览
     */
    public boolean original;


    public SelectorMediaBase() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed field order that the Parcel constructor mirrors. Subclasses call this first and then
     * append their own fields, so a field added here must be added at the same spot in the reader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaType);
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.time);
        dest.writeString(this.thumb);
        dest.writeString(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeByte((byte) (original ? 1 : 0));
    }

    /**
     * Rebuilds only a plain base instance; a parcel written by a subclass needs that subclass's
     * CREATOR to read its extra fields.
     */
    public static final Parcelable.Creator<SelectorMediaBase> CREATOR = new Parcelable.Creator<SelectorMediaBase>() {
        @Override
        public SelectorMediaBase createFromParcel(Parcel in) {
            return new SelectorMediaBase(in);
        }

        @Override
        public SelectorMediaBase[] newArray(int size) {
            return new SelectorMediaBase[size];
        }
    };

    /**
     * Reads in writeToParcel's order; each boolean comes back true for any non-zero byte.
     */
    protected SelectorMediaBase(Parcel in) {
        mediaType = in.readInt();
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        thumb = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        select = in.readByte() != 0;
        original = in.readByte() != 0;
    }
}
