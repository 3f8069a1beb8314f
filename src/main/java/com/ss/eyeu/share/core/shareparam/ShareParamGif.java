/*
 * Share parameters for a GIF. Title, description and share URL are passed to BaseShareParam, and
 * this class adds one ShareGif whose thumbnail serves as the share thumbnail.
 */
package com.ss.eyeu.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParamGif extends BaseShareParam {

    private ShareGif mGif;

    public ShareParamGif() {
    }

    public ShareParamGif(String title, String desc) {
        super(title, desc);
    }

    public ShareParamGif(String title, String desc, String shareUrl) {
        super(title, desc, shareUrl);
    }

    public ShareGif getGif() {
        return mGif;
    }

    public void setGif(ShareGif gif) {
        mGif = gif;
    }

    public ShareImage getThumb() {
        // Returns null when no GIF has been set.
        return mGif == null ? null : mGif.getThumb();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, matching the Parcel constructor, which reads them
        // through super(in) before the GIF.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mGif, 0);
    }

    protected ShareParamGif(Parcel in) {
        super(in);
        this.mGif = in.readParcelable(ShareGif.class.getClassLoader());
    }

    public static final Parcelable.Creator<ShareParamGif> CREATOR = new Parcelable.Creator<ShareParamGif>() {
        @Override
        public ShareParamGif createFromParcel(Parcel source) {
            return new ShareParamGif(source);
        }

        @Override
        public ShareParamGif[] newArray(int size) {
            return new ShareParamGif[size];
        }
    };
}
