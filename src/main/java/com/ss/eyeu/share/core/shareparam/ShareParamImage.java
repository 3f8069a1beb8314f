package com.ss.eyeu.share.core.shareparam;

import android.os.Parcel;

/**
 * An image share: the title, text and link of BaseShareParam with the image file.
 */
public class ShareParamImage extends BaseShareParam {
    private ShareImage image;

    public ShareParamImage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }

    public ShareImage getImage() {
        return image;
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(image, 0);
    }

    protected ShareParamImage(Parcel in) {
        super(in);
        image = in.readParcelable(ShareImage.class.getClassLoader());
    }

    public static final Creator<ShareParamImage> CREATOR = new Creator<ShareParamImage>() {
        @Override
        public ShareParamImage createFromParcel(Parcel source) {
            return new ShareParamImage(source);
        }

        @Override
        public ShareParamImage[] newArray(int size) {
            return new ShareParamImage[size];
        }
    };
}
