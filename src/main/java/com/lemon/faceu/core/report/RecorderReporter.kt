/*
 * Sends an event when video encoding fails while recording. The event carries the frame size, the
 * failing step, the exception class and message, and the device's OS version, manufacturer and
 * model. The JSON is logged before it goes to ReportManager for two stats platforms.
 */
package com.lemon.faceu.core.report

import android.os.Build
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.sdk.utils.Logger2
import org.json.JSONException
import org.json.JSONObject

/**
 * 拍摄过程中打点信息
 */
object RecorderReporter {
    fun reportCodecEncodeFailed(
            width: Int, height: Int, crashFunc: String?,
            throwClass: String?, throwMessage: String?
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("width", width)
            jsonObject.put("height", height)
            // Null strings become empty strings so that every key is present.
            jsonObject.put("crash_step", crashFunc ?: "")
            jsonObject.put("sysVer", Build.VERSION.RELEASE)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("throw_class", throwClass ?: "")
            jsonObject.put("throw_message", throwMessage ?: "")
            Logger2.i(
                    "RecorderReportManager",
                    "report codec_encode_failed, content = $jsonObject"
            )
            ReportManager.getInstance().reportEvent(
                    "codec_encode_failed", jsonObject,
                    StatsPltf.TOUTIAO, StatsPltf.UM
            )
        } catch (e: JSONException) {
            // put() can throw JSONException, and in that case nothing is reported and only the
            // error is logged.
            Logger2.e("RecorderReportManager", "reportMediaCodecEncodeFailed: ", e)
        }

    }
}
