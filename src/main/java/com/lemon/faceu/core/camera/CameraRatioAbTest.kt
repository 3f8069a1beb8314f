/*
 * Chooses the default camera ratio at startup and reports which A/B group the user landed in.
 * assignRatio checks whether the user is new or upgraded, rolls a number from 0 to 99 for those
 * two kinds, writes the chosen ratio to the key-value config store and returns it. The companion
 * flag reported lets the group report run at most once per process. The group and type are also
 * saved in the store, so a later run that rolls nothing can still report the group chosen earlier.
 */
package com.lemon.faceu.core.camera

import android.text.TextUtils
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lm.components.thread.ThreadHelper
import java.util.LinkedHashMap
import java.util.Random

class CameraRatioAbTest {

    companion object {
        /**
         * Held only in memory, so it resets on each launch and the report can go out once per
         * launch.
         */
        private var reported = false
        private var userGroupKey = "camera_ratio_user_group"
        private var userTypeKey = "camera_ratio_user_type"

        fun isReported(): Boolean {
            return reported
        }

        fun getUserGroupKey(): String {
            return userGroupKey
        }

        fun getUserTypeKey(): String {
            return userTypeKey
        }

        fun setReported(reported: Boolean) {
            this.reported = reported
        }

        /**
         * Picks the default camera ratio for new and upgraded users and reports the A/B group once.
         */
        fun assignRatio(): Int {
            // storage key of the default camera ratio
            var type = 159
            var defaultRatio = 2
            var userGroup = ""
            var userType = ""
            if (FuCore.getCore().isNewUser) {
                val rand = Random(System.nanoTime())
                // nextInt(Integer.MAX_VALUE) is never negative, so random falls in 0..99.
                val random = rand.nextInt(Integer.MAX_VALUE) % 100
                userType = "new"
                // Rolls below 20, a fifth of new users, get ratio 1 in group "1". The rest keep
                // ratio 2 in group "0".
                if (random < 20) {
                    defaultRatio = 1
                    userGroup = "1"
                } else {
                    userGroup = "0"
                }
                KVSysConfigStorage.getInstance().setInt(type, defaultRatio)
            } else if (FuCore.getCore().isUpgraded) {
                val rand = Random(System.nanoTime())
                val random = rand.nextInt(Integer.MAX_VALUE) % 100
                userType = "old"
                // Upgraded users with rolls 0-4 get ratio 1 in group "1", and rolls 5-9 are forced
                // to 2 in group "0". Rolls 10-99 keep the stored ratio (2 if none) in group "2".
                // For example, a roll of 7 overwrites a stored 1 with 2.
                if (random < 5) {
                    defaultRatio = 1
                    userGroup = "1"
                } else if (random < 10) {
                    userGroup = "0"
                } else {
                    defaultRatio = KVSysConfigStorage.getInstance().getInt(
                        type,
                        2
                    )
                    userGroup = "2"
                }
                KVSysConfigStorage.getInstance().setInt(type, defaultRatio)
            } else {
                // Users who are neither new nor upgraded get no roll and an empty group, so the
                // report below falls back to the group saved by an earlier run.
                defaultRatio = KVSysConfigStorage.getInstance().getInt(
                    type,
                    2
                )
            }
            if (!isReported()) {
                ThreadHelper.post(Runnable {
                    var group = userGroup
                    var type = userType
                    if (!TextUtils.isEmpty(group)) {
                        KVSysConfigStorage.getInstance().setString(
                            getUserGroupKey(),
                            group
                        )
                        KVSysConfigStorage.getInstance().setString(
                            getUserTypeKey(),
                            type
                        )
                    } else {
                        group = KVSysConfigStorage.getInstance().getString(getUserGroupKey(), "")
                        type = KVSysConfigStorage.getInstance().getString(getUserTypeKey(), "")
                    }
                    // Empty when this run rolled nothing and no earlier run saved a group, and
                    // then no event is sent.
                    if (TextUtils.isEmpty(group)) {
                        return@Runnable
                    }
                    val map = LinkedHashMap<String, String>()
                    map["ab_group"] = group
                    map["type"] = type
                    ReportManager.getInstance().reportEvent(
                        "faceu_default_scale_abtest",
                        map,
                        StatsPltf.TOUTIAO
                    )
                }, "report")
                // This is set right after posting, not after the event is sent, so a run that
                // finds no group in memory or in the store still counts as reported.
                setReported(true)
            }
            return defaultRatio
        }
    }
}
