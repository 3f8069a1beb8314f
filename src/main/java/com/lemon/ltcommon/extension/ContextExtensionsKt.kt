/*
 * Inflates a layout resource with this context's LayoutInflater, letting callers pick the root and
 * whether to attach.
 */
package com.lemon.ltcommon.extension

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

fun Context.inflateView(layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean) = LayoutInflater.from(this).inflate(layoutRes, root, attachToRoot)
