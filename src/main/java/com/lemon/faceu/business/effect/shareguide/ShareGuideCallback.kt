package com.lemon.faceu.business.effect.shareguide

/**
 * Lets the share-guide dialog report cancel, share and successful login.
 */
public interface ShareGuideCallback {
    fun onCancel()
    fun onShare()
    fun onLoginResult(isSuccess: Boolean)
}
