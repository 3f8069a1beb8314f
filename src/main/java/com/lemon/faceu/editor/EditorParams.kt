package com.lemon.faceu.editor

/**
 * The report parameters handed through the editor to the record host with the edited media.
 */
object EditorParams {

    /** A new map for each hand-off; the caller adds report_info, texts and watermark args. */
    fun getReportParams(): MutableMap<String, String> = HashMap()
}
