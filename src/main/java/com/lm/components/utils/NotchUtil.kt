/*
 * Decides whether the device screen has a notch or display cutout and how tall it is. It combines
 * vendor-specific probes (Huawei and Vivo reflection, an OPPO system feature, a MIUI property, a
 * OnePlus 6 product match) with the Android P cutout API. hasNotch ORs every probe, and
 * getNotchHeight uses it as a gate before picking a height by ROM, which the cutout insets then
 * override on Android P and later. Each probe caches its answer in a checked/value pair in the
 * companion object, shared process-wide and unsynchronized, so the first call decides the result
 * for later calls. The Android P answer is also persisted in shared preferences.
 */
package com.lm.components.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.WindowManager
import kotlin.math.abs

class NotchUtil {

    companion object {

        @JvmStatic
        fun hasNotch(context: Context?): Boolean {
            // A null context yields false without running or caching any probe.
            context?.let { ctx ->
                var has = false
                // The non-short-circuit or evaluates every probe even after one returns true, so
                // the first call fills each vendor cache.
                has = has or hasHuaweiNotch(ctx)
                has = has or hasOppoNotch(ctx)
                has = has or hasVivoNotch()
                has = has or hasMiuiNotch()
                has = has or hasOnePlusNotch(ctx)
                // The Android P probe needs an Activity; if getActivity gives null it returns
                // false without caching, so a later call can retry.
                has = has or hasAndroidPNotch(ctx.getActivity())
                return has
            }
            return false
        }

        @JvmStatic
        fun getNotchHeight(context: Context?): Int {
            context?.let { ctx ->
                if (!hasNotch(ctx)) {
                    return 0
                }
                // After the first computation the cached height is returned, except that on a
                // OnePlus 6 the status bar height is re-read on every call.
                if (statusBarChecked) {
                    if (RomUtil.isOnePlus6()) {
                        statusBarHeight = CameraModeUtils.getStatusBarHeight(ctx)
                    }
                    return statusBarHeight
                }
                statusBarChecked = true
                // The ROM checks run in sequence and a later match overwrites an earlier one; the
                // second element of the Huawei size array is taken as the height.
                if (RomUtil.isEmui()) {
                    statusBarHeight = getHuaweiNotchSize(ctx)[1]
                }
                if (RomUtil.isOppo()) {
                    statusBarHeight = 80
                }
                if (RomUtil.isVivo() || RomUtil.isMiui() || RomUtil.isOnePlus6()) {
                    statusBarHeight = CameraModeUtils.getStatusBarHeight(ctx)
                }
                // On Android P and later a positive vertical cutout difference wins over the ROM
                // value. For example, safe insets top 100 and bottom 0 give 100, while equal top
                // and bottom insets give 0 and leave the ROM value in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val height = getCutoutInsets(ctx.getActivity())[1]
                    if (height > 0) {
                        statusBarHeight = height
                    }
                }
                return statusBarHeight
            }
            return 0
        }

        @JvmStatic
        fun hasHuaweiNotch(context: Context?): Boolean {
            context?.let { ctx ->
                if (huaweiChecked) {
                    return huaweiNotch
                }
                // The flag is set before the EMUI check, so on other ROMs the cached false is
                // returned from then on.
                huaweiChecked = true
                if (!RomUtil.isEmui()) {
                    return false
                }
                // HwNotchSizeUtil is loaded through the context's class loader and its static
                // hasNotchInScreen is invoked. Any failure leaves huaweiNotch false, and the outer
                // catch also swallows throwables that are not Exceptions.
                try {
                    try {
                        val cls = ctx.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                        val method = cls.getMethod("hasNotchInScreen")
                        huaweiNotch = method.invoke(cls) as Boolean
                    } catch (e: Exception) {
                        Log.e("MayaNotchUtil", "Failed to check notch screen for Huawei phones.", e)
                    }
                } catch (e: Throwable) {
                }
                return huaweiNotch
            }
            return false
        }

        @JvmStatic
        private fun getHuaweiNotchSize(context: Context): IntArray {
            val result = intArrayOf(0, 0)
            try {
                try {
                    val cls = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                    val method = cls.getMethod("getNotchSize")
                    val obj = method.invoke(cls)
                    return obj as IntArray
                } catch (e: Exception) {
                    Log.e("MayaNotchUtil", "Failed to check notch screen for Huawei phones.", e)
                }
            } catch (e: Throwable) {
            }
            return result
        }

        @JvmStatic
        fun hasOppoNotch(context: Context?): Boolean {
            // The answer is cached after the first call, including when the ROM is not OPPO or the
            // context is null; both cases fix it at false.
            if (oppoChecked) {
                return oppoNotch
            }
            oppoChecked = true
            if (!RomUtil.isOppo()) {
                return false
            }
            val pm = context?.packageManager
            oppoNotch = pm?.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ?: false
            return oppoNotch
        }

        @JvmStatic
        fun hasVivoNotch(): Boolean {
            if (vivoChecked) {
                return vivoNotch
            }
            vivoChecked = true
            if (!RomUtil.isVivo()) {
                return false
            }
            try {
                // Calls the static FtFeature.isFeatureSupport through reflection with the constant
                // argument; if the class or method is missing, the exception is logged and
                // vivoNotch stays false.
                val ftFeatureUtil = Class.forName("android.util.FtFeature")
                val method = ftFeatureUtil.getDeclaredMethod("isFeatureSupport", Int::class.java)
                vivoNotch = method.invoke(ftFeatureUtil, 0x00000020) as Boolean
            } catch (e: Exception) {
                Log.e("MayaNotchUtil", "Failed to check notch screen for VIVO phones.", e)
            }
            return vivoNotch
        }

        @JvmStatic
        fun hasMiuiNotch(): Boolean {
            if (miuiChecked) {
                return miuiNotch
            }
            miuiChecked = true
            if (!RomUtil.isMiui()) {
                return false
            }
            // Only a property value of exactly 1 counts as a notch; the default 0 covers a missing
            // property.
            miuiNotch = SystemPropertyReader().getInt("ro.miui.notch", 0) == 1
            return miuiNotch
        }

        @JvmStatic
        fun hasOnePlusNotch(context: Context?): Boolean {
            if (onePlusChecked) {
                return onePlusNotch
            }
            onePlusChecked = true
            // No device probe runs here: the answer is only whether the product is OnePlus6, and
            // the context is unused.
            onePlusNotch = RomUtil.isOnePlus6()
            return onePlusNotch
        }

        @JvmStatic
        fun hasAndroidPNotch(activity: Activity?): Boolean {
            // The cache flag is set only on paths that reach a definite answer. The early returns
            // below, for a missing short-edges bit or null root insets, leave it unset, so a later
            // call tries again.
            if (androidPChecked) {
                return androidPNotch
            }
            activity?.let { ac ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    androidPChecked = true
                    return false
                }
                // The result is persisted under android_p in the notch_info preferences, so once
                // stored, later processes read it from there without inspecting insets.
                val config = ac.getSharedPreferences("notch_info", Context.MODE_PRIVATE)
                if (config.contains("android_p")) {
                    androidPChecked = true
                    androidPNotch = config.getBoolean("android_p", androidPNotch)
                } else {
                    // If the window's cutout mode lacks the short-edges bit, the current value is
                    // returned without caching or persisting. A null window or attributes makes
                    // the comparison false, and execution continues.
                    if (ac.window?.attributes?.layoutInDisplayCutoutMode?.and(
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) == 0) {
                        Log.e("MayaNotchUtil", "You should set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES flag before calling hasNotchInScreenInAndroidP")
                        return androidPNotch
                    }
                    if (ac.window.decorView.rootWindowInsets == null) {
                        Log.e("MayaNotchUtil", "RootWindowInsets is currently null.")
                        return false
                    }
                    try {
                        // A notch means a positive top safe inset. When displayCutout is null,
                        // androidPNotch keeps its prior value (false unless set earlier), and that
                        // value is stored.
                        ac.window.decorView.rootWindowInsets.displayCutout?.safeInsetTop?.let { androidPNotch = it > 0 }
                        config.edit().putBoolean("android_p", androidPNotch).apply()
                        androidPChecked = true
                    } catch (e: Throwable) {
                        Log.e("MayaNotchUtil", "hasNotchInScreenInAndroidP", e)
                    }
                }
                return androidPNotch
            }
            return false
        }

        // Returns the horizontal and vertical difference of the cutout safe insets
        @JvmStatic
        private fun getCutoutInsets(activity: Activity?): IntArray {
            activity?.let { ac ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {

                        // This is only a warning here: the insets are read regardless of the
                        // cutout mode.
                        if (ac.window?.attributes?.layoutInDisplayCutoutMode?.and(
                                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) == 0) {
                            Log.e("MayaNotchUtil", "You should set LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES flag before calling hasNotchInScreenInAndroidP")
                        }
                        val topSafeInset = ac.window.decorView.rootWindowInsets.displayCutout?.safeInsetTop ?: 0
                        val bottomSafeInset = ac.window.decorView.rootWindowInsets.displayCutout?.safeInsetBottom ?: 0
                        val leftSafeInset = ac.window.decorView.rootWindowInsets.displayCutout?.safeInsetLeft ?: 0
                        val rightSafeInset = ac.window.decorView.rootWindowInsets.displayCutout?.safeInsetRight ?: 0
                        // Example: left 0, right 0, top 120 and bottom 0 yield {0, 120}; a null
                        // displayCutout counts as all-zero insets and yields {0, 0}.
                        return intArrayOf(abs(leftSafeInset - rightSafeInset), abs(topSafeInset - bottomSafeInset))
                    } catch (e: Throwable) {
                        Log.e("", "", e)
                    }
                }
                return intArrayOf(0, 0)
            }
            return intArrayOf(0, 0)
        }

        // Per-vendor detection results, each computed only once
        private var huaweiChecked = false
        private var huaweiNotch = false

        private var oppoChecked = false
        private var oppoNotch = false

        private var vivoChecked = false
        private var vivoNotch = false

        private var miuiChecked = false
        private var miuiNotch = false

        private var onePlusChecked = false
        private var onePlusNotch = false

        private var androidPChecked = false
        private var androidPNotch = false


        /**
         * This is the cached result of getNotchHeight; statusBarChecked is set on the first
         * computation, and the height is reused after that.
         */
        private var statusBarChecked = false
        private var statusBarHeight = 0
    }
}
