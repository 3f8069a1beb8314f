package com.lemon.ltcommon.extension

import com.lemon.ltcommon.util.DisplayUtil

/**
 * Any Number is widened to Float before conversion to pixels.
 */
fun <T: Number> T.roundToPixelInt() = DisplayUtil.helper.dpToPx(this.toFloat()) as T // force unchecked cast
