package com.lemon.faceu.common.utlis

import android.view.View

/** Kotlin form of AccessibilityUtil.setContentDescription. */
fun View.applyAccessibility(description: String) = AccessibilityUtil.setContentDescription(this, description)
