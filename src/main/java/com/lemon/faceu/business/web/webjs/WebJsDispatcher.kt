/*
 * Turns JS bridge function names into WebJsTask objects, runs them and routes their results back
 * to the page. dispatch builds a task for the given name, lets it parse the params and executes it
 * as the current task. Each task reports back through the shared listener: finishing removes it
 * from pendingTasks, and callJs sends results either through the callback set by setCallback or
 * through the task's bridge context. A single shared instance is reached through getInstance, and
 * detach and cancelAllTasks cancel everything still pending.
 */
package com.lemon.faceu.business.web.webjs

import android.app.Activity
import com.bytedance.sdk.bridge.model.BridgeResult
import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext
import com.lemon.faceu.business.web.webjs.task.AppIsInstalledTask
import com.lemon.faceu.business.web.webjs.task.BannerMediaTask
import com.lemon.faceu.business.web.webjs.task.DeepLinkTask
import com.lemon.faceu.business.web.webjs.task.FeedBackInfoTask
import com.lemon.faceu.business.web.webjs.task.JumpThirdBrowserTask
import com.lemon.faceu.business.web.webjs.task.SavePicTask
import com.lemon.faceu.business.web.webjs.task.ShareManager
import com.lemon.faceu.business.web.webjs.task.ShareTask
import com.lemon.faceu.business.web.webjs.task.ShareTask2
import com.lemon.faceu.business.web.webjs.task.UploadLogTask
import com.lemon.faceu.business.web.webjs.task.WebJsTask
import org.json.JSONObject
import java.util.Vector

class WebJsDispatcher {

    /**
     * The holder object creates the single instance lazily, on the first getInstance call.
     */
    private object InstanceHolder {
        val instance = WebJsDispatcher()
    }

    // 当前的任务
    private var currentTask: WebJsTask? = null

    // 当前所有等待执行的任务
    private val pendingTasks = Vector<WebJsTask>()

    private var callback: Function3<String, JSONObject, String, Unit>? = null

    private val listener = object : WebJsTask.TaskCallback {
        // currentTask is cleared only when the finished task is the same one, so an older task
        // finishing late does not wipe a newer current task.
        override fun onTaskFinished(isFinished: Boolean, task: WebJsTask) {
            removeTask(task)
            if (task.isSameTask(currentTask)) {
                currentTask = null
            }
        }

        override fun callJs(keyCode: String, jsonResult: JSONObject, bridgeCallback: BridgeCallbackContext) {
            // Only these keys are forwarded; a callback id takes precedence over a bridge context,
            // and a context with neither gets no reply.
            when (keyCode) {
                "setPageTitle", "LMGetInfo", "LMGetBannerMedia", "LMCamera", "LMShare" -> {
                    if (bridgeCallback.hasCallbackId()) {
                        callback?.invoke(keyCode, jsonResult, bridgeCallback.callbackId!!)
                    } else if (bridgeCallback.hasBridgeContext()) {
                        val realCallbackContext = bridgeCallback.bridgeContext
                        realCallbackContext?.callback(
                                BridgeResult.createSuccessResult(jsonResult))
                    }
                }
            }
        }
    }


    fun setCallback(callback: Function3<String, JSONObject, String, Unit>) {
        this.callback = callback
    }

    fun detach() {
        // currentTask itself is not reset here; it is cancelled only because it is also held in
        // pendingTasks until it finishes.
        callback = null

        for (task in pendingTasks) {
            task.cancelTask()
        }
        pendingTasks.clear()
    }

    fun getCurrentTaskType(): Int? {
        return currentTask?.taskType
    }

    /**
     * Returns the live Vector, so changes made by the caller affect the dispatcher's own list.
     */
    fun getPendingTasks(): Vector<WebJsTask> {
        return pendingTasks
    }

    fun cancelCurrentTask() {
        currentTask?.cancelTask()
        // removeTask runs before currentTask is cleared because it needs the reference.
        currentTask?.let { removeTask(it) }
        currentTask = null
    }

    fun dispatch(activity: Activity, func: String, params: JSONObject, context: BridgeCallbackContext?) {
        var task: WebJsTask? = null

        // LMToggleMenuShare and LMMenuShare are handled inline and create no task, and LMCamera
        // does nothing. BannerMedia, AppInstall and JumpToBrowser need a non-null context and
        // throw otherwise, and unknown names leave task null.
        when (func) {
            "LMToggleMenuShare" -> {
                val activityName = params.toString()
                BridgeBizHelper.postBridgeEvent(activityName)
            }
            "LMGetInfo" -> {
                task = FeedBackInfoTask(activity, listener, context)
            }
            "LMMenuShare" -> {
                ShareManager.getInstance().prepareShare(params.toString(), context)
            }
            "LMSave" -> {
                task = SavePicTask(activity, listener)
            }
            "LMGetBannerMedia" -> {
                task = BannerMediaTask(activity, listener, context!!)
            }
            "LMReportLog" -> {
                task = UploadLogTask(activity, listener)
            }
            "LMCamera" -> {
            }
            "LMJumpToDeepLink" -> {
                task = DeepLinkTask(activity, listener)
            }
            "LMJudgeAppInstall" -> {
                task = AppIsInstalledTask(activity, listener, context!!)
            }
            "LMJumpToBrowser" -> {
                task = JumpThirdBrowserTask(activity, listener, context!!)
            }
            "LMShare" -> {
                task = ShareTask2(activity, listener, context)
            }
        }

        task?.let {
            it.parseParams(params.toString())
            // When the current task counts as the same as the new one, the new task is dropped and
            // the running one continues; otherwise the new task becomes current without cancelling
            // the previous one, which stays pending until it finishes.
            if (!canReplaceCurrent(it)) {
                currentTask = it
                addTask(it)
                currentTask?.execute()
            }
        }

    }

    /**
     * Unlike dispatch, this always replaces the current task without the same-task check, and the
     * share task is given no parsed params.
     */
    fun openShareMenu(activity: Activity) {
        val jsCallback = ShareManager.getInstance().jsCallback
        val task = ShareTask(activity, listener, jsCallback)
        task.parseParams(null)
        currentTask = task
        addTask(task)
        currentTask?.execute()
    }

    fun cancelAllTasks() {
        for (task in pendingTasks) {
            task?.cancelTask()
        }
        pendingTasks.clear()
    }

    /** 任务相关 **/

    private fun removeTask(task: WebJsTask) {
        pendingTasks.remove(task)
    }

    private fun addTask(task: WebJsTask) {
        pendingTasks.add(task)
    }

    private fun canReplaceCurrent(task: WebJsTask): Boolean {
        return currentTask != null && currentTask?.isSameTask(task) == true
    }


    companion object {
        fun getInstance(): WebJsDispatcher {
            return InstanceHolder.instance
        }
    }

}
