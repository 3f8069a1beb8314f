/*
 * Full-screen activity that hosts the gallery. It reads the pending PickerRequest from
 * GalleryLauncher, builds a non-embedded presenter, loads it and shows its view. Resume, pause and
 * key presses reach the presenter only after that setup has finished.
 */
package com.lemon.faceu.gallery

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager

class GalleryActivity : android.support.v7.app.AppCompatActivity() {

    /**
     * Guards every use of the lateinit presenter, and stays false when onCreate exits early.
     */
    private var isInit = false
    private lateinit var galleryPresenter: GalleryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = GalleryLauncher.request
        // No request was stored through GalleryLauncher.start, so there is nothing to show.
        if (request == null) {
            finish()
            return
        }
        setFullScreen(this)

        galleryPresenter = GalleryLauncher.createPresenter(false, this, request)

        galleryPresenter.load()
        setContentView(galleryPresenter.getView())
        isInit = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A true result consumes the key; otherwise the default handling applies.
        if (isInit && galleryPresenter.handleKeyDown(keyCode)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if(!isInit) return
        galleryPresenter.setResumed(true)
    }

    override fun onPause() {
        super.onPause()
        if(!isInit) return
        galleryPresenter.setResumed(false)
    }

    //全屏设置
    private fun setFullScreen(activity: Activity) {
        activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
