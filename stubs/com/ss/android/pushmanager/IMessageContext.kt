/* Stand-in for the push SDK (not served): what the host app tells the SDK about itself. */
package com.ss.android.pushmanager

import android.content.Context

interface IMessageContext {
    val context: Context
    val aid: Int
    val appName: String
    val tweakedChannel: String
    val version: String
    val versionCode: Int
}
