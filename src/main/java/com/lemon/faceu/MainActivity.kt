/*
 * Hosts the recording screen. On creation it reports the launch deeplink and asks a
 * RecordPresenterFactory from ServiceLocator for a RecordHost built for the main-record source
 * with the back camera. It then adds that host's lifecycle fragment to the container. Later
 * intents are reported again and handed to the same fragment. Key events go to the host first, and
 * resume and pause are forwarded to it after the superclass runs. All three fields are lateinit
 * and set only in onCreate, so every other override depends on onCreate having run first.
 */
package com.lemon.faceu

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import com.android.maya_faceu_android.record.RecordSession
import com.android.maya_faceu_android.record.model.BusinessSource
import com.android.maya_faceu_android.record.model.MediaData
import com.android.maya_faceu_android.record.record.FrontOrBackCamera
import com.android.maya_faceu_android.record.record.RecordConfig
import com.android.maya_faceu_android.record.record.RecordContract
import com.android.maya_faceu_android.record.record.RecordHost
import com.android.maya_faceu_android.record.record.RecordPresenterFactory
import com.lemon.faceu.uimodule.fragment.FuFragment
import my.maya.android.sdk.service_seek.ServiceLocator

class MainActivity : AppCompatActivity() {

    private lateinit var mMainActReportor: MainActivityReporter

    private lateinit var multiFragment: Fragment

    private lateinit var mEditor: RecordHost

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mMainActReportor = MainActivityReporter()
        // Passing true marks the cold-start path; onNewIntent calls the same reporter with false.
        mMainActReportor.reportDeeplink(this, intent, true)

        ServiceLocator.getService(RecordPresenterFactory::class.java).let {
            // prepareSession in RecordCallback has an empty body, so this screen takes no action
            // of its own when a session is prepared.
            mEditor = it.create(RecordCallback(), RecordConfig(BusinessSource.MAIN_RECORD, null, FrontOrBackCamera.BACK_CAMERA, 0.0f))
        }

        with(supportFragmentManager.beginTransaction()) {
            // The host's getLifecycle result is cast to Fragment, so the factory has to return a
            // host whose lifecycle object is a Fragment, or this cast throws.
            multiFragment = mEditor.getLifecycle() as Fragment
            add(R.id.fragment_container, multiFragment)
            commit()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            // A null intent skips reporting but is still passed to handleIntent below.
            mMainActReportor.reportDeeplink(this@MainActivity, this, false)
        }
        (multiFragment as FuFragment?)?.handleIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A true result means the host consumed the key, and the activity's default handling is
        // skipped.
        if (mEditor.onKeyDown(keyCode, event)) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (mEditor.onKeyUp(keyCode, event)) return true
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // This runs after the activity's own resume handling; onPause keeps the same order.
        mEditor.onResume2()
    }

    override fun onPause() {
        super.onPause()
        mEditor.onPause2()
    }

    private class RecordCallback: RecordContract{
        override fun prepareSession(
            data: MediaData,
            session: RecordSession?,
            config: RecordConfig
        ) {
        }
    }

}
