/*
 * Checks a share request and, if it passes, starts an explicit activity in the calling app's own
 * package. The activity receives the caller's package, the caller's activity class, the SdkParams
 * JSON and the share object's bundle as extras. The constructor only stores the activity and
 * params, and share returns a status code that is 0 only after startActivity.
 */
package com.bytedance.wttsharesdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.wttsharesdk.entity.SdkParams;

public class ShareLauncher {

    private Activity mActivity;
    private SdkParams params;

    public ShareLauncher(Activity activity, SdkParams params) {
        mActivity = activity;
        this.params = params;
    }

    /**
     * The checks run in order and the first failure decides the code: 3 for null or invalid input,
     * 1 when the app is not installed, 2 when the required API is unsupported, and 8 for an
     * invalid image Uri list.
     */
    public int share(ToutiaoShareObject object) {
        if(object == null || mActivity == null || params == null || !params.isValid()) {
            return 3;
        }
        if(!TTSDKUtils.isToutiaoInstalled(mActivity)) {
            return 1;
        }
        if(!TTSDKUtils.isAppSupportAPI(mActivity, object.getRequiredApi())) {
            return 2;
        }

        if (object.multiImageEntity != null && object.multiImageEntity.imageList != null &&
                !TTSDKUtils.isImageListUriValid(object.multiImageEntity.imageList)) {
            return 8;
        }

        Bundle bundle = new Bundle();
        Bundle data = object.toBundle(bundle);
        bundle.putAll(data);
        // The target class name is the caller's package plus a fixed suffix.
        String activityEntry = mActivity.getPackageName() + ".wttsharesdk.WttShareActivity";
        ComponentName componentName = new ComponentName(mActivity.getPackageName(),activityEntry);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("toutiao_share_packagename", mActivity.getPackageName());
        intent.putExtra("toutiao_share_startactivity", mActivity.getClass().getName());
        intent.putExtra("toutiao_share_sdk_params", params.toString());
        intent.putExtras(bundle);
        mActivity.startActivity(intent);

        return 0;
    }
}
