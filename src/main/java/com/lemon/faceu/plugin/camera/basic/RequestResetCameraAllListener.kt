/*
 * On any event, restarts the camera of a CuteCameraFragment: releases it, recomputes
 * CameraConfig2.enabled from the device level via shouldUseHdPreview, then starts or initializes
 * it again.
 */
package com.lemon.faceu.plugin.camera.basic

import com.lemon.faceu.compatibility.SvrDeviceInfo
import com.lemon.faceu.plugin.camera.params.CameraConfig2
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import java.lang.ref.WeakReference

/*
* 重新开一下摄像头
* */
class RequestResetCameraAllListener(fragment: CuteCameraFragment) : EventListener {
    /**
     * Weak so the listener does not keep the fragment alive; once the fragment is collected,
     * events are ignored.
     */
    private var weakFragment: WeakReference<CuteCameraFragment>? = null
    private var TAG: String = "RequestResetCameraAllListener"

    init {
        weakFragment = WeakReference(fragment)
    }

    override fun onEvent(event: Event) {
        weakFragment!!.get()?.let { fragment ->
            fragment.releaseCameraOnStop()
            CameraConfig2.enabled =
                    CuteCameraFragment.shouldUseHdPreview(SvrDeviceInfo.cameraConfig.deviceLevel)
            fragment.startOrInitCamera()
        }
    }
}
