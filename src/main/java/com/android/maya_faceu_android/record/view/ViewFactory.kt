/*
 * Contract for building a View from a camera ratio, an entrance tag and a lifecycle owner, and for
 * toggling an Activity's visibility.
 */
package com.android.maya_faceu_android.record.view

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.view.View

/**
 * 提供View的工厂
 */
interface ViewFactory {

    fun createView(context: Context, cameraRatio: Float, entranceTag: String?, lifecycle: LifecycleOwner): View
    fun setActivityVisible(activity: Activity,visible:Boolean)

    /**
     * The empty companion object lets extension members be called as ViewFactory.name.
     */
    companion object
}
