/*
 * Holds one media folder (id, display name, path, cover item and its media list) and carries it
 * across Android Parcels. Two folders count as equal when their paths match, ignoring case.
 */
package com.ss.android.mediaselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SelectorFolder implements Parcelable {

    public int mediaType;
    /**
     * 文件夹ID
     */
    public String folderId;
    /**
     * 文件夹名称
     */
    public String name;
    /**
     * 文件夹path
     */
    public String path;
    /**
     * 文件夹封面
     */
    public SelectorMediaBase cover;
    /**
     * 文件夹中的图片信息
     */
    public ArrayList<SelectorMediaBase> mediaList;

    public SelectorFolder() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later value. The SelectorMediaBase class loader lets the
     * cover and the list entries be rebuilt as Parcelables.
     */
    protected SelectorFolder(Parcel in) {
        mediaType = in.readInt();
        folderId = in.readString();
        name = in.readString();
        path = in.readString();
        cover = in.readParcelable(SelectorMediaBase.class.getClassLoader());
        mediaList = in.readArrayList(SelectorMediaBase.class.getClassLoader());
    }

    /**
     * Two folders are equal when their paths match ignoring case, so "/DCIM" equals "/dcim". An
     * object that is not a SelectorFolder makes the cast throw, and the check falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            SelectorFolder other = (SelectorFolder) obj;
            return path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(folderId);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeParcelable(cover, flags);
        // writeList stores each entry together with its class, which is why the reading side needs
        // a class loader.
        dest.writeList(mediaList);
    }

    public static final Parcelable.Creator<SelectorFolder> CREATOR = new Parcelable.Creator<SelectorFolder>() {
        @Override
        public SelectorFolder createFromParcel(Parcel in) {
            return new SelectorFolder(in);
        }

        @Override
        public SelectorFolder[] newArray(int size) {
            return new SelectorFolder[size];
        }
    };
}
