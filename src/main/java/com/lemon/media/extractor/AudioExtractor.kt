/*
 * Decodes a file's first audio track by handing that track to BaseExtractor with no output
 * surface, so decoded data reaches consumeNextFrame's block.
 */
package com.lemon.media.extractor

import android.media.MediaExtractor
import android.media.MediaFormat
import com.lemon.media.base.extension.findFirstAudioTrack

/**
 * 音频提取器.
 *
 */
class AudioExtractor(
    inputPath: String,
    callback: (Exception?) -> Unit
) : BaseExtractor(
    inputPath = inputPath,
    outputSurface = null,
    callback = callback
) {
    override fun findTrack(extractor: MediaExtractor): IndexedValue<MediaFormat> =
        extractor.findFirstAudioTrack()
}
