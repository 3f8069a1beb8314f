package com.android.maya_faceu_android.applog

import android.content.Context
import android.os.Bundle

/** The app's own parameters that AppLog sends with its events. */
interface AppLogParamsService {

    fun getAppLogParams(context: Context): Bundle
}
