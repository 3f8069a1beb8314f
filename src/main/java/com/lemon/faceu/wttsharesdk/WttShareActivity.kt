/*
 * Receives the outcome of a share through NewsArticleShareCallback and, for cancel, failure and
 * success, logs it and forwards it to the matching ToutiaoShareHelper report call. Each override
 * calls the superclass handler first, then logs, then reports.
 */
package com.lemon.faceu.wttsharesdk

import android.os.Bundle
import android.util.Log
import com.lm.components.share.newsarticle.NewsArticleShareCallback
import com.lm.share.ToutiaoShareHelper

class WttShareActivity : NewsArticleShareCallback() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onShareCancel() {
        super.onShareCancel()
        Log.i("WttShareActivity", "onShareCancel")
        ToutiaoShareHelper.reportShareCancel()
    }

    override fun onShareFail(errorCode: Int) {
        super.onShareFail(errorCode)
        Log.i("WttShareActivity", "onShareFail -- errorCode : " + errorCode)
        // The failure's error code is handed unchanged to reportChannel.
        ToutiaoShareHelper.reportChannel(errorCode)
    }

    override fun onShareSuccess() {
        super.onShareSuccess()
        Log.i("WttShareActivity", "onShareSuccess")
        ToutiaoShareHelper.reportShareSuccess()
    }
}
