/*
 * Holds the fixed, ordered list of parameters whose query strings buildRequestUrl joins into the
 * settings request URL.
 */
package com.lemon.faceu.business.remotesettings

object ParamProvider {

    private val params = arrayListOf<RemoteParam<*>>(
            VersionCodeParam(),
            VersionParam(),
            DeviceIdParam(),
            AppNameParam(),
            AidParam(),
            ChannelParam(),
            ResolutionWidthParam(),
            ResolutionHeightParam(),
            PhoneModelParam(),
            GpuRenderParam(),
            UserIdParam(),
            AppEnvParam(),
            NewUserParam(),
            RegionParam()
    )

    /**
     * Returns the list itself, not a copy, so a caller's changes affect every later request.
     */
    fun getParams(): ArrayList<RemoteParam<*>> = params
}
