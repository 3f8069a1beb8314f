package com.lemon.media.base.extension

import android.media.MediaExtractor
import android.media.MediaFormat
import com.lemon.media.MediaCore
import kotlin.collections.IndexedValue

fun MediaExtractor.setDataSourceEx(inputPath: String) {
    if (inputPath.startsWith("asset://")) {
        MediaCore.context.assets.openFd(inputPath.substring("asset://".length)).use {
            // A negative declared length means the asset's length is unknown, so the whole
            // descriptor is used; the use block closes it afterwards.
            if (it.declaredLength < 0) {
                setDataSource(it.fileDescriptor)
            } else {
                setDataSource(it.fileDescriptor, it.startOffset, it.declaredLength)
            }
        }
    } else {
        setDataSource(inputPath)
    }
}


/**
 * Returns the first track whose MIME contains video/, with its track index, or throws
 * IllegalStateException.
 */
fun MediaExtractor.findFirstVideoTrack(): IndexedValue<MediaFormat> =
    (0 until trackCount).map { i -> getTrackFormat(i) }.withIndex().firstOrNull {
        it.value.getString(MediaFormat.KEY_MIME).contains("video/")
    } ?: error("media does not contain video track")

fun MediaExtractor.findFirstAudioTrack(): IndexedValue<MediaFormat> {
    return (0 until trackCount).map { i -> getTrackFormat(i) }.withIndex().firstOrNull {
        it.value.getString(MediaFormat.KEY_MIME).contains("audio/")
    } ?: error("media does not contain audio track")
}
