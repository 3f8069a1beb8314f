/*
 * Routes camera pipeline events by their numeric what code to small handlers that feed performance
 * bookkeeping. The data goes to startup timestamps in LaunchTimeMonitor, per-frame ticks in
 * FrameRateReporter, fps and face-detection values in FpsReporter, and timing markers in
 * EmptyDebugListener. Bus events go out for the first drawn frame and for each detected frame.
 * Several codes work in pairs: codes 4 and 7 open a camera_open_time page that code 14 closes.
 * Code 11 stamps the preview start that code 14 measures against, and codes 15 and 17 mark the
 * start and end of a detection. Startup values are written only once, guarded by fields that are
 * still 0.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.graphics.Point;
import android.os.SystemClock;

import com.lemon.faceu.common.events.FirstDrawFrameEvent;
import com.lemon.faceu.common.events.DetectFrameEvent;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.performance.LaunchTimeMonitor;
import com.lemon.faceu.performance.monitor.CameraPerfReport;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.event.CameraEvent;
import com.lm.camerabase.event.CameraEventListener;
import com.lm.components.thread.event.EventBus;
import com.lm.fucv.FuCvDetector;

public class CameraEventHandler implements CameraEventListener {

    public CameraEventHandler() {
    }

    @Override
    public void onEvent(CameraEvent event) {
        // event.what picks the handler; obj and arg1 carry a payload whose type depends on the
        // code, so each case casts it for itself.
        switch (event.what) {
            case 1:
                onCameraPrepared();
                break;
            case 4:
                recordCameraOpenTime();
                break;
            case 7:
                recordCameraOpenTime();
                break;
            case 10:
                // Code 10 expects a Point in obj; reportPreviewSize ignores null, while any other
                // type fails the cast.
                reportPreviewSize((Point) event.obj);
                break;
            case 11:
                markPreviewStart();
                break;
            case 14:
                reportPreviewStart();
                break;
            case 15:
                markDetectStart();
                break;
            case 17:
                // Code 17 expects a Boolean in obj; it is unboxed into the boolean parameter, so a
                // null obj throws NullPointerException.
                recordDetectFrame((Boolean) event.obj);
                break;
            case 13:
                // Codes 13, 17 and 26 only tick FrameRateReporter, which measures the intervals
                // itself; codes 23 to 25 instead carry an already computed fps value in arg1.
                recordPreviewFrame();
                break;
            case 26:
                onDrawFrame();
                break;
            case 22:
                postDetectEvent();
                break;
            case 6:
                initTouchCommand();
                break;
            case 5:
                onSurfaceChanged();
                break;
            case 8:
                onCameraReleased();
                break;
            case 9:
                onCameraStopped();
                break;
            case 23:
                reportPreviewFps(event.arg1);
                break;
            case 24:
                reportDetectFps(event.arg1);
                break;
            case 25:
                reportDrawFps(event.arg1);
                break;
            case 28:
                onFirstFrame(event);
                break;
            case 27:
                reportCameraEvent(event);
                break;
            case 29:
                reportFaceInfo(event.obj);
                break;
            default:
                break;
        }
    }

    private void onFirstFrame(CameraEvent event) {
        // Startup times are logged only once, while firstDrawFrameEnd is still 0. FirstDrawFrameEvent is
        // posted for every such event.
        if (LaunchTimeMonitor.firstDrawFrameEnd == 0L) {
            // 将事件的 uptime 换算为系统时间
            LaunchTimeMonitor.firstDrawTime = System.currentTimeMillis() - (SystemClock.uptimeMillis() - event.when);
            LaunchTimeMonitor.firstDrawFrameEnd = LaunchTimeMonitor.firstDrawTime;
            LaunchTimeMonitor.logStartupTimes();
        }
        EventBus.getInstance().post(new FirstDrawFrameEvent());
    }

    private void setTouchListener(){
        // Passes a new listener to the effect engine that forwards each click's coordinates to the
        // detector; initTouchCommand (code 6) is the path that calls this.
        EffectEngineWrapper.setOnTouchCommondListener(new EffectEngineWrapper.OnTouchCommandListener(){
            @Override
            public void onClick(float x, float y) {
                //点击检测
                FuCvDetector.getInstance().updateLocation(x, y);
            }
        });
    }

    private void onCameraPrepared() {
    }

    private void recordCameraOpenTime() {
        // Opens the camera_open_time page; reportPreviewStart closes it, but only on the first
        // code-14 event.
        EmptyDebugListener.getInstance().onPageEnter("camera_open_time");
    }

    private void initTouchCommand(){
        setTouchListener();
    }


    private void reportCameraEvent(CameraEvent event) {
        EmptyDebugListener.getInstance().onReset();
    }



    private void reportFaceInfo(Object obj) {
        // Expects an int array of face count, recognition duration and an optional third duration;
        // other objects are ignored. At least one element is needed, and two when faces were
        // found.
        if (obj instanceof int[]) {
            int[] info = (int[]) obj;
            FpsReporter.getInstance().recordEffectValue("face_count", info[0]);
            if (info[0] > 0) {
                FpsReporter.getInstance().recordEffectValue("recognize_duration", info[1]);
            }
            if (info.length > 2) {
                FpsReporter.getInstance().recordEffectValue("yuv2rgba_duration", info[2]);
            }
        }
    }

    private void reportPreviewSize(Point previewSize) {
        if (previewSize != null) {
            // Formatted as width x height, e.g. 1280x720.
            String size = previewSize.x + "x" + previewSize.y;
            FpsReporter.getInstance().setPreviewSize(size);
        }
    }

    private void markPreviewStart() {
        // Wall-clock stamp that reportPreviewStart subtracts from, so code 11 has to arrive before
        // code 14 for the reported duration to be a real interval.
        LaunchTimeMonitor.cameraPreviewStart = System.currentTimeMillis();
    }

    private void recordPreviewFrame() {
        FrameRateReporter.getInstance().recordEvent("preview");
    }

    private void reportPreviewStart() {
        // Runs once per process, while firstFrameTime is still 0; later code-14 events do nothing
        // here.
        if (LaunchTimeMonitor.firstFrameTime == 0L) {
            LaunchTimeMonitor.firstFrameTime = System.currentTimeMillis();
            EmptyDebugListener.getInstance().onPageExit("mainActivity_launch_time");
            EmptyDebugListener.getInstance().onPageExit("camera_open_time");
            CameraPerfReport.create().put("key_camera_start_preview_api_time", LaunchTimeMonitor.firstFrameTime - LaunchTimeMonitor.cameraPreviewStart).reportCameraStartPreviewTime();
        }
    }

    private void markDetectStart() {
        // Uptime stamp for the start of a detection; recordDetectFrame sends the matching end
        // stamp together with the success flag.
        EmptyDebugListener.getInstance().onIntervalChanged(SystemClock.uptimeMillis());
    }

    private void recordDetectFrame(boolean succ) {
        FrameRateReporter.getInstance().recordEvent("detect");
        EmptyDebugListener.getInstance().onDelayChanged(SystemClock.uptimeMillis(), succ);

    }

    private void onDrawFrame() {
        FrameRateReporter.getInstance().recordEvent("render");
    }

    private void postDetectEvent() {
        EventBus.getInstance().post(new DetectFrameEvent());
    }

    private void reportPreviewFps(int fps) {
        FpsReporter.getInstance().recordEffectValue("preview_fps", fps);
    }

    private void reportDetectFps(int fps) {
        FpsReporter.getInstance().recordEffectValue("detect_fps", fps);
    }

    private void reportDrawFps(int fps) {
        FpsReporter.getInstance().recordEffectValue("draw_fps", fps);

    }

    private void onSurfaceChanged() {
    }

    private void onCameraStopped() {
    }

    private void onCameraReleased() {
    }

}
