/*
 * Converts dp values to pixels through DisplayUtil.helper.dpToPx, which returns an Int; the
 * generic variant converts that Int back to the receiver's numeric type.
 */
package com.lemon.ltcommon.extension

import com.lemon.ltcommon.util.DisplayUtil

fun <T: Number> T.roundToPixelInt(): T = DisplayUtil.helper.dpToPx(this.toFloat()).let { px ->
    when (this) {
        is Float -> px.toFloat()
        is Double -> px.toDouble()
        is Long -> px.toLong()
        is Short -> px.toShort()
        is Byte -> px.toByte()
        else -> px
    }
} as T // force unchecked cast

@JvmName("roundToPixelIntOf")
fun roundToPixelInt(value: Number): Int = DisplayUtil.helper.dpToPx(value.toFloat())

/**
 * Even as a Float this is whole-valued, since dpToPx already yields an Int.
 */
val Number.dp: Float
    get() = DisplayUtil.helper.dpToPx(this.toFloat()).toFloat()

fun Number.dpToPx(): Int = DisplayUtil.helper.dpToPx(this.toFloat())
