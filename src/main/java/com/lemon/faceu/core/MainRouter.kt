package com.lemon.faceu.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.maya_faceu_android.router.RouteCallback

/**
 * The shell's router: opening a route starts the main screen (action com.lemon.faceu.MainActivity)
 * with the route's bundle as extras; closing it finishes the activity it was given.
 */
class MainRouter : RouteCallback {

    override fun onRouteOpen(context: Context, bundle: Bundle?) {
        val intent = Intent(ACTION_MAIN).setPackage(context.packageName)
        bundle?.let { intent.putExtras(it) }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun onRouteClose(context: Context, close: Bundle?) {
        (context as? Activity)?.finish()
    }

    companion object {
        const val ACTION_MAIN = "com.lemon.faceu.MainActivity"
    }
}
