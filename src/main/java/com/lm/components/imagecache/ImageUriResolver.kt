/*
 * Converts the string forms that the image loader accepts into Fresco URIs, and returns an empty
 * Uri for empty input.
 */
package com.lm.components.imagecache

import android.net.Uri
import android.text.TextUtils
import com.facebook.common.util.UriUtil
import java.io.File

object ImageUriResolver {

    private fun fileToUri(file: File?): Uri =
            file?.let { UriUtil.getUriForFile(it) } ?: emptyUri()

    private fun pathToUri(path: String): Uri =
            if (TextUtils.isEmpty(path)) emptyUri() else fileToUri(File(path))

    private fun resourceIdToUri(resId: Int): Uri =
            Uri.parse("res://fresco/$resId")

    private fun urlToUri(url: String): Uri = Uri.parse(url)

    fun parseUri(uriString: String): Uri {
        var imgUri: String = uriString
        return when {
            TextUtils.isEmpty(imgUri) -> emptyUri()
            imgUri.startsWith("http://") || imgUri.startsWith("https://") -> urlToUri(imgUri)
            imgUri.startsWith("content://") -> Uri.parse(imgUri)
            imgUri.startsWith("asset://") -> Uri.parse(imgUri.replace("asset://", "asset://fresco/"))
            imgUri.startsWith("assets://") -> Uri.parse(imgUri.replace("assets://", "asset://fresco/"))
            else -> pathToUri(imgUri)
        }
    }

    fun getResourceUri(resId: Int): Uri = resourceIdToUri(resId)

    private fun emptyUri(): Uri = Uri.parse("")
}
