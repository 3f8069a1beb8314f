/*
 * Turns the current camera frame into a saved JPEG: the frame comes from the CaptureHolder, is
 * cropped to a circle when the grid asks for it, is watermarked when a local watermark is
 * selected, and is then written to the save directory and scanned. On success a SnapshotTipsView
 * is shown and an event reported, and the listener hears true only when that view's animation
 * ends; on failure it hears false at once. Both paths end in closeWithResult, which clears
 * listener, holder and bitmap, so setListener and setHolder are needed again before the next save.
 */
package com.lemon.faceu.business.snapshot

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.common.util.StorageUtil
import com.lemon.faceu.common.utlis.WaterMarkManager
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.decorate.report.ReportHelper
import com.lemon.faceu.facade.R
import com.lemon.faceu.plugin.camera.datareport.CameraReportHelper
import com.lemon.faceu.plugin.camera.grid.GridCameraManager
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.extension.createObservable
import com.lm.components.thread.ThreadHelper
import com.lm.components.utils.BitmapComposeUtils
import com.lm.components.utils.StringUtils2
import com.lm.fucamera.display.CaptureHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.i
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class SnapshotHelper {
    interface SaveCallback {
        fun onSaveResult(success: Boolean)
    }

    private var listener: SaveCallback? = null
    private var holder: CaptureHolder? = null
    private var bitmap: Bitmap? = null
    /**
     * Capture gate starts true, is cleared by disableCapture, and is set again by enableCapture or
     * release.
     */
    private var ready = true

    fun setListener(lsn: SaveCallback) {
        listener = lsn
    }

    fun isFeatureEnabled(): Boolean {
        // Enabled only when the stored integer is exactly 1; a missing entry reads as 0, so the
        // feature is off by default.
        return KVSysConfigStorage.getInstance().getInt(20098, 0) == 1
    }

    fun setHolder(holder: CaptureHolder) {
        this.holder = holder
    }

    fun disableCapture() {
        ready = false
    }

    fun enableCapture() {
        ready = true
    }

    fun isCaptureEnabled(): Boolean {
        return ready
    }

    fun saveSnapshot(parent: ViewGroup, time: Long, ratio: Int, orientation: Int, isDarkTheme: Boolean) {
        createSaveObservable(time, ratio, orientation)
            .d(Schedulers.aVs())
            .c(AndroidSchedulers.mainThread())
            .a(
                { path ->
                    showTips(parent, path, isDarkTheme)
                    reportSaveEvent()
                },
                { error ->
                    Logger2.w(TAG, "trySaveSnapshot error:%s", error.message)
                    // Failure skips the tip view and reports false straight away, also resetting
                    // all held state.
                    closeWithResult(false)
                }
            )
    }

    private fun createSaveObservable(time: Long, ratio: Int, orientation: Int): i<String> {
        return createObservable {
            // The field is copied into a local val so it can be null-checked, and a missing holder
            // ends the save with an error before any drawing.
            val holder = holder
            if (holder == null) {
                onError(IllegalStateException("capture failed"))
                return@createObservable
            }
            drawOverlays(ratio)

            // drawOverlays fills the bitmap field from the holder, so the field is read only after
            // that call; a holder without a bitmap ends here with an error.
            val bitmap = bitmap
            if (bitmap == null) {
                onError(IllegalStateException("loadSnapshotBmp error"))
                return@createObservable
            }

            val saveDir = StorageUtil.getSaveDir(false)
            StringUtils2.mkdirs(saveDir)
            val path = "$saveDir/${StorageUtil.generateFileNameWithTime(time)}.jpg"
            if (BitmapUtils.saveToFile(bitmap, File(path), Bitmap.CompressFormat.JPEG)) {
                // Orientation is written and the file scanned only after the JPEG save succeeds.
                StringUtils2.writeOrientation(path, orientation)
                StorageUtil.scanFile(path)
                ar(path)
            } else {
                Logger2.e(TAG, "saveBmpToFile fail:%s", path)
                onError(IllegalStateException("saveBmpToFile error"))
            }
        }
    }

    private fun drawOverlays(ratio: Int) {
        bitmap = holder?.bitmap

        //是否需要切圆
        val gridStruct = GridCameraManager.getInstance().gridStruct
        // The crop uses half the bitmap width as radius with white fill; a non-circular grid
        // leaves the frame as captured.
        if (gridStruct != null && gridStruct.isCircular) {
            bitmap = BitmapComposeUtils.cropToCircle(
                    bitmap,
                    BitmapComposeUtils.GravityOffset(0, 0, 16),
                    bitmap!!.width / 2,
                    Color.WHITE,
                    true)
        }

        //是否需要画上水印
        val watermark = if (WaterMarkManager.isWatermarkOn()) {
            val struct = WaterMarkManager.getSelectedWatermark()
            // Only watermarks packaged as local resources are drawn; a selected non-local one
            // yields null and the image is saved without a watermark.
            if (struct.isLocalRes) {
                val context = FuCore.getCore().context
                BitmapFactory.decodeResource(context.resources, struct.markRes)
            } else {
                null
            }
        } else {
            null
        }
        if (watermark != null) {
            bitmap = BitmapUtils.addWatermark(bitmap!!, watermark, ratio)
        }
    }

    private fun showTips(parent: ViewGroup, path: String, isDarkTheme: Boolean) {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_snapshot_tips, parent, false) as SnapshotTipsView
        parent.addView(layout)
        layout.loadImage(path, isDarkTheme)
        // Success is reported only after the tip view finishes animating and removes itself, so
        // the listener waits until then.
        layout.setCallback { closeWithResult(true) }
        layout.show()
    }

    /**
     * The listener is notified before release nulls it; reversing the order would drop the result.
     */
    private fun closeWithResult(result: Boolean) {
        enableCapture()
        listener?.onSaveResult(result)
        release()
    }

    private fun reportSaveEvent() {
        // Runs on the named reportData handler; the selected watermark is set on ReportHelper
        // before the JSON is built.
        ThreadHelper.getNamedHandler("reportData").post {
            ReportHelper.setWatermark(WaterMarkManager.getSelectedWatermark())
            val info = ReportHelper.buildReportJson(1)
            fillReportParams(info)
            CameraReportHelper.getInstance().appendCommonParams(info)
            ReportManager.getInstance().reportEvent("picture_save_picture", info, StatsPltf.TOUTIAO)
        }
    }

    private fun fillReportParams(params: JSONObject): JSONObject {
        try {
            // After the beauty control has been clicked, remove_acne holds the stored
            // sys_enable_beauty_opt value as a string (e.g. "1", its default); otherwise it holds
            // "default".
            if (KVSysConfigStorage.getInstance().getInt("sys_beauty_be_clicked", 0) == 1) {
                params.put("remove_acne", KVSysConfigStorage.getInstance().getInt("sys_enable_beauty_opt", 1).toString())
            } else {
                params.put("remove_acne", "default")
            }
            params.put("save_enter_from", "no")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return params
    }

    private fun release() {
        listener = null
        holder = null
        bitmap = null
        ready = true
    }

    companion object {
        private const val TAG = "SnapshotHelper"
    }
}
