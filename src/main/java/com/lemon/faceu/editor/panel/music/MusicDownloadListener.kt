/*
 * Receives the outcome of preparing a track's local file.
 */
package com.lemon.faceu.editor.panel.music

interface MusicDownloadListener {
    fun onDownloadSuccess(filePath: String)

    fun onDownloadFailed()
}
