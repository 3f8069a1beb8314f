/*
 * Hosts a camera and editor fragment for a record screen and turns its editor callbacks into media
 * data for the RecordContract delegate. getLifecycle must run first. It builds the
 * MultiCameraFragment for the configured business source, wires the editor callback and visibility
 * listener, and sets isInit, which the lifecycle and key handlers check before touching the
 * lateinit fragment. When the editor returns a FaceuPublisherData, addDecorate or removeDecorate
 * measure the picture or video, build report and watermark parameters, and pass a MediaData to the
 * delegate. onResume2, onPause2 and visibility events share savedSystemUiVisibility,
 * pendingUiRestore and imRecordHidden to apply full-screen window flags and later write the saved
 * flags back.
 */
package com.lemon.faceu.editor

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.android.maya_faceu_android.record.RecordSession
import com.android.maya_faceu_android.record.model.BusinessEntity
import com.android.maya_faceu_android.record.model.BusinessSource
import com.android.maya_faceu_android.record.model.MediaData
import com.android.maya_faceu_android.record.model.MediaDataSource
import com.android.maya_faceu_android.record.model.MediaDataType
import com.android.maya_faceu_android.record.model.MediaInfo
import com.android.maya_faceu_android.record.model.ReviewSpan
import com.android.maya_faceu_android.record.record.RecordConfig
import com.android.maya_faceu_android.record.record.RecordContract
import com.android.maya_faceu_android.record.record.RecordHost
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.ffmpeg.FFmpegBaseDecoder
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.common.utlis.WaterMarkManager
import com.lemon.faceu.core.camera.MultiCameraFragment
import com.lemon.faceu.decorate.data.FaceuPublisherData
import com.lemon.faceu.decorate.report.DecoratePageReportUtils
import com.lemon.faceu.plugin.camera.datareport.FaceuPublishReportService
import com.lemon.faceu.uimodule.fragment.FuFragment
import com.lm.components.log.AppLogger
import com.lm.components.utils.DimenUtils
import com.lm.components.utils.NotchUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves both as the RecordHost (lifecycle, show/hide and key entry points) and as the fragment's
 * visibility listener. config.from picks the publisher variant and gates the watermark, mirroring
 * and IM-only branches.
 */
class RecordPresenter(private val delegate: RecordContract, private val config: RecordConfig) : RecordHost, FuFragment.VisibilityListener {

    /**
     * A flag shared by the show and hide paths. After onResume2 finds no activity, it means
     * nothing has been saved yet, so the next shown event does the save. On the IM_RECORD path it
     * means flags were saved on show and must be restored on hide. onPause2 always clears it.
     */
    private var pendingUiRestore = false
    /**
     * Used only for IM_RECORD. It is reset to false when the fragment is created and set to true
     * on the first shown event. After that, updateImRecordUi ignores later shows, so the first
     * saved flags are kept, and onPause2 restores whenever it is true.
     */
    private var imRecordHidden = false

    private companion object {

        private const val TAG = "FaceuRecord"
    }

    /**
     * 是否初始化
     */
    private var isInit = false

    private var reportInfo = ""


    /**
     * Assigned once in getLifecycle. Reading it earlier throws because it is lateinit, which is
     * why the handlers check isInit first.
     */
    private lateinit var multiCameraFragment: MultiCameraFragment


    /**
     * 编辑器回调
     */
    private val publisherListener = object : EditorCallback {
        override fun onEditFinished() {

        }

        // Inverted: while loading, the delegate's beauty control is disabled, so true maps to
        // setBeautyEnabled(false).
        override fun setLoading(isLoading: Boolean) {
            delegate.setBeautyEnabled(!isLoading)
        }

        // Converted to a View visibility for setZoomLevel: true gives View.VISIBLE and false gives
        // View.GONE.
        override fun setSaveEnabled(isEnabled: Boolean) {
            delegate.setZoomLevel(if (isEnabled) View.VISIBLE else View.GONE)
        }

        // Measures the returned media, builds the report and watermark parameters, and hands the
        // result to delegate.prepareRecord. Type 0 is treated as a picture and any other type as a
        // video. A missing video file yields 0 for width, height and duration.
        override fun addDecorate(data: FaceuPublisherData) {
            val width: Int
            val height: Int
            val duration: Int
            if (data.type == 0) {
                //如果是图片

                val opt = BitmapFactory.Options()
                // Only the header is read, so no bitmap is allocated. If the file cannot be
                // decoded, outWidth and outHeight come back as -1 and are passed on unchanged.
                opt.inJustDecodeBounds = true
                BitmapFactory.decodeFile(data.path, opt)

                width = opt.outWidth
                height = opt.outHeight
                duration = 0
            } else {
                //如果是视频
                val path = data.path
                val file = File(path)
                if (!file.exists()) {
                    width = 0
                    height = 0
                    duration = 0
                } else {
                    var result = 0
                    var widthVideo = 0
                    var heightVideo = 0
                    var durationVideo = 0
                    // Released in the finally block whether or not reading the metadata succeeds.
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    try {
                        mediaMetadataRetriever.setDataSource(data.path)

                        // Rotation is only queried on API 17 and above. Below that it stays 0 and
                        // no axis swap happens.
                        if (Build.VERSION.SDK_INT >= 17) {
                            // parseInt throws on a missing value. The outer catch then keeps any
                            // size already read and forces the duration to 0.
                            result = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
                        }

                        widthVideo = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                        heightVideo = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))

                        // A quarter-turn rotation swaps the axes, so a 1920x1080 stream with
                        // rotation 90 is passed on as 1080x1920.
                        if (result == 270 || result == 90) {
                            val temp = widthVideo
                            widthVideo = heightVideo
                            heightVideo = temp
                        }

                        // A bad duration only zeroes the duration and keeps the measured size.
                        try {
                            durationVideo = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            durationVideo = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        durationVideo = 0
                    } finally {
                        mediaMetadataRetriever.release()
                    }

                    width = widthVideo
                    height = heightVideo
                    duration = durationVideo
                }

            }

            var mediaInfo = MediaInfo(
                    if (data.type == 0) MediaDataType.PICTURE_DATA else MediaDataType.VIDEO_DATA,
                    width, height, data.path,
                    MediaDataSource.SOURCE_CAMERA)

            mediaInfo.videoDuration = duration
            mediaInfo.videoCoverPath = data.coverPath

            //构造编辑后平台回调参数
            var map = EditorParams.getReportParams()
            // The report extra data is passed through as is here, whereas removeDecorate first
            // merges enter_from into it.
            val sharePublishExtraArgs = FaceuPublishReportService.instance.getExtraData()
            AppLogger.d(TAG, "sharePublishExtraArgs = $sharePublishExtraArgs")
            map.put("report_info", sharePublishExtraArgs)
            // Non-empty edit text is stored as a one-element JSON array string, e.g. hi becomes
            // ["hi"].
            if (!TextUtils.isEmpty(data.editText)) {
                val jsonArray = JSONArray()
                jsonArray.put(data.editText)
                map.put("faceu_texts", jsonArray.toString())
            }
            mediaInfo.editThroughMap = map

            // Watermark arguments are attached only for MAIN_RECORD and are stored as a JSON
            // string under their own key in the same map.
            if (config.from == BusinessSource.MAIN_RECORD) {
                val removeWatermarkArgs = JSONObject().apply {
                    put("device", "android")
                    val watermarkId = WaterMarkManager.selectedId
                    put("watermark_id", watermarkId)
                    // Id 103 gets a month/day string built from the current time, and id 200 gets
                    // the selected watermark path under location. Other ids carry only device and
                    // watermark_id.
                    if (watermarkId == 103) {
                        put("watermark_time", SimpleDateFormat("MM月dd日", Locale.CHINA).format(Date(System.currentTimeMillis())))
                    }
                    if (watermarkId == 200) {
                        put("location", WaterMarkManager.selectedWatermarkPath)
                    }
                    put("watermark_positions", JSONArray().apply {
                        // The third slot is 90 divided by the screen-width scale ratio, e.g. a
                        // ratio of 1.5 gives 60. The array reads 0, -1, ratio, 0.
                        val ratio = 90f / DimenUtils.getScaleRatio(ViewUtils.getScreenWidth())
                        put(0, 0f)
                        put(1, -1f)
                        put(2, ratio)
                        put(3, 0f)
                    })
                }
                map.put("xplus_remove_water_mark_args", removeWatermarkArgs.toString())
            }


            // The review span points at originPath when one is set, otherwise at the edited path,
            // and carries over the begin and end positions.
            val reviewSpan = if (!TextUtils.isEmpty(data.originPath)) {
                ReviewSpan(data.originPath!!, "", data.beginPos, data.endPos)
            } else {
                ReviewSpan(data.path, "", data.beginPos, data.endPos)
            }

            val businessEntity = BusinessEntity(config.from)
            val mediaData = MediaData(mediaInfo, reviewSpan, businessEntity)
            AppLogger.d(TAG, "onEditFinish path = ${data.path},type = ${data.type} ,originPath = ${data.originPath}, editText =${data.editText}")
            delegate.prepareRecord(mediaData, config)
        }

        // Does the same measuring and parameter building as addDecorate, with three differences.
        // The video is probed with FFmpegBaseDecoder, enter_from is merged into the report info,
        // and the result goes to delegate.prepareSession with a new empty RecordSession.
        override fun removeDecorate(data: FaceuPublisherData) {
            val width: Int
            val height: Int
            val duration: Int
            if (data.type == 0) {
                //如果是图片

                val opt = BitmapFactory.Options()
                opt.inJustDecodeBounds = true
                BitmapFactory.decodeFile(data.path, opt)

                width = opt.outWidth
                height = opt.outHeight
                duration = 0
            } else {
                //如果是视频
                val path = data.path
                val file = File(path)
                if (!file.exists()) {
                    width = 0
                    height = 0
                    duration = 0
                } else {
                    var result = 0
                    var widthVideo = 0
                    var heightVideo = 0
                    var durationVideo = 0
                    try {
                        // Construction, init and the size reads share the outer try, so a failure
                        // there leaves any value not yet read at 0.
                        var decoder = FFmpegBaseDecoder(path, 500000, 15000000)
                        decoder.init()
                        widthVideo = decoder.width
                        heightVideo = decoder.height

                        // Rotation and duration failures are caught separately, so the size
                        // already read survives while the duration becomes 0.
                        try {
                            result = decoder.rotation
                            if (result == 270 || result == 90) {
                                val temp = widthVideo
                                widthVideo = heightVideo
                                heightVideo = temp
                            }
                            // The decoder duration is divided by 1000 and truncated, e.g.
                            // 12,345,678 becomes 12345.
                            durationVideo = (decoder.duration / 1000).toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            durationVideo = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        durationVideo = 0
                    }

                    width = widthVideo
                    height = heightVideo
                    duration = durationVideo


                }

            }

            var mediaInfo = MediaInfo(
                    if (data.type == 0) MediaDataType.PICTURE_DATA else MediaDataType.VIDEO_DATA,
                    width, height, data.path,
                    MediaDataSource.SOURCE_CAMERA)

            mediaInfo.videoDuration = duration
            mediaInfo.videoCoverPath = data.coverPath

            //构造编辑后平台回调参数
            var map = EditorParams.getReportParams()
            val reportInfo = FaceuPublishReportService.instance.getExtraData()
            // enter_from is added only when data has a parent activity. Otherwise the report info
            // passes through unchanged.
            val sharePublishExtraArgs = appendEnterFrom(data, reportInfo)
            AppLogger.d(TAG, "sharePublishExtraArgs = $sharePublishExtraArgs")
            map.put("report_info", sharePublishExtraArgs)
            if (!TextUtils.isEmpty(data.editText)) {
                val jsonArray = JSONArray()
                jsonArray.put(data.editText)
                map.put("faceu_texts", jsonArray.toString())
            }
            mediaInfo.editThroughMap = map

            if (config.from == BusinessSource.MAIN_RECORD) {
                val removeWatermarkArgs = JSONObject().apply {
                    put("device", "android")
                    val watermarkId = WaterMarkManager.selectedId
                    put("watermark_id", watermarkId)
                    if (watermarkId == 103) {
                        put("watermark_time", SimpleDateFormat("MM月dd日", Locale.CHINA).format(Date(System.currentTimeMillis())))
                    }
                    if (watermarkId == 200) {
                        put("location", WaterMarkManager.selectedWatermarkPath)
                    }
                    put("watermark_positions", JSONArray().apply {
                        val ratio = 90f / DimenUtils.getScaleRatio(ViewUtils.getScreenWidth())
                        put(0, 0f)
                        put(1, -1f)
                        put(2, ratio)
                        put(3, 0f)
                    })
                }
                map.put("xplus_remove_water_mark_args", removeWatermarkArgs.toString())
            }

            val reviewSpan = if (!TextUtils.isEmpty(data.originPath)) {
                ReviewSpan(data.originPath!!, "", data.beginPos, data.endPos)
            } else {
                ReviewSpan(data.path, "", data.beginPos, data.endPos)
            }

            val businessEntity = BusinessEntity(config.from)
            val mediaData = MediaData(mediaInfo, reviewSpan, businessEntity)
            AppLogger.d(TAG, "onEditFinish path = ${data.path},type = ${data.type} ,originPath = ${data.originPath}, editText =${data.editText}")
            delegate.prepareSession(mediaData, object : RecordSession() {}, config)
            // Only IM_RECORD releases the shared FaceuPublish instance after handing over the
            // session. Other sources keep it.
            if (config.from == BusinessSource.IM_RECORD) {
                FaceuPublish.instance.release()
            }
        }


        // Undo and redo map to the delegate's record start and stop calls respectively.
        override fun onUndo() {
            delegate.onRecordStart()
        }

        override fun onRedo() {
            delegate.onRecordStop()
        }

        // The tab index is passed as both of the first two viewport arguments, with 0 as the
        // third.
        override fun setTab(index: Int) {
            delegate.updateViewport(index, index, 0)
        }

        // Only MAIN_RECORD ties preview mirroring to panel visibility. Other sources ignore this
        // call.
        override fun setPanelShown(isShown: Boolean) {
            if (config.from == BusinessSource.MAIN_RECORD) {
                delegate.setPreviewMirrored(isShown)
            }
        }
    }

    private var pendingScene = -1


    /**
     * Returns the camera fragment as the lifecycle owner, creating and wiring it on the first call
     * only; later calls return the same instance. IM_RECORD and HEAD_RECORD get it from
     * FaceuPublish.createPublisher with ffmpeg enabled and their own scene value. Other sources
     * construct it directly. ucid comes from the bundle's conversation_id and may be null.
     */
    override fun getLifecycle(): LifecycleOwner {
        val bundle = config.passthroughData

        val ucid = bundle?.getString("conversation_id")
        if (!isInit) {
            when (config.from) {
                BusinessSource.IM_RECORD -> {
                    imRecordHidden = false
                    multiCameraFragment = FaceuPublish.instance.createPublisher(2, ucid, publisherListener) as MultiCameraFragment
                    multiCameraFragment.setFfmpegEnabled(true)
                    multiCameraFragment.setFromScene(2)
                    // Each branch reports entry using the enter_from read from the bundle. Only
                    // HEAD_RECORD forces the share-panel flag to true.
                    reportEnterFrom(false, getEnterFrom(bundle))
                    FaceuPublishReportService.instance.setOpenAction("im_publisher")
                }
                BusinessSource.HEAD_RECORD -> {
                    FaceuPublishReportService.instance.setOpenAction("create_avatar")
                    multiCameraFragment = FaceuPublish.instance.createPublisher(1, ucid, publisherListener) as MultiCameraFragment
                    multiCameraFragment.setFfmpegEnabled(true)
                    multiCameraFragment.setFromScene(3)
                    reportEnterFrom(true, getEnterFrom(bundle))
                }
                BusinessSource.MAIN_RECORD -> {
                    multiCameraFragment = MultiCameraFragment()
                    reportEnterFrom(false, getEnterFrom(bundle))
                    FaceuPublishReportService.instance.setOpenAction("publisher")
                }
                else -> {
                    multiCameraFragment = MultiCameraFragment()
                    reportEnterFrom(false, getEnterFrom(bundle))
                    FaceuPublishReportService.instance.setOpenAction("publisher")
                }
            }

            // The editor callback is set for every source, including the ones whose publisher
            // already received it at creation.
            multiCameraFragment.setEditorCallback(publisherListener)
            multiCameraFragment.addVisibilityListener(this)


            FaceuPublish.instance.setExtraParams(HashMap())

            // Set only after the fragment and its listeners exist, so handlers that check it never
            // read an unassigned fragment.
            isInit = true

            FaceuPublishReportService.instance.setPostType("new")
        }
        return multiCameraFragment
    }

    /**
     * Holds the system UI flags captured just before immersive mode was applied. onPause2 and the
     * IM hide path write them back.
     */
    private var savedSystemUiVisibility = 0

    /**
     * Writes back the saved flags and calls onDecorateResume on the fragment. Does nothing before
     * getLifecycle has run.
     */
    override fun onPause2() {
        if (!isInit) {
            return
        }
        // If onResume2 found no activity, nothing was saved yet, so restoring now would write a
        // stale value; an IM_RECORD show has saved them, though. The flag is cleared either way.
        if (!pendingUiRestore || (config.from == BusinessSource.IM_RECORD && imRecordHidden)) {
            multiCameraFragment.activity?.window?.decorView?.apply {
                systemUiVisibility = savedSystemUiVisibility
            }
        }
        pendingUiRestore = false
        multiCameraFragment.onDecorateResume()
        AppLogger.e("lol", "onRecordDismiss")
    }

    /**
     * Saves the current system UI flags while switching the window to immersive mode, then calls
     * onDecoratePause. If the fragment has no activity yet, it only sets pendingUiRestore, so the
     * next shown event does the save instead.
     */
    override fun onResume2() {
        if (!isInit) {
            return
        }
        val recordActivity = multiCameraFragment.activity
        if (recordActivity == null) {
            pendingUiRestore = true
        } else {
            savedSystemUiVisibility = applyImmersiveMode(recordActivity)
        }
        multiCameraFragment.onDecoratePause()
        AppLogger.e("lol", "onRecordShow")
    }

    /**
     * For non-IM sources, a shown event re-applies immersive mode. If onResume2 had deferred the
     * save, the flags returned here become the ones to restore and the flag is cleared. Hidden
     * events change nothing here for those sources. IM_RECORD is handled in updateImRecordUi.
     */
    override fun onVisibilityChanged(isShown: Boolean) {
        if (isShown && config.from != BusinessSource.IM_RECORD) {
            multiCameraFragment.activity?.let { recordActivity ->
                val current = applyImmersiveMode(recordActivity)
                if (pendingUiRestore) {
                    savedSystemUiVisibility = current
                    pendingUiRestore = false
                }
            }
        }
        updateImRecordUi(isShown)
    }

    /**
     * Handles show and hide for IM_RECORD only. The first show after setup saves and applies the
     * immersive flags and marks them for restore. A hide restores the saved flags when marked and
     * always clears the mark.
     */
    private fun updateImRecordUi(isShown: Boolean) {
        if (config.from != BusinessSource.IM_RECORD) {
            return
        }
        if (isShown) {
            if (!isInit || imRecordHidden) {
                return
            }
            multiCameraFragment.activity?.let { recordActivity ->
                pendingUiRestore = true
                savedSystemUiVisibility = applyImmersiveMode(recordActivity)
            }
            // Set even when no activity was available, so later shows do not try again.
            imRecordHidden = true
        } else {
            if (!isInit) {
                return
            }
            if (pendingUiRestore) {
                multiCameraFragment.activity?.window?.decorView?.apply {
                    systemUiVisibility = savedSystemUiVisibility
                }
            }
            pendingUiRestore = false
        }
    }

    /**
     * Applies the full-screen layout flags to the window and returns the previous system UI visibility.
     */
    private fun applyImmersiveMode(activity: Activity): Int {
        // On notched devices, content is laid out full screen and stable but FULLSCREEN itself is
        // cleared; elsewhere all three flags are added. Infix and/or bind left to right, so the
        // notch case is ((old and not FULLSCREEN) or LAYOUT_FULLSCREEN) or LAYOUT_STABLE.
        return activity.window.decorView.let { decorView ->
            val previousVisibility = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (NotchUtil.hasNotch(decorView.context)) {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv() or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
            previousVisibility
        }
    }

    /**
     * Key events reach the fragment only once it exists and is attached. Otherwise false is
     * returned, so the event counts as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInit) {
            if (multiCameraFragment.isAdded) {
                return multiCameraFragment.onKeyDown(keyCode, event)
            }
        }
        return false
    }

    /**
     * Uses the same guard as onKeyDown.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInit) {
            if (multiCameraFragment.isAdded) {
                return multiCameraFragment.onKeyUp(keyCode, event)
            }
        }
        return false
    }

    /**
     * When data has a parent activity, preparedReportInfo is parsed as JSON and its enter_from is
     * set from DecoratePageReportUtils, overwriting any existing value. Otherwise the input is
     * returned unchanged, including null.
     */
    private fun appendEnterFrom(data: FaceuPublisherData, preparedReportInfo: String?): String? {
        return data.parentActivity?.let {
            val jsonReportInfo = JSONObject(preparedReportInfo)
            jsonReportInfo.put("enter_from", DecoratePageReportUtils.getEnterFrom())
            jsonReportInfo.toString()
        } ?: preparedReportInfo
    }

    /**
     * Reads enter_from from the bundle's report_info JSON. If parsing throws, the fallback object
     * supplies publisher_tab. Valid JSON without enter_from gives an empty string.
     */
    private fun getEnterFrom(bundle: Bundle?): String {
        val recordReportInfo = bundle?.getString("report_info")
        val recordReportInfoJson = try {
            JSONObject(recordReportInfo)
        } catch (t: Exception) {
            JSONObject("{\"enter_from\":\"publisher_tab\"}")
        }
        return recordReportInfoJson.optString("enter_from")
    }

    /**
     * The share-panel flag is true when the caller asks for it, or when the stored config int
     * under key 20001, which defaults to 1, equals 1. With nothing stored, the flag is therefore
     * always true.
     */
    private fun reportEnterFrom(showCameraSharePanel: Boolean, enterFrom: String) {
        FaceuPublishReportService.instance.reportEnterPublisher(showCameraSharePanel || (1 == KVSysConfigStorage.getInstance().getInt(20001, 1)), enterFrom)
    }
}
