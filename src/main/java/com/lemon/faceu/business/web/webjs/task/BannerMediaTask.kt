/*
 * Sends the most recently taken camera picture to the web page as a base64 data URI. execute
 * builds an Observable that reads the bitmap and pending id from DecorateManager, rotates the
 * bitmap by the degree for that id and emits the encoded string; the next step wraps it as
 * {localMedia: ...} and calls LMGetBannerMedia. No scheduler is set, so all of this runs on the
 * thread that calls execute.
 */
package com.lemon.faceu.business.web.webjs.task

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject

class BannerMediaTask(activity: Activity, callback: WebJsTask.TaskCallback, private val bridgeCallbackContext: BridgeCallbackContext) : WebJsTask(activity, callback) {

    override fun execute() {
        Observable.create(ObservableOnSubscribe<String> { subscriber ->
            val takePicture: Bitmap? = DecorateManager.getInstance().getTakePictureBitmap()
            val cameraIndex: Int = DecorateManager.getInstance().getPendingId()
            if (takePicture != null) {
                val rotationResult: Bitmap? = rotateBitmap(takePicture, cameraIndex)
                subscriber.onNext(BitmapUtils.toBase64DataUri(rotationResult))
            } else {
                // With no picture the page still gets a reply, with an empty localMedia.
                subscriber.onNext("")
            }
        }).doOnNext(Consumer<String> { base64Photo ->
            val localMediaJson = JSONObject()
            try {
                localMediaJson.put("localMedia", base64Photo)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            callback.callJs("LMGetBannerMedia", localMediaJson, bridgeCallbackContext)
        }).doOnError(Consumer<Throwable> { throwable ->
            if (callback != null) {
                // An error in reading, encoding or sending reports this task as finished with
                // failure.
                callback.onTaskFinished(false, this@BannerMediaTask)
            }
        }).subscribe()
    }

    override fun cancelTask() {

    }

    override fun isSameTask(task: WebJsTask?): Boolean {
        return false
    }

    override fun parseParams(params: String?) {}

    override fun getTaskType(): Int {
        return 9
    }

    //旋转图片
    private fun rotateBitmap(bitmap: Bitmap?, orientation: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // The camera pending id picks the degree; for example, 90 degrees turns a 1080x1920 bitmap
        // into 1920x1080, because createBitmap applies the matrix to the whole source.
        val rotateDegree = BitmapUtils.getRotationDegree(orientation)
        val w: Int = bitmap.getWidth()
        val h: Int = bitmap.getHeight()
        val mtx = Matrix()
        mtx.setRotate(rotateDegree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false)
    }
}
