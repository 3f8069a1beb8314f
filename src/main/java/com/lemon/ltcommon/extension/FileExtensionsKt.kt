/*
 * String-path file helpers: deletion through FileUtils, and File creation that makes either the
 * parent directories or the path itself as directories.
 */
package com.lemon.ltcommon.extension

import com.lm.components.utils.FileUtils
import java.io.File

fun String.deleteFile() {
    FileUtils.safeDeleteFile(this)
}

fun String.fileWithParentDirs(): File {
    val file = File(this)
    file.parentFile.mkdirs()

    return file
}

fun String.fileWithDirs(): File {
    val file = File(this)
    file.mkdirs()

    return file
}
