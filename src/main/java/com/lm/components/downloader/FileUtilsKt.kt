/*
 * String-path helpers that create missing parent directories, then copy a file over any existing
 * target or open a buffered output stream.
 */
package com.lm.components.downloader

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

internal fun String.toFileCreatingParents(): File {
    val file = File(this)
    file.parentFile?.mkdirs()
    return file
}

internal fun String.copyFileTo(dst: String) {
    File(this).copyTo(dst.toFileCreatingParents(), overwrite = true)
}

internal fun String.openBufferedOutput(bufferSize: Int): OutputStream {
    val file = File(this)
    if (!file.exists()) {
        file.parentFile?.mkdirs()
        file.createNewFile()
    }
    // outputStream() returns a FileOutputStream, so it gets wrapped with the given buffer size.
    // Opening it truncates any existing contents.
    return file.outputStream().let { if (it is BufferedOutputStream) it else BufferedOutputStream(it, bufferSize) }
}
