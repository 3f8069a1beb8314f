/*
 * Receives share results passed back by intent: onCreate builds a TiktokOpenApi and hands it the
 * launching intent with this activity as the handler, so results arrive through onReq, onResp or
 * onErrorIntent. onResp reads the result as a Share.Response, logs its error code and message,
 * then opens EmptyActivity and finishes; onErrorIntent only logs the intent.
 */
package com.lemon.faceu.oversea.bdopen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bytedance.sdk.account.common.api.BDApiEventHandler
import com.bytedance.sdk.account.common.model.BaseReq
import com.bytedance.sdk.account.common.model.BaseResp
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory
import com.bytedance.sdk.open.aweme.share.Share

class BdEntryActivity : Activity(), BDApiEventHandler {

    private lateinit var ttOpenApi: TiktokOpenApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ttOpenApi = TikTokOpenApiFactory.create(this)
        ttOpenApi.handleIntent(intent,this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {

        val response = resp as Share.Response
        Log.i(
            "BdEntryActivity",
            "code " + response.errorCode + ",errorMsg " + response.errorMsg
        )

        if (response.type == 4) {
            val errorCode = response.errorCode
        }

        // EmptyActivity finishes in its own onCreate, so it only passes through.
        startActivity(Intent(this,EmptyActivity::class.java))

        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        Log.e("BdEntryActivity",intent.toString())
    }
}
