/*
 * Contract for accepting a RouteCallback; RouterImpl implements it by storing the callback.
 */
package com.android.maya_faceu_android.router

interface RouterHolder {
    fun setRouter(routeCallback: RouteCallback)
}
