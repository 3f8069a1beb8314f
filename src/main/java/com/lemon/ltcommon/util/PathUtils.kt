/*
 * Extracts the file name after the last '/': "a/b/c.txt" gives "c.txt", and a path without a slash
 * returns unchanged.
 */
package com.lemon.ltcommon.util

object PathUtils {

    private const val TAG = "PathUtils"

    private var separator = '/'

    fun getFileName(filePath: String): String {
        var path = filePath
        val i = path.lastIndexOf(separator)
        if (i >= 0) {
            path = path.substring(i + 1, path.length)
        }
        return path
    }
}
