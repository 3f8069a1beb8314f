/*
 * Static helpers that drive a FuCameraView's camera and beautify pipeline, mostly through the
 * BeautifyController reached by getFuCameraCore().getBeautifier(). The calls use null-safe chains,
 * so a missing view, core or controller turns the controller call into a no-op or a false or null
 * result. Flash, exposure and focus all go through one private setParameter on the controller's
 * camera. The two captureAndWait methods submit a CaptureAction and hand back a semaphore released
 * when the capture completes, so the caller blocks on acquire(). notifyResetCamera only posts an
 * event and leaves the reset to its listeners.
 */
package com.lemon.faceu.plugin.camera.helper

import android.graphics.Point
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.events.ReqResetCameraAllEvent
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper
import com.lemon.faceu.plugin.camera.params.region.DeviceRegionProvider
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.detect.FaceDetectResult
import com.lm.components.thread.event.EventBus
import com.lm.fucamera.capture.CaptureAction
import com.lm.fucamera.beautify.BeautifyController
import com.lm.fucamera.beautify.BeautifyState
import com.lm.fucamera.camera.CameraBase
import com.lm.fucamera.camera.CameraParams
import com.lm.fucamera.display.CapturedBitmap
import com.lm.fucamera.display.FaceStyleItemView
import com.lm.fucamera.display.FrameProvider
import com.lm.fucamera.display.FuCameraView
import com.lm.fucamera.display.RecordThread
import com.lm.fucamera.display.RegionProvider
import com.lm.fucamera.display.RenderContext
import java.util.concurrent.Semaphore

class CameraViewHelper {
    companion object {
        private var TAG: String = "CameraViewHelper"

        private var fuCameraView: FuCameraView? = null

        fun logTag(): String {
            return TAG
        }

        fun bindView(cameraView: FuCameraView?) {
            fuCameraView = cameraView
        }

        /**
         * Shared entry point for most helpers; yields null when the view, its camera core or the
         * beautifier is null.
         */
        fun getBeautifyController(cameraView: FuCameraView?): BeautifyController? {
            return cameraView?.getFuCameraCore()?.getBeautifier()
        }

        fun getBeautifyState(cameraView: FuCameraView?): BeautifyState? {
            val controller = getBeautifyController(cameraView) ?: return null
            return controller.getFeatures()
        }

        fun isBeautyEnabled(cameraView: FuCameraView?): Boolean {
            val state = getBeautifyState(cameraView)
            // A missing controller or state reads as disabled.
            return state?.beautyEnabled ?: false
        }

        fun isBeautyOptionEnabled(cameraView: FuCameraView?): Boolean {
            val state = getBeautifyState(cameraView)
            return state?.beautyOptionEnabled ?: false
        }

        fun setBeautyLevel(cameraView: FuCameraView?, level: Float) {
            getBeautifyController(cameraView)?.setLevel(level)
        }

        fun applyCaptureAction(cameraView: FuCameraView?, captionAction: CaptureAction) {
            // Only the stored value 1 counts as enabled and an absent key defaults to 1, so an
            // unset key enables beauty optimization while 0 or 2 both disable it; the flag goes
            // into the core's stats before the action is handed to the controller.
            val isBeautyOptEnabled =
                KVSysConfigStorage.getInstance().getInt("sys_enable_beauty_opt", 1) == 1
            cameraView?.getFuCameraCore()?.getStats()?.setBeautyOptEnabled(isBeautyOptEnabled)

            getBeautifyController(cameraView)?.applyCaptureAction(captionAction)
        }

        fun autoFocus(cameraView: FuCameraView?, centerPoint: Point, width: Int, height: Int) {
            getBeautifyController(cameraView)?.autoFocus(centerPoint, width, height)
        }

        fun setFeatureEnabled(cameraView: FuCameraView?, enabled: Boolean) {
            getBeautifyController(cameraView)?.setFeatureEnabled(enabled)
        }

        fun setSecondaryFeatureEnabled(cameraView: FuCameraView?, enabled: Boolean) {
            getBeautifyController(cameraView)?.setSecondaryFeatureEnabled(enabled)
        }

        fun setWhiteBalance(
            cameraView: FuCameraView?,
            enabled: Boolean,
            whiteBalance: String
        ) {
            getBeautifyController(cameraView)?.setWhiteBalance(enabled, whiteBalance)
        }

        fun isViewOpened(cameraView: FuCameraView?): Boolean {
            return getBeautifyController(cameraView)?.isOpened ?: false
        }

        fun startCamera(cameraView: FuCameraView?): Boolean {
            // Until FuCore reports the renderer ready, starting is refused with false and the
            // controller is not touched; a missing controller also gives false.
            if (!FuCore.getCore().isRenderReady) {
                return false
            }
            return getBeautifyController(cameraView)?.start() ?: false
        }

        fun stopCamera(cameraView: FuCameraView?) {
            getBeautifyController(cameraView)?.stop()
        }

        fun resumeCamera(cameraView: FuCameraView?) {
            getBeautifyController(cameraView)?.resume()
        }

        fun pauseCamera(cameraView: FuCameraView?) {
            getBeautifyController(cameraView)?.pause()
        }

        /**
         * Releases the camera; the listener hears when it is closed. Without keepView the view's
         * render core is released too.
         */
        fun closeCamera(cameraView: FuCameraView?, keepView: Boolean, listener: CameraBase.StateListener) {
            // With no controller nothing happens: the listener is not registered and neither
            // release runs.
            val controller = getBeautifyController(cameraView) ?: return
            // The listener goes onto the camera before the release starts so it is in place for
            // the state change; with no camera only the release runs.
            controller.camera?.setStateListener(listener)
            // keepView true asks the controller to release only the camera; false releases the
            // whole view, core included, without calling requestRelease here.
            if (keepView) controller.requestRelease() else cameraView?.release()
        }

        fun setPreviewCallback(cameraView: FuCameraView?, callback: FrameProvider.PreviewFrameCallback?) {
            getBeautifyController(cameraView)?.setPreviewCallback(callback)
        }

        fun setFlash(cameraView: FuCameraView?, on: Boolean) {
            // Standard Android camera flash-mode values: torch keeps the light on continuously,
            // off switches it off.
            setParameter(cameraView, "flash-mode", if (on) "torch" else "off")
        }

        fun setExposure(cameraView: FuCameraView?, percent: Float) {
            // Math.round on a Float gives an Int rounded half up, so 1.5 becomes 2 and -1.5
            // becomes -1; this integer is sent as the exposure-compensation value without scaling.
            setParameter(cameraView, "exposure-compensation", Math.round(percent))
        }

        /** Continuous focus when on, fixed focus when off. */
        fun setOption(cameraView: FuCameraView?, isFocus: Boolean) {
            setParameter(cameraView, "focus-mode", if (isFocus) "continuous-picture" else "fixed")
        }

        private fun setParameter(cameraView: FuCameraView?, key: String, value: Any) {
            // Dropped silently when the view, controller or its camera is null.
            getBeautifyController(cameraView)?.camera?.setParameter(key, value)
        }

        fun openCameraWithListener(
            cameraView: FuCameraView?,
            isBackCamera: Boolean,
            listener: CameraBase.StateListener
        ) {
            getBeautifyController(cameraView)?.openCamera(isBackCamera, listener)
        }

        fun releaseCamera(cameraView: FuCameraView?) {
            // Same release as closeCamera with keepView true, but with no state listener
            // registered.
            getBeautifyController(cameraView)?.requestRelease()
        }

        fun setEffectListener(
            cameraView: FuCameraView?,
            listener: FaceStyleItemView.EffectListener?
        ) {
            getBeautifyController(cameraView)?.setEffectListener(listener)
        }

        fun openCamera(
            cameraView: FuCameraView?,
            parameters: CameraParams,
            callback: BeautifyController.OpenCallback
        ) {
            getBeautifyController(cameraView)?.openCamera(parameters, callback)
        }

        fun captureAndWait(cameraView: FuCameraView?, isFront: Boolean): Semaphore {
            // A semaphore with zero permits makes the caller's acquire() block until the single
            // release in onCaptured; flags are 1 for front and 0 for back, with a
            // DeviceRegionProvider for the same side.
            val semaphore = Semaphore(0)
            val listener = object : RenderContext.OnCaptureListener{
                override fun onCaptured(
                    bitmap: CapturedBitmap,
                    faceDetectResult: FaceDetectResult
                ) {
                    Logger2.i(logTag(), "capture onCaptured ~~ " + semaphore)
                    // DecorateManager and the recorded bitmap size are set before the release, so
                    // code after acquire() sees them.
                    DecorateManager.getInstance().init(bitmap)
                    HqTakePictureHelper.setBitmapSize(bitmap.width, bitmap.height)
                    semaphore.release()
                }
            }

            val flags = if (isFront) 1 else 0
            val action = CaptureAction(flags, DeviceRegionProvider(isFront), listener)
            applyCaptureAction(cameraView, action)
            return semaphore
        }

        fun captureAndWait(
            cameraView: FuCameraView?,
            isFront: Boolean,
            needBigEye: Boolean,
            needOnlyThinFace: Boolean,
            needReshape: Boolean,
            regionProvider: RegionProvider?,
            orgListener: RenderContext.OnCaptureListener?
        ): Semaphore {
            val semaphore = Semaphore(0)
            val listener = object : RenderContext.OnCaptureListener{
                override fun onCaptured(
                    bitmap: CapturedBitmap,
                    faceDetectResult: FaceDetectResult
                ) {
                    Logger2.i(logTag(), "capture onCaptured ~~ " + semaphore)
                    DecorateManager.getInstance().init(bitmap)
                    HqTakePictureHelper.setBitmapSize(bitmap.width, bitmap.height)
                    orgListener?.onCaptured(bitmap, faceDetectResult)
                    // Back captures release here, after orgListener has run; front captures wait
                    // for the animation end listener added below, so acquire() returns only once
                    // the capture animation ends.
                    if (!isFront) {
                        semaphore.release()
                    }
                }
            }

            // Flags are bits: front sets 1, needOnlyThinFace sets 8, needReshape sets 16, so a
            // back capture with both gives 8 or 16 = 24 and a front one 25.
            var flags = if (isFront) 1 else 0
            if (needOnlyThinFace)
                flags = (flags or 8)

            if (needReshape)
                flags = (flags or 16)

            val action = CaptureAction(flags, regionProvider, listener)
            if (isFront) {
                // Only front captures get this listener; start and update are ignored.
                action.animationListeners.add(object : RecordThread.AnimationListener {
                    override fun onAnimationStart() {
                    }

                    override fun onAnimationUpdate(progress: Float) {
                    }

                    override fun onAnimationEnd() {
                        semaphore.release()
                    }
                })
            }
            applyCaptureAction(cameraView, action)
            return semaphore
        }

        fun notifyResetCamera() {
            // Only posts ReqResetCameraAllEvent on the shared EventBus; the camera is reset by
            // whichever listeners handle that event.
            EventBus.getInstance().post(ReqResetCameraAllEvent())
        }


        fun runOnCameraThread(cameraView: FuCameraView?, task: Runnable) {
            // The task is queued on the view rather than run now, and dropped when the view is
            // null.
            cameraView?.queueEvent(task)
        }
    }
}
