package com.ss.eyeu.share.core.shareparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every share carries: a title, a description and the link it points to. Subclasses add their
 * media and write it after these fields.
 */
public abstract class BaseShareParam implements Parcelable {
    private String title;
    private String content;
    private String targetUrl;

    public BaseShareParam() {
    }

    public BaseShareParam(String title, String content) {
        this(title, content, null);
    }

    public BaseShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    protected BaseShareParam(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.targetUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.targetUrl);
    }
}
