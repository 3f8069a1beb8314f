/*
 * Parcelable user profile whose equality and hash depend on six fields, while toString prints the
 * account and nickname instead.
 */
package com.android.maya_faceu_android.service_login

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class UserInfo(
    val id: Long = -1,
    val name: String = "",
    private val avatar: String = "",
    private val avatarUri: String = "",
    private val description: String = "",
    val gender: Int = 0,
    private val imUid: Long = -1,
    private val age: Long = -1,
    private val nickName: String = "",
    private val userAccount: String = "",
    private val allowChangeAccount: Int = 1,
    ) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as UserInfo

        // Only id, name, avatar, gender, imUid and age decide equality; avatarUri, description,
        // nickName, userAccount and allowChangeAccount are ignored.
        return id == other.id && name == other.name
                && avatar == other.avatar && gender == other.gender
                && imUid == other.imUid && age == other.age
    }

    override fun hashCode(): Int {
        // Folds in the same six fields that equals compares, so equal objects hash alike. Long
        // values keep only their low 32 bits through toInt; the default id of -1 starts the result
        // at -1.
        var result = id.toInt()
        result = 31 * result + name.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + gender.hashCode()
        result = 31 * 31 * result + imUid.toInt()
        result = 31 * result + age.toInt() * 31
        return result
    }

    override fun toString(): String {
        // Prints id, name, userAccount and nickName; the last two play no part in equality.
        return "MayaUserInfo(id=$id, name='$name', account=$userAccount, nickname=$nickName)"
    }

}
