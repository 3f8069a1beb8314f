/*
 * Declares what a recording host exposes: key-event forwarding, a lifecycle owner, and
 * onResume2/onPause2 hooks, none with default bodies.
 */
package com.android.maya_faceu_android.record.record

import android.arch.lifecycle.LifecycleOwner
import android.view.KeyEvent

interface RecordHost {
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    fun getLifecycle(): LifecycleOwner

    fun onResume2()

    fun onPause2()

    companion object DEFAULT_HOST
}
