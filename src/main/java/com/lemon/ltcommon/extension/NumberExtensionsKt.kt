package com.lemon.ltcommon.extension

import com.lemon.ltcommon.util.DisplayUtil

/**
 * Any Number is widened to Float before conversion to pixels.
 */
fun <T: Number> T.roundToPixelInt() = DisplayUtil.helper.dpToPx(this.toFloat()) as T // force unchecked cast

@JvmName("roundToPixelIntOf")
fun roundToPixelInt(value: Number): Int = DisplayUtil.helper.dpToPx(value.toFloat())

val Number.dp: Float
    get() = DisplayUtil.helper.dpToPx(this.toFloat()).toFloat()

fun Number.dpToPx(): Int = DisplayUtil.helper.dpToPx(this.toFloat())
