/*
 * Notified by ImitationRecorder when its muxer release does not succeed.
 */
package com.lemon.faceu.followingshot.recorder

interface RecordCallback {
    /**
     *  Description : 停止回调
     */
    fun onRecordStopped()
}
