/*
 * Keeps in-memory maps of share configs and last-click records keyed by resource id, and decides
 * whether a share icon and a tip bubble may be shown. The maps and `storage` live in the companion
 * object, so every instance shares them, and `getInstance(context)` must run before any method
 * that reads `storage`. `checkShareableAsync` runs on a background thread and fills each empty map
 * from storage first. It then makes two backward passes over the ids, one for the icon and one for
 * a tip. The tip pass is rate-limited by show times kept in `AppSettings`, and the result is
 * posted back to the main thread.
 */
package com.lemon.faceu.common.shareconfigstg

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lemon.faceu.common.room.util.DBUtil
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.version.VersionConfig
import com.lm.components.thread.ThreadHelper
import com.lm.components.utils.LocaleUtils
import com.lm.components.utils.TimeUtils
import io.reactivex.functions.Consumer
import java.util.Collections

class ShareConfigCache private constructor(context: Context) {
    // 抖音分享专题名
    private val defaultAppName = "Faceu激萌"
    /**
     * Only used by `getTopicOrDefault` when `VERSION_FLAVOR_LINMON_TIKTOK` is set; otherwise
     * `defaultAppName` is the fallback.
     */
    private val appName = if (LocaleUtils.isOverseas()) "FiuFiu" else "Faceu"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 添加配置到Cache
     */
    fun putConfigs(insertList: List<ShareConfig>) {
        // An entry with the same resource_id overwrites the earlier one, and existing entries are
        // kept, so a full replace needs `clearConfigs` first.
        insertList.forEach {
            configMap.put(it.resource_id, it)
        }
    }

    /**
     * 清除配置
     */
    fun clearConfigs() {
        configMap.clear()
    }

    /**
     * 加载本地的分享配置到Cache
     */
    private fun loadConfigsFromStorage() {
        storage.getShareConfigs().forEach {
            configMap.put(it.resource_id, it)
        }
    }

    /**
     * 加载本地的用户点击时间到Cache
     */
    private fun loadUserClicksFromStorage() {
        storage.getUserClicks().forEach {
            userClickMap.put(it.resource_id, it)
        }
    }

    /**
     * 检查是否可以展示抖音icon及提示气泡
     * @param consumer     在主线程接收 [是否可以展示抖音icon, 展示在提示气泡的提示语或null, 对应的资源id]
     * @param ids          资源id, 从后往前依次检查
     * @param currentTime  当前时间
     */
    fun checkShareableAsync(consumer: Consumer<Triple<Boolean, String?, Long>>, ids: LongArray, currentTime: Long) {
        ThreadHelper.post({
            // Loads from storage only when a map is empty, so a non-empty map is never refreshed
            // here.
            if (configMap.isEmpty()) {
                loadConfigsFromStorage()
            }
            if (userClickMap.isEmpty()) {
                loadUserClicksFromStorage()
            }

            var isShowIcon = false
            var showTips: String? = null
            var showIconResourceId: Long = 0
            // Scans from the last id backwards and the first match wins; for ids [3, 7], id 7 is
            // checked first.
            for (i in ids.lastIndex downTo 0) {
                val resourceId = ids[i]
                if ((resourceId > 0L || hasConfig(resourceId)) && isShowIcon(resourceId)) {
                    isShowIcon = true
                    showIconResourceId = resourceId
                    break
                }
            }

            if (isShowIcon) {
                // Second backward pass, which may pick a different id and overwrite
                // `showIconResourceId`. Because `checkShareTipsShowTime` comes last in the `&&`
                // chain and records a show time, it runs only for a tip candidate, and the `break`
                // limits it to one recorded show per call.
                for (i in ids.lastIndex downTo 0) {
                    val resourceId = ids[i]
                    if (resourceId > 0L || hasConfig(resourceId)) {
                        val tips = getTips(resourceId, currentTime)
                        if (!isRecentlyClicked(resourceId, currentTime) && !TextUtils.isEmpty(tips) && checkShareTipsShowTime(currentTime)) {
                            showTips = tips
                            showIconResourceId = resourceId
                            break
                        }
                    }
                }
            }
            // With no icon match the consumer gets (false, null, 0).
            mainHandler.post {
                consumer.accept(Triple(isShowIcon, showTips, showIconResourceId))
            }
        }, "ShareToDouYinSp")
    }

    private fun hasConfig(resourceId: Long): Boolean {
        return configMap.get(resourceId) != null
    }

    /**
     * 是否展示抖音icon
     */
    private fun isShowIcon(resourceId: Long): Boolean {
        // Gives false when the id has no config.
        return configMap.get(resourceId)?.let {
            DBUtil.safeValue(it._is_show_icon)
        } ?: return false
    }

    /**
     * 返回气泡提示语, 没有则返回null
     */
    private fun getTips(resourceId: Long, currentTime: Long): String? {
        // Gives null for a missing config or an empty tip.
        return configMap.get(resourceId)?.let {
            if (it.tips == null || TextUtils.isEmpty(it.tips)) {
                return null
            }
            return DBUtil.safeValue(it.tips)
        }
    }

    /**
     * 是否最近点击过
     */
    private fun isRecentlyClicked(resourceId: Long, currentTime: Long): Boolean {
        // Gives false when no click record exists; otherwise it compares `last_click_time` with
        // `currentTime`.
        return userClickMap.get(resourceId)?.let {
            val lastTime = DBUtil.nonNullLong(it.last_click_time)
            return isTimeWithin(lastTime, currentTime)
        } ?: return false
    }

    /**
     * 记录一次点击
     */
    fun recordClick(resourceId: Long) {
        // Only ids that already have a `UserClick` record are updated; the change goes to both the
        // map and the database.
        userClickMap.get(resourceId)?.let {
            it.last_click_time = System.currentTimeMillis()
            userClickMap.put(resourceId, it)
            // 更新到数据库
            storage.updateUserClick(it)
        }
    }

    /**
     * 气泡提示是否可以展示，可以则记录本次展示时间
     */
    private fun checkShareTipsShowTime(currentTime: Long): Boolean {
        // The setting must hold at least three comma-separated numbers, or `toLong` or the
        // indexing throws. Example: "300,100,200" sorts to [100,200,300]. If 300 is within range
        // of the current time the tip is refused; otherwise "current,100,200" is written back.
        val tipsShowTimeArrayStr = AppSettings.getInstance().lastShareTipsShowTime
        val tipsShowTimeArray = tipsShowTimeArrayStr.split(',')
        val tempArray: ArrayList<Long> = ArrayList()
        tipsShowTimeArray.forEach {
            tempArray.add(it.toLong())
        }
        tempArray.sort()
        val firstTime = tempArray[0]
        val secondTime = tempArray[1]
        if (isTimeWithin(tempArray[2], currentTime)) {
            return false
        } else {
            val tipsShowTimeArray = "$currentTime,$firstTime,$secondTime"
            AppSettings.getInstance().lastShareTipsShowTime = tipsShowTimeArray
            return true
        }
    }

    /**
     * 是否在设定的时间范围内
     */
    private fun isTimeWithin(targetTime: Long, currentTime: Long): Boolean {
        // When both times are non-positive the result is false without calling `TimeUtils`.
        if (targetTime <= 0 && currentTime <= 0) {
            return false
        }
        return TimeUtils.isWithinRange(targetTime, currentTime)
    }

    /**
     * 获取抖音分享专题名
     */
    fun getTopic(resourceId: Long): String {
        // Gives "" for a missing config or an empty topic.
        return configMap.get(resourceId)?.let { shareConfig ->
            if (shareConfig.topic == null || TextUtils.isEmpty(shareConfig.topic)) {
                return ""
            }
            return DBUtil.safeValue(shareConfig.topic)
        } ?: return ""
    }

    /**
     * Cache中获取抖音分享专题名，没有则使用默认名
     */
    fun getTopicOrDefault(resourceId: Long): String {
        var topic = getTopic(resourceId)
        if (TextUtils.isEmpty(topic)) {
            topic = if (VersionConfig.VERSION_FLAVOR_LINMON_TIKTOK) appName else defaultAppName
        }
        return topic
    }

    /**
     * Runs on the caller's thread with the same backward icon test as `checkShareableAsync`, but
     * without loading from storage. With no match it falls back to the topic for id 0, or the
     * default name.
     */
    fun getShareTopic(ids: LongArray): String {
        for (i in ids.lastIndex downTo 0) {
            val resourceId = ids[i]
            if ((resourceId > 0L || hasConfig(resourceId)) && isShowIcon(resourceId)) {
                return getTopicOrDefault(resourceId)
            }
        }
        return getTopicOrDefault(0L)
    }

    companion object {
        @Volatile
        private var instance: ShareConfigCache? = null
        /**
         * Set only inside `getInstance(context)`; reading it earlier throws
         * `UninitializedPropertyAccessException`, and `setInstance` does not set it.
         */
        lateinit var storage: ShareConfigStorage
        // 抖音分享的专题配置
        val configMap: MutableMap<Long, ShareConfig> = Collections.synchronizedMap(LinkedHashMap())
        // 用户最近点击时间
        val userClickMap: MutableMap<Long, UserClick> = Collections.synchronizedMap(LinkedHashMap())

        /**
         * Replaces the singleton directly; `storage` and the shared maps are left unchanged.
         */
        fun setInstance(configCache: ShareConfigCache?) {
            instance = configCache
        }

        fun getInstance(context: Context): ShareConfigCache {
            if (instance == null) {
                synchronized(ShareConfigCache::class) {
                    if (instance == null) {
                        // storage 先于 instance 赋值, 避免其他线程拿到未初始化 storage 的实例
                        instance = ShareConfigCache(context)
                                .also { storage = ShareConfigStorage.getInstance(context) }
                    }
                }
            }
            return instance!!
        }

        /**
         * Never creates an instance.
         */
        fun getInstanceOrNull(): ShareConfigCache? {
            return instance
        }
    }

}
