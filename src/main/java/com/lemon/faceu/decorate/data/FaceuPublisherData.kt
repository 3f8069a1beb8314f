/*
 * Holds one item to publish: path and type are fixed after creation, while cover, bitmap, origin
 * path, begin/end positions, edit text and gallery activity can be reassigned. @JvmOverloads lets
 * Java callers omit trailing arguments.
 */
package com.lemon.faceu.decorate.data

import android.app.Activity
import android.graphics.Bitmap

data class FaceuPublisherData @JvmOverloads constructor(val path: String,
                       val type : Int,
                       var coverPath : String? = "",
                       var bitmap: Bitmap? = null,
                       var originPath : String? = "",
                       var beginPos : Int? = 0,
                       var endPos : Int? = 0,
                       var editText : String? = "",
                       val parentActivity : Activity? = null,
                       var galleryActivity : Activity? = null)
