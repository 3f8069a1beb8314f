/*
 * Describes one image: a remote url or a list of alternative urls, a local file uri, a pixel size
 * and a format code. It can be passed between Android components as a Parcelable or stored through
 * Java serialization. Writing to and reading from a Parcel handle the same fields in the same
 * order. The nested UrlItem list is written as a typed list and read back through UrlItem.CREATOR.
 */
package com.ss.baselibrary.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Image implements Parcelable, Serializable {

    private static final long serialVersionUID = -840134817432261960L;

    public String url;

    public String local_uri;

    public List<UrlItem> url_list;

    public String uri;

    public int height;

    public int width;

    /**
     * Holds one of the TYPE_ constants below; TYPE_DEFAULT (0) is also the value a no-argument
     * Image starts with.
     */
    public int type;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_JPEG = 1;

    public static final int TYPE_GIF = 2;

    public static final int TYPE_BMP = 3;

    public static final int TYPE_PNG = 4;

    public Image() {

    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    /**
     * True when local_uri is neither null nor empty, whatever url holds.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(local_uri);
    }

    /**
     * Image constructor
     *
     * @param local_uri local file uri
     * @param type      image type: TYPE_JPEG, TYPE_GIF
     */
    public Image(String local_uri, int type) {
        // Only local_uri and type are taken. Every remote field is null, and the size is 0 by 0
        // until it is set.
        this.url = null;
        this.local_uri = local_uri;
        this.uri = null;
        this.url_list = null;
        this.height = 0;
        this.width = 0;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match Image(Parcel) exactly, because a Parcel carries no field names.
        // Reordering either side shifts every later value.
        dest.writeString(this.url);
        dest.writeString(this.local_uri);
        dest.writeTypedList(this.url_list);
        dest.writeString(this.uri);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.type);
    }

    protected Image(Parcel in) {
        this.url = in.readString();
        this.local_uri = in.readString();
        // Reads back the list written by writeTypedList; a null list written there comes back as
        // null.
        this.url_list = in.createTypedArrayList(UrlItem.CREATOR);
        this.uri = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public static class UrlItem implements Parcelable, Serializable {

        private static final long serialVersionUID = -5280086768898673942L;

        public String url;

        public UrlItem() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected UrlItem(Parcel in) {
            this.url = in.readString();
        }

        public static final Parcelable.Creator<UrlItem> CREATOR = new Parcelable.Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel source) {
                return new UrlItem(source);
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };
    }
}
