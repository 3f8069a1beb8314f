package com.lemon.ltui

import com.lemon.ltcommon.AppContextHolder

/**
 * One shared AppContextHolder; inflate reads its application.
 */
object UiContext : AppContextHolder()
