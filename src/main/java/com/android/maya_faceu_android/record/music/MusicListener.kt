package com.android.maya_faceu_android.record.music

import android.view.View

interface MusicListener {

    fun notifyEvent(id: String, event: Int, error: MusicErrorCallback)

    fun notifyUpdate(id: String, event: MusicEventCallback)

    /**
     * Answers notifyUpdate: the recommended music list, or its failure, and clicks on its items.
     */
    interface MusicEventCallback {
        fun onRecommendMusicFail()

        fun onRecommendMusicSucc(musicItemList: MutableList<Music>?)

        fun onItemClick(v: View?, i: Int)
    }

    /**
     * Declares no members, so any implementation can be passed.
     */
    interface MusicErrorCallback

    companion object DEFAULT_HOLDER
}
