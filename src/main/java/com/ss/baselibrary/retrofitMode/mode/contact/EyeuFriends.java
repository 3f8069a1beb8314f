/*
 * Friend entry that extends the base contact with user id, avatar URL, selection flag, top and
 * 24-hour block values, and a friend_state code. The state helpers read that code. from() builds
 * an instance from a friend request, and the Parcelable methods carry all ten fields in a fixed
 * order. Blacklist and friend list payloads hold lists of this type.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class EyeuFriends extends EyeuContactBase implements Parcelable {
    public long user_id;
    public String image_url;
    public boolean isSelect;
    public int top;
    public int block24h;
    public int friend_state;

    /**
     * State codes for friend_state. The value 0, which a field left unset also holds, is not named
     * here, yet isFriend counts it as a friend.
     */
    public static final int FRIEND_STATE_BLACK_DELETED = 4;
    public static final int FRIEND_STATE_BLACK = 3;
    public static final int FRIEND_STATE_NONE = 2;
    public static final int FRIEND_STATE_FRIEND = 1;

    /**
     * Copies only name, image_url, user_id, phone and sortLetters. account and desc are dropped,
     * and friend_state stays 0, so a converted request answers true to isFriend and false to
     * isBlack and isDeleted.
     */
    public static EyeuFriends from(EyeuFriendsRequest request) {
        EyeuFriends eyeuFriends = new EyeuFriends();
        eyeuFriends.name = request.name;
        eyeuFriends.image_url = request.image_url;
        eyeuFriends.user_id = request.user_id;
        eyeuFriends.phone = request.phone;
        eyeuFriends.sortLetters = request.sortLetters;
        return eyeuFriends;
    }

    public boolean isSystemUser() {
        // Compares against the fixed user id 1.
        return user_id == 1;
    }

    public boolean isBlack() {
        // True for states 3 and 4. State 4 is also counted by isDeleted, so one entry can be both
        // blocked and deleted.
        return friend_state == FRIEND_STATE_BLACK || friend_state == FRIEND_STATE_BLACK_DELETED;
    }

    public boolean isDeleted() {
        return friend_state == FRIEND_STATE_NONE || friend_state == FRIEND_STATE_BLACK_DELETED;
    }

    public boolean isFriend() {
        // True for states 1 and 0, so an entry with no state set counts as a friend; states 2, 3
        // and 4 all return false.
        return friend_state == FRIEND_STATE_FRIEND || friend_state == 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.user_id);
        dest.writeString(this.image_url);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.top);
        dest.writeInt(this.block24h);
        dest.writeInt(this.friend_state);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortLetters);
        dest.writeString(this.account);
    }

    public EyeuFriends() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; any byte other than 0
     * becomes isSelect true.
     */
    protected EyeuFriends(Parcel in) {
        this.user_id = in.readLong();
        this.image_url = in.readString();
        this.isSelect = in.readByte() != 0;
        this.top = in.readInt();
        this.block24h = in.readInt();
        this.friend_state = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.sortLetters = in.readString();
        this.account = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, through the protected
     * constructor.
     */
    public static final Parcelable.Creator<EyeuFriends> CREATOR = new Parcelable.Creator<EyeuFriends>() {
        @Override
        public EyeuFriends createFromParcel(Parcel source) {
            return new EyeuFriends(source);
        }

        @Override
        public EyeuFriends[] newArray(int size) {
            return new EyeuFriends[size];
        }
    };
}
