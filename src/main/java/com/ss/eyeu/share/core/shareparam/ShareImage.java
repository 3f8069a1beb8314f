package com.ss.eyeu.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * An image to share, held as its local file (written to a parcel as its path).
 */
public class ShareImage implements Parcelable {

    private File mLocalFile;

    public ShareImage(File file) {
        mLocalFile = file;
    }

    public File getLocalFile() {
        return mLocalFile;
    }

    /** the local path, or null when there is no file */
    public String getLocalPath() {
        if (mLocalFile != null && mLocalFile.exists()) {
            return mLocalFile.getAbsolutePath();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLocalFile == null ? null : mLocalFile.getAbsolutePath());
    }

    protected ShareImage(Parcel in) {
        String path = in.readString();
        this.mLocalFile = TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static final Creator<ShareImage> CREATOR = new Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel source) {
            return new ShareImage(source);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
