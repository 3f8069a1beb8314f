/*
 * Keeps an in-memory, lock-guarded list of H5 entrance entries built from two JSON configs, a
 * single survey object and an array of entrances, and hands them out to callers by index.
 * loadConfig rebuilds entries from the strings saved in KVSysConfigStorage. updateConfig clears
 * the list, applies fresh JSON, saves it back to storage and posts a SurveyEvent when something
 * new appeared. Within each load or update the survey entry is added before the array entries, so
 * when accepted it sits at index 0. currentIndex is shared by nextItem, currentItem and
 * reportEntranceClick, so a click report describes whichever entry the last nextItem call or
 * resetIndex selected.
 */
package com.lemon.faceu.business.web.data

import android.text.TextUtils
import com.lemon.faceu.business.web.event.SurveyEvent
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.thread.event.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object H5DataManager {

    /**
     * Set to true only when a valid survey entry was added; isSurveyUrl answers false while this
     * is false, whatever surveyUrl still holds.
     */
    @Volatile
    private var surveyEnabled: Boolean = false
    /**
     * Not reset when items is cleared, so currentItem and reportEntranceClick check it against the
     * current size before indexing.
     */
    private var currentIndex: Int = 0

    /**
     * Raised during updateConfig when a new survey deeplink or any valid entrance is applied, then
     * read once at the end of updateConfig to decide whether to post SurveyEvent.
     */
    @Volatile
    private var shouldNotify: Boolean = false

    /**
     * Every read and write of this list happens while holding this object's monitor.
     */
    private val items: MutableList<H5Entrance> = ArrayList(3)

    /**
     * Deeplink of the last accepted survey, kept across updates so applySurveyConfig can tell
     * whether the survey really changed.
     */
    @Volatile
    private var surveyUrl: String = ""

    val firstItem: H5Entrance?
        get() = synchronized(this) {
            if (items.size > 0) items[0] else null
        }

    val nextItem: H5Entrance?
        get() {
            // The index is advanced before reading, so the first call after resetIndex returns
            // items[1], not items[0]; with 3 items and currentIndex 2 it becomes 3, then 3 % 3 =
            // 0, wrapping to the start, and with one item it stays at 0.
            synchronized(this) {
                val itemSize = items.size
                if (itemSize == 0) return null
                currentIndex++
                currentIndex %= itemSize
                return items[currentIndex]
            }
        }

    val currentItem: H5Entrance?
        get() {
            synchronized(this) {
                // Returns null when the index is past the end, which can happen after an update
                // shrank the list.
                return if (currentIndex >= items.size) null else items[currentIndex]
            }
        }

    private val isSurveyOutdated: Boolean
        get() {
            val instance = AppSettings.getInstance()
            // True when the new-user enter time is more than 86,400,000 ms (24 h) away from now in
            // either direction, since the difference is taken as an absolute value.
            return Math.abs(instance.newUserEnterTime - System.currentTimeMillis()) > (24 * 60 * 60 * 1000)
        }

    fun resetIndex() {
        currentIndex = 0
    }

    fun loadConfig() {
        // The survey is loaded first so its entry lands ahead of the stored entrance array in
        // items.
        loadSurveyConfig()
        loadEntranceConfig()
    }

    private fun loadSurveyConfig() {
        if (shouldSkipSurvey()) {
            return
        }
        // 获取配置
        val surveyConfig = KVSysConfigStorage.getInstance().getString(
            "settings_sys_h5_survey_json_string",
            ""
        )

        // A missing or unparsable stored string makes JSONObject throw, which is caught below and
        // leaves surveyEnabled false.
        try {
            val surVeyJson = JSONObject(surveyConfig)
            val enable = surVeyJson.optBoolean("enable", true)
            val iconUrl = surVeyJson.optString("icon_url")
            val deeplink = surVeyJson.optString("deeplink")
            val reportName = surVeyJson.optString("report_name")
            // The survey entry always gets weight 0, and enable defaults to true when the key is
            // absent.
            val entrance = H5Entrance(enable, iconUrl, deeplink, reportName, 0)
            if (!entrance.isValid) return

            synchronized(H5DataManager@ this) {
                items.add(entrance)
            }
            // surveyUrl is recorded here as well, so a later updateConfig carrying the same
            // deeplink will not notify.
            surveyUrl = deeplink
            surveyEnabled = true
        } catch (e: JSONException) {
            e.printStackTrace()
            surveyEnabled = false
        }

    }


    /**
     * Returns true, meaning no survey, when the survey page was already clicked, when the 24 h
     * window has passed, or when the user is not a new user; the checks run in that order and the
     * first hit returns.
     */
    private fun shouldSkipSurvey(): Boolean {
        // 1.检查是否已经点击过，若点击过，则跳过

        val isPageClicked = AppSettings.getInstance().isSurveyPageClicked
        if (isPageClicked) return true

        // 2.当前时间为24H后，则跳过
        if (isSurveyOutdated) return true

        return !AppSettings.getInstance().isNewUser
    }

    private fun loadEntranceConfig() {
        val entranceConfig = KVSysConfigStorage.getInstance().getString(
            "settings_sys_h5_entrance_json_array_string", "[]"
        )

        // Valid entries are collected outside the lock and added in one batch; a malformed element
        // is logged and skipped without dropping the others, while an unparsable array adds
        // nothing.
        val addingItems: MutableList<H5Entrance> = ArrayList()
        try {
            val jsonArray = JSONArray(entranceConfig)
            val len = jsonArray.length()
            for (i in 0 until len) {
                try {
                    val jsonObj = jsonArray.getJSONObject(i) ?: continue
                    val enable = jsonObj.optBoolean("enable", true)
                    val iconUrl = jsonObj.optString("icon_url")
                    val deeplink = jsonObj.optString("deeplink")
                    val reportName = jsonObj.optString("report_name")
                    val weight = jsonObj.optInt("weight")
                    val entrance = H5Entrance(enable, iconUrl, deeplink, reportName, weight)
                    if (entrance.isValid) {
                        addingItems.add(entrance)
                    }
                } catch (e: JSONException) {
                    Logger2.w("H5DataManager", "resetData: ", e)
                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        synchronized(H5DataManager@ this) {
            items.addAll(addingItems)
        }
    }

    /**
     * 更新推送配置表
     *
     * @param surveyJson survey 节点
     * @param entrances entrances 节点
     */
    fun updateConfig(surveyJson: JSONObject?, entrances: JSONArray?) {
        // The old entries are dropped first, so items is rebuilt only from the arguments of this
        // call.
        synchronized(H5DataManager@ this) {
            items.clear()
        }
        shouldNotify = false
        // Applying the survey before the entrances keeps the survey entry at index 0 when it is
        // accepted.
        applySurveyConfig(surveyJson)
        applyEntranceConfig(entrances)

        // shouldNotify is reset above, so only an update that added a valid survey or entrance posts.
        if (shouldNotify) {
            val event = SurveyEvent()
            EventBus.getInstance().post(event)
        }
    }

    private fun applySurveyConfig(surveyConfig: JSONObject?) {
        // A skipped or missing survey also wipes the saved survey string, so the next loadConfig
        // will not restore it.
        if (shouldSkipSurvey() || surveyConfig == null) {
            surveyEnabled = false
            KVSysConfigStorage.getInstance().setString("settings_sys_h5_survey_json_string", "")
            return
        }

        val deeplink = surveyConfig.optString("deeplink")
        if (TextUtils.isEmpty(deeplink)) {
            surveyEnabled = false
            KVSysConfigStorage.getInstance().setString("settings_sys_h5_survey_json_string", "")
            return
        }

        // 与上次的一致，则不需要通知
        val sameAsLast = deeplink == surveyUrl

        val enable = surveyConfig.optBoolean("enable", true)
        val iconUrl = surveyConfig.optString("icon_url")
        val reportName = surveyConfig.optString("report_name")
        val entrance = H5Entrance(enable, iconUrl, deeplink, reportName, 0)
        // An entry rejected by isValid returns before anything is saved, leaving the stored survey
        // string, surveyUrl and surveyEnabled as they were.
        if (!entrance.isValid) return

        synchronized(H5DataManager@ this) {
            items.add(entrance)
        }
        surveyEnabled = true
        // Notification is requested only when the deeplink differs from the last accepted one, but
        // the stored JSON is refreshed either way.
        if (!sameAsLast) shouldNotify = true
        surveyUrl = deeplink
        KVSysConfigStorage.getInstance().setString(
            "settings_sys_h5_survey_json_string",
            surveyConfig.toString()
        )
    }

    private fun applyEntranceConfig(entrances: JSONArray?) {
        if (entrances == null) {
            // 仅仅在存储中置空
            KVSysConfigStorage.getInstance().setString("settings_sys_h5_entrance_json_array_string", "")
            return
        }

        // The raw array is saved before parsing, so invalid elements stay in storage and are
        // filtered out again by loadEntranceConfig.
        val entranceArrayJsonStr = entrances.toString()
        KVSysConfigStorage.getInstance().setString(
            "settings_sys_h5_entrance_json_array_string",
            entranceArrayJsonStr
        )

        val addingItems: MutableList<H5Entrance> = ArrayList()
        val jsonSize = entrances.length()
        for (i in 0 until jsonSize) {
            try {
                val jsonObj = entrances.getJSONObject(i) ?: continue
                val enable = jsonObj.optBoolean("enable", true)
                val iconUrl = jsonObj.optString("icon_url")
                val itemUrl = jsonObj.optString("deeplink")
                val reportName = jsonObj.optString("report_name")
                val weight = jsonObj.optInt("weight")
                val entrance = H5Entrance(enable, iconUrl, itemUrl, reportName, weight)
                if (!entrance.isValid) continue

                addingItems.add(entrance)
                // Any single valid entrance is enough to post SurveyEvent, even if it matches what
                // was there before.
                shouldNotify = true
            } catch (e: JSONException) {
                Logger2.w("H5DataManager", "resetData: ", e)
            }

        }

        synchronized(H5DataManager@ this) {
            items.addAll(addingItems)
        }
    }


    fun hasItems(): Boolean {
        synchronized(this) {
            return items.size > 0
        }
    }

    /**
     * 是否是推广页面
     */
    fun isSurveyUrl(contentUrl: String): Boolean {
        // Exact string comparison against the last accepted survey deeplink.
        return if (!surveyEnabled) false else contentUrl == surveyUrl
    }

    fun reportEntranceClick(eventId: String) {
        var project = ""
        var url = ""
        // The entry is read under the lock and the report is sent after releasing it; nothing is
        // reported when the list is empty or currentIndex is past its end.
        synchronized(this) {
            if (items.isEmpty()) return
            if (currentIndex >= items.size) return
            val item = items[currentIndex]
            project = item?.webUrl ?: ""
            url = item?.appUrl ?: ""
        }

        // Both webUrl and appUrl must be non-empty for an event to be sent; webUrl goes out as
        // project and appUrl as url.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(project)) return

        // start report
        val eventProperty = HashMap<String, String>(2)
        eventProperty["url"] = url
        eventProperty["project"] = project
        ReportManager.getInstance().reportEvent(eventId, eventProperty, StatsPltf.TOUTIAO)
    }
}
