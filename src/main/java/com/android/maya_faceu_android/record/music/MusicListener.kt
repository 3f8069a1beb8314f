package com.android.maya_faceu_android.record.music

interface MusicListener {

    fun notifyEvent(id: String, event: Int, error: MusicErrorCallback)

    fun notifyUpdate(id: String, event: MusicEventCallback)

    /**
     * Both callback types declare no members, so any implementation can be passed.
     */
    interface MusicEventCallback

    interface MusicErrorCallback

    companion object DEFAULT_HOLDER
}
