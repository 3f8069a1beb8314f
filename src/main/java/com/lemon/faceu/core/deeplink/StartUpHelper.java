/*
 * Reads launch extras from an intent at construction and keeps the outcome in a LaunchState for
 * later queries and for open. A uri_cmd_full extra, whether a Uri or a string, is either handed to
 * the push manager as a push click or parsed into a DeeplinkHelper whose target page and Uri
 * string are saved. Without that extra, an activity_index extra may be recorded instead. open then
 * runs the stored helper on an activity.
 */
package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lemon.faceu.push.manager.TtPushManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;

public class StartUpHelper {
    private Context mContext;

    protected class LaunchState{
        int activityIndex;
        boolean handled;
        boolean isFromInternal;
        String targetPage; // target page when get a intent
        String uriString;
    }

    LaunchState state = null;

    DeeplinkHelper helper;

    /**
     * Construct with the intent to parse, and set the state for the later use
     * @param isSetIntent
     */
    public StartUpHelper(boolean isSetIntent, Intent intent, Context context){


        mContext = context;

        state = new LaunchState();
        state.handled = false;

        handleIntent(isSetIntent, intent);

    }

    private void handleIntent(boolean isSetIntent, Intent intent) {

        // An intent without extras leaves the whole state at its defaults, including
        // isFromInternal false and a null target page.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // The extra may be a Uri parcelable or a plain string, which is the form MainParser's
        // bundle holds; both forms are accepted.
        Uri uri = intent.getParcelableExtra("uri_cmd_full");

        if (uri == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String urlString = bundle.getString("uri_cmd_full");
                if (urlString != null) {
                    uri = Uri.parse(urlString);
                }
            }
        }


        int messageFrom = intent.getIntExtra("push_message_from", -1);
        // Only message source 10 counts as the app's own push; debug builds skip that check.
        boolean selfPushCommand = messageFrom == 10;

        if (uri != null) {
            if ( VersionConfig.isDebug() || selfPushCommand ) {
                String extra = TtPushManager.getInstance().parseExtraFromUri(uri);

                // A Uri carrying push extra data is handled as a push click and returns early, so
                // no deeplink is parsed and is_from_internal is never read.
                if (!TextUtils.isEmpty(extra)) {
                    TtPushManager.getInstance().handlePushClick(mContext, -1,
                            extra, messageFrom);
                    return;
                }
            } else {
                // Other sources still fall through to deeplink parsing; only the push path is
                // skipped.
                Logger2.d("StartUpHelper", "message_from invalidate");
            }
            parseDeeplink(uri);
        } else {
            // activity_index is read only when this is not a set intent. Otherwise the earlier
            // value stays, which is 0 on a new state.
            if (!isSetIntent){
                state.activityIndex = intent.getIntExtra("activity_index", state.activityIndex);
            }
        }

        state.isFromInternal = intent.getBooleanExtra("is_from_internal", false);
    }

    private void parseDeeplink(Uri uri) {
        if (uri == null) {
            return;
        }

        helper = new DeeplinkHelper(uri);
        state.targetPage = helper.getTargetPage();
        state.uriString = uri.toString();
    }

    public void open(Activity activity, Fragment fragment) {
        // helper is null when no deeplink was parsed, so open does nothing after a push click or a
        // plain launch.
        if (activity == null || helper == null) {
            return;
        }
        helper.openUri(activity);
    }

    public String getTargetPage() {
        return state.targetPage;
    }

    public String getUriString() {
        return state.uriString;
    }

    public boolean isFromInternal() {
        return state.isFromInternal;
    }
}
