package com.android.maya_faceu_android.record.record

/**
 * 创建 record 的 presenter, host
 */
interface RecordPresenterFactory {
    /**
     * Returns the host that the caller drives for key events, lifecycle and resume/pause.
     */
    fun create(recordContract: RecordContract, recordConfig: RecordConfig): RecordHost
}
