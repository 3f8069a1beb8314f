// Stand-in for the Toutiao share SDK parts that are not served: base of the share entities.
package com.bytedance.wttsharesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ShareBaseEntity implements Parcelable {
    public ShareBaseEntity() {
    }

    protected ShareBaseEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
