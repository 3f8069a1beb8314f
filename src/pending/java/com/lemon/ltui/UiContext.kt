package com.lemon.ltui

import com.lemon.ltcommon.BeautifyController

/**
 * One shared BeautifyController; inflate reads its application.
 */
object UiContext : BeautifyController()
