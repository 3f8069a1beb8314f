package com.android.maya_faceu_android.net

import android.content.Context

/** The common parameters that network requests and monitors carry. */
interface NetworkParamsService {

    fun getNetworkParams(context: Context): Map<String, String>?
}
