/*
 * Keeps the state of one publish session in a single shared instance and turns it into report
 * arguments. reportEnterPublisher stores the entry source and sends enter_publisher.
 * reportUploadStart marks the session as having produced content. reportClosePublisher sends
 * close_publisher with that mark as is_finish and then clears the session. The remaining methods
 * copy openAction, postType and the file type into a JSONObject the caller supplies. The fields
 * are plain vars with no locking.
 */
package com.lemon.faceu.plugin.camera.datareport

import android.text.TextUtils
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.sdk.utils.Logger2
import org.json.JSONObject

class FaceuPublishReportService {

    /**
     * 上传埋点参数
     * */
    private var postType: String? = "upload"
    /**
     * This value is written as "enter_from" in upload and post arguments. It is separate from
     * enterFrom, which holds the publisher's entry source for the enter and close events.
     */
    private var openAction: String? = "im_publisher"
    private var enterFrom: String? = null
    /**
     * reportUploadStart sets this to true, reportClosePublisher reads it as is_finish, and reset
     * clears it.
     */
    private var cameraSessionProduction = false
    private var extraData: String? = null

    companion object {
        @JvmStatic
        val instance: FaceuPublishReportService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FaceuPublishReportService() }
    }

    /**
     * Clears only the flag and enterFrom. postType, openAction and extraData survive into the next
     * session.
     */
    private fun reset() {
        setCameraSessionProduction(false)
        enterFrom = ""
    }

    public fun setOpenAction(openAction: String?) {
        Logger2.d("FaceuPublishReportService", "open action = $openAction")
        this.openAction = openAction
    }

    public fun getOpenAction(): String? {
        Logger2.d("FaceuPublishReportService", "open action = $openAction")
        return openAction
    }

    public fun setPostType(postType: String?) {
        Logger2.d("FaceuPublishReportService", "postType = $postType")
        this.postType = postType
    }

    public fun getPostType(): String? {
        Logger2.d("FaceuPublishReportService", "postType = $postType")
        return postType
    }


    public fun getCameraSessionProduction(): Boolean {
        Logger2.d("FaceuPublishReportService", "get mCameraSessionProductionValue value = $cameraSessionProduction")
        return cameraSessionProduction
    }

    public fun setCameraSessionProduction(cameraSessionProduction: Boolean) {
        Logger2.d("FaceuPublishReportService", "mCameraSessionProductionValue value = $cameraSessionProduction")
        this.cameraSessionProduction = cameraSessionProduction
    }

    public fun reportEnterPublisher(isFrontCamera: Boolean, enterFrom: String?) {
        // Kept so the matching close event reports the same entry source.
        this.enterFrom = enterFrom
        val arguments = JSONObject()
        arguments.put("camera", if (isFrontCamera) "front" else "back")
        arguments.put("enter_from", enterFrom)
        ReportManager.getInstance().reportEvent("enter_publisher", arguments)
    }

    public fun reportClosePublisher(isFrontCamera: Boolean) {
        val arguments: JSONObject = JSONObject()
        // If an upload started since the last reset, is_finish is "1"; otherwise it is "0". The
        // value is sent as a string.
        val isFinish = if (getCameraSessionProduction()) 1 else 0
        arguments.put("camera", if (isFrontCamera) "front" else "back")
        arguments.put("enter_from", enterFrom)
        arguments.put("is_finish", isFinish.toString())

        ReportManager.getInstance().reportEvent("close_publisher", arguments)
        // Runs after reportEvent, so the event still carries this session's enterFrom and flag.
        reset()
    }

    public fun addEnterFrom(arguments: JSONObject) {
        arguments.put("enter_from", getOpenAction())
    }

    /**
     * Writes into the caller's arguments and sends no event itself.
     */
    public fun reportUploadStart(fileType: String, arguments: JSONObject) {
        arguments.put("enter_from", getOpenAction())
        arguments.put("file_type", fileType)

        instance
        setCameraSessionProduction(true)
    }

    public fun addPostParams(fileType: String, arguments: JSONObject) {
        arguments.put("enter_from", getOpenAction())
        arguments.put("post_type", getPostType())
        arguments.put("file_type", fileType)
    }

    public fun buildPublishArgs(arguments: JSONObject, fileType: String, withTips: String): JSONObject {
        // The string round-trip builds a separate object, so the caller's arguments stay
        // unchanged. The puts below overwrite any keys with the same names.
        val publishArgs = JSONObject(arguments.toString())
        publishArgs.put("enter_from", getOpenAction())
        publishArgs.put("file_type", fileType)
        publishArgs.put("with_tips", withTips)
        publishArgs.put("post_type", getPostType())
        return publishArgs
    }

    public fun addPostArgs(arguments: JSONObject, fileType: String) {
        arguments.put("enter_from", getOpenAction())
        arguments.put("post_type", getPostType())
        arguments.put("file_type", fileType)
    }

    public fun setExtraData(extraData: String?) {
        this.extraData = extraData
    }

    public fun getExtraData(): String? {
        // Returns "" for both null and empty, so callers never receive null.
        return if (TextUtils.isEmpty(extraData)) "" else extraData
    }

}
