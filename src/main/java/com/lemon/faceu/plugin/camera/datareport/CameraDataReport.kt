package com.lemon.faceu.plugin.camera.datareport

import org.json.JSONObject

/**
 * Report parameters of the decorate pages. The state (open action, post type, session flag, the
 * stored post parameters) is the one FaceuPublishReportService keeps, so the publisher reports and
 * these read and write the same values; the callers send the events through ReportManager.
 */
object CameraDataReport {

    @JvmField
    val instance: CameraDataReport = this

    private val service: FaceuPublishReportService
        get() = FaceuPublishReportService.instance

    @JvmStatic
    fun getInstance(): CameraDataReport = this

    /** Adds enter_from, post_type and file_type to the enter_edit_page parameters. */
    fun reportEnterEdit(arguments: JSONObject, fileType: String) {
        service.addPostArgs(arguments, fileType)
    }

    /** A saved picture counts as produced in this camera session (close_publisher is_finish). */
    fun reportPictureSave(arguments: JSONObject) {
        service.reportUploadStart("pic", arguments)
    }

    fun saveMomentPostJson(arguments: JSONObject, fileType: String, withTips: String): JSONObject =
        service.buildPublishArgs(arguments, fileType, withTips)

    fun setMomentPostJson(postJson: String?) {
        service.setExtraData(postJson)
    }

    fun reportMomentEnter(fileType: String, arguments: JSONObject) {
        service.addPostParams(fileType, arguments)
    }

    fun addParam(arguments: JSONObject, fileType: String, withTips: String): JSONObject =
        saveMomentPostJson(arguments, fileType, withTips)

    fun appendParams(fileType: String, arguments: JSONObject) {
        reportMomentEnter(fileType, arguments)
    }

    fun report(postJson: String?) {
        setMomentPostJson(postJson)
    }
}
