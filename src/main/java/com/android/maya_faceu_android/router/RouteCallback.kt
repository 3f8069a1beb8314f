/*
 * Callback pair run when a route opens or closes; each gets a context and an optional Bundle.
 */
package com.android.maya_faceu_android.router

import android.content.Context
import android.os.Bundle

interface RouteCallback {
    fun onRouteOpen(context: Context, bundle: Bundle?)
    fun onRouteClose(context: Context, close: Bundle?)
}
