/* Stand-in for the Weibo SDK's SSO handler (the SDK is not served): see the class comment. */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's SSO handler (the SDK is not served): the SSO result that comes
 * back to the hosting activity is handed to it; nothing is authorised here.
 */
public class SsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
