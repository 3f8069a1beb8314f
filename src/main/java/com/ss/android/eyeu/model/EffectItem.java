package com.ss.android.eyeu.model;

import android.os.Parcel;
import android.os.Parcelable;

/** What a store card applies in the camera: a sticker or a filter; it travels in an intent. */
public class EffectItem implements Parcelable {
    public StickerItem sticker;
    public FilterItem filter;

    public EffectItem() {
    }

    protected EffectItem(Parcel in) {
        sticker = (StickerItem) in.readSerializable();
        filter = (FilterItem) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(sticker);
        dest.writeSerializable(filter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectItem> CREATOR = new Creator<EffectItem>() {
        @Override
        public EffectItem createFromParcel(Parcel in) {
            return new EffectItem(in);
        }

        @Override
        public EffectItem[] newArray(int size) {
            return new EffectItem[size];
        }
    };
}
