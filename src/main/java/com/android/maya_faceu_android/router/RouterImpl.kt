/*
 * Keeps the RouteCallback passed to setRouter and returns it from getShellRouter, which gives null
 * until one is set.
 */
package com.android.maya_faceu_android.router

import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RouterHolder::class)
class RouterImpl : RouterHolder {

    companion object {
        /**
         * Each constructor call overwrites this, so the newest instance wins; reading it before
         * any construction throws.
         */
        lateinit var instance: RouterImpl
    }

    private var shellRouter: RouteCallback? = null

    init {
        instance = this
    }

    fun getShellRouter() = shellRouter

    override fun setRouter(routeCallback: RouteCallback) {
        this.shellRouter = routeCallback
    }
}
