/*
 * Parcelable holder of a local GIF file and its thumbnail; the file constructor builds the
 * thumbnail as a ShareImage of the same file. Parceling writes the thumbnail and then the absolute
 * path, and the Parcel constructor reads them back in that order.
 */
package com.ss.eyeu.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class ShareGif implements Parcelable {

    private ShareImage mThumb; // 缩略图
    private File mLocalFile; // 本地文件

    public ShareGif(File file) {
        mLocalFile = file;
        mThumb = new ShareImage(mLocalFile);
    }

    public File getLocalFile() {
        return mLocalFile;
    }

    /**
     * 获取本地图片路径
     *
     * @return 本地图片路径 <li>如果本地路径或者本地文件不存在，则返回null</li>
     */
    public String getLocalPath() {
        if (mLocalFile != null && mLocalFile.exists()) {
            return mLocalFile.getAbsolutePath();
        }

        return null;
    }

    public ShareImage getThumb() {
        return mThumb;
    }

    public void setThumb(ShareImage thumb) {
        mThumb = thumb;
    }

    public void setLocalFile(File localFile) {
        // Only the file changes; the thumbnail built from the previous file stays until setThumb
        // is called.
        mLocalFile = localFile;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mThumb, 0);
        // A null file is written as a null string.
        dest.writeString(mLocalFile == null ? null : mLocalFile.getAbsolutePath());
    }

    protected ShareGif(Parcel in) {

        this.mThumb = in.readParcelable(ShareImage.class.getClassLoader());
        String localFilePath = in.readString();
        // A null or empty path restores a null file rather than a File for an empty path.
        this.mLocalFile = TextUtils.isEmpty(localFilePath) ? null : new File(localFilePath);
    }

    public static final Creator<ShareGif> CREATOR = new Creator<ShareGif>() {
        @Override
        public ShareGif createFromParcel(Parcel source) {
            return new ShareGif(source);
        }

        @Override
        public ShareGif[] newArray(int size) {
            return new ShareGif[size];
        }
    };
}
