/*
 * Base class for the tasks that the web-page bridge dispatches. A task is built with its activity
 * and a TaskCallback, parseParams receives the raw request string before execute runs, and the
 * callback is how a task reports completion or sends JSON back to a js function. It also offers
 * helpers for splitting array strings, running code on the main thread, showing share toasts and
 * mapping share type strings.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.facade.R;
import com.lm.components.utils.ToastUtils;
import com.lm.share.pojo.ShareAppType;

import org.json.JSONObject;

public abstract class WebJsTask {
    Activity mActivity;
    TaskCallback callback;

    WebJsTask(Activity activity, TaskCallback callbackArg) {
        mActivity = activity;
        callback = callbackArg;
    }

    public abstract int getTaskType();

    public abstract void cancelTask();

    public abstract boolean isSameTask(WebJsTask other);

    public abstract void execute();

    /**
     * Parse js request parameters
     * @param parameter   parameter string from js request
     */
    public abstract void parseParams(String parameter);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * String json style parser
	 */
	public String[] parseArray(String key) {
		// Strings of two characters or fewer, such as "[]", give null; otherwise the outer
		// characters are dropped and the rest is split on commas, so "[a,b]" gives "a" and "b".
		if (TextUtils.isEmpty(key) || key.length() <= 2) {
			return null;
		}

		return key.substring(1, key.length() - 1).split(",");
	}
	public Activity getActivity() {
		return mActivity;
	}
	// task dispatch callback
	public interface TaskCallback {
		/**
		 *
		 * @param success  if the task success
		 * @param task      which task finish
		 */
		void onTaskFinished(boolean success, WebJsTask task);


		/**
		 * Call js function
		 * @param name            function name
		 * @param params          parameter
		 * @param bridgeCallback  js function callback
		 */
		void callJs(String name, JSONObject params, BridgeCallbackContext bridgeCallback);
	}

	void runOnUiThread(Runnable r) {
        // Code already on the main thread runs at once; otherwise it is posted to the main looper
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    protected void showSharePicFailed() {
        showToastRes(R.string.str_share_pic_failed);
    }

    protected void showSharePicNoNet() {
        showToastRes(R.string.str_share_pic_no_net);
    }

    protected void showToastRes(int resId) {
        showToast(mActivity.getString(resId));
    }

    protected void showToast(String msg) {
    	ToastUtils.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

	// JS 中调用分享功能时传入的类型字符串
    protected ShareAppType parseShareAppType(String type) {
        // Only "toutiao" maps to a platform; null and every other string give null.
        if (type == null) {
            return null;
        }

        switch (type) {
            case "toutiao":
                return ShareAppType.NEWS_ARTICLE;
            default:
                break;
        }
        return null;
    }
}
