/*
 * Carries a JS callback id and a bridge context to the task that answers a call; the setters
 * return this so both can be chained, and the has-methods test each for null.
 */
package com.lemon.faceu.business.web.webjs.bridge

import com.bytedance.sdk.bridge.model.IBridgeContext

class BridgeCallbackContext {
    var callbackId: String? = null
        private set
    var bridgeContext: IBridgeContext? = null
        private  set

    fun setCallbackId(callbackId: String?): BridgeCallbackContext {
        this.callbackId = callbackId
        return this
    }

    fun setBridgeContext(bridgeContext: IBridgeContext?): BridgeCallbackContext {
        this.bridgeContext = bridgeContext
        return this
    }

    fun hasCallbackId(): Boolean {
        return callbackId != null
    }

    fun hasBridgeContext(): Boolean {
        return bridgeContext != null
    }
}
