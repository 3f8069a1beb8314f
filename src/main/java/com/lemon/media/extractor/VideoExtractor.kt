/*
 * Decodes a file's first video track into the given Surface by passing both to BaseExtractor, so
 * frames go to that surface rather than to the consumeNextFrame block's data.
 */
package com.lemon.media.extractor

import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.lemon.media.base.extension.findFirstVideoTrack

/**
 * 视频解码器.
 *
 */
class VideoExtractor(
    inputPath: String,
    outputSurface: Surface,
    callback: (Exception?) -> Unit
) : BaseExtractor(
    inputPath = inputPath,
    outputSurface = outputSurface,
    callback = callback
) {
    override fun findTrack(extractor: MediaExtractor): IndexedValue<MediaFormat> =
        extractor.findFirstVideoTrack()
}
