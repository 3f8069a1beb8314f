/*
 * Suggested-friend or search-result entry that extends the base contact with description, avatar,
 * user id, friend_state, source and the ignore and add flags. The Parcelable methods carry all
 * eleven fields, with ignore and add written after the base contact fields. Friend list and search
 * payloads hold lists of this type.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class EyeuFriendsRecommend extends EyeuContactBase implements Parcelable {
    public String desc;
    public String image_url;
    public long user_id;
    public int friend_state;
    public int source;
    /** 1 once ignored or added from the suggested friends list */
    public int ignore;
    /**
     * Integer flag stored and parcelled next to ignore; nothing in this class reads it.
     */
    public int add;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.image_url);
        dest.writeLong(this.user_id);
        dest.writeInt(this.friend_state);
        dest.writeInt(this.source);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortLetters);
        dest.writeString(this.account);
        dest.writeInt(this.ignore);
        dest.writeInt(this.add);
    }

    public EyeuFriendsRecommend() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a field added to one
     * method must be added at the same position in the other.
     */
    protected EyeuFriendsRecommend(Parcel in) {
        this.desc = in.readString();
        this.image_url = in.readString();
        this.user_id = in.readLong();
        this.friend_state = in.readInt();
        this.source = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.sortLetters = in.readString();
        this.account = in.readString();
        this.ignore = in.readInt();
        this.add = in.readInt();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, through the protected
     * constructor.
     */
    public static final Parcelable.Creator<EyeuFriendsRecommend> CREATOR = new Parcelable.Creator<EyeuFriendsRecommend>() {
        @Override
        public EyeuFriendsRecommend createFromParcel(Parcel source) {
            return new EyeuFriendsRecommend(source);
        }

        @Override
        public EyeuFriendsRecommend[] newArray(int size) {
            return new EyeuFriendsRecommend[size];
        }
    };
}
