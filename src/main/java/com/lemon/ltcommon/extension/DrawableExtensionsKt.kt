/*
 * Tints a drawable. On Lollipop and above it tints and returns the same object; below that it
 * returns a DrawableCompat wrapper, so callers must use the returned drawable.
 */
@file:JvmName("DrawableExtensionsKt")

package com.lemon.ltcommon.extension

import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.graphics.drawable.DrawableCompat

fun Drawable.tint(@ColorInt tintColor: Int): Drawable {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.also {
            it.setTint(tintColor)
        }
    } else {
        DrawableCompat.wrap(this).also {
            DrawableCompat.setTint(it, tintColor)
        }
    }
}
