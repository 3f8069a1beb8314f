/*
 * Opens an in-app deep link asked for through the js bridge. parseParams reads the "deepLink"
 * string from the JSON parameter. execute reports failure to the callback if no URI was parsed or
 * the activity is missing or finishing; otherwise it reports success and then hands the URI to
 * DeeplinkRouter.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;

import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.sdk.utils.Logger2;

import org.json.JSONObject;

public class DeepLinkTask extends WebJsTask{
	String mUri;

	public DeepLinkTask(Activity activity, TaskCallback callback) {
		super(activity, callback);
	}

	@Override
	public void cancelTask() {

	}

	@Override
	public void execute() {
		if (mUri == null) {
			if (null != callback) {
				callback.onTaskFinished(false, this);
			}
			return;
		}

		if (null != mActivity) {
			if (mActivity.isFinishing()) {
				if (null != callback) {
					callback.onTaskFinished(false, this);
				}
				return;
			}
		} else {
			if (null != callback) {
				callback.onTaskFinished(false, this);
			}
			return;
		}
		
		// Success is reported before the router is called, so the callback sees the task as
		// finished even though the link opens afterwards.
		if (null != callback) {
			callback.onTaskFinished(true, this);
		}
		DeeplinkRouter.open(mActivity, mUri);
	}

	@Override
	public boolean isSameTask(WebJsTask other) {
		if (!(other instanceof DeepLinkTask)) {
			return false;
		}
		return false;
	}

	@Override
	public int getTaskType() {
		return 8;
	}

	@Override
	public void parseParams(String parameter) {
		try {
			JSONObject j = new JSONObject(parameter);
			mUri = j.getString("deepLink");
		} catch (Exception e) {
			Logger2.e("DeepLinkExTask", "parse DeepLinkExParams exception", e);
			mUri = null;
		}
	}
}
