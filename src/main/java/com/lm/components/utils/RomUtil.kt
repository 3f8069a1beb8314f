/*
 * Identifies the vendor ROM by reading system properties through the getprop command, falling back
 * to Build fields, and caches the name so later queries only compare strings. Every is* helper
 * goes through check except isOnePlus6, which reads Build.PRODUCT directly and is unaffected by
 * the cache.
 */
package com.lm.components.utils

import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class RomUtil {

    companion object {

        // ROM detection result, filled once by check()
        private var romName: String? = null
        /**
         * Set only in the fallback branch of check. It ends as Build.DISPLAY for Flyme and
         * "unknown" for other unmatched ROMs, and stays null when a property matched.
         */
        private var romVersion: String? = null

        @JvmStatic
        fun isEmui(): Boolean {
            return check("EMUI")
        }

        @JvmStatic
        fun isMiui(): Boolean {
            return check("MIUI")
        }

        @JvmStatic
        fun isVivo(): Boolean {
            return check("VIVO")
        }

        @JvmStatic
        fun isOppo(): Boolean {
            return check("OPPO")
        }

        @JvmStatic
        fun isOnePlus6(): Boolean {
            return Build.PRODUCT == "OnePlus6"
        }

        @JvmStatic
        fun getName(): String? {
            if (romName == null) {
                // An empty name matches no ROM; the call is made only to fill romName.
                check("")
            }
            return romName
        }

        fun check(rom: String): Boolean {
            if (romName != null) {
                return romName == rom
            }

            // Properties are probed in a fixed order and the first non-empty one wins, so a device
            // setting both the MIUI and EMUI keys is reported as MIUI. Each probe launches a
            // separate getprop process.
            if (!TextUtils.isEmpty(getProp(KEY_VERSION_MIUI))) {
                romName = "MIUI"
            } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_EMUI))) {
                romName = "EMUI"
            } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_OPPO))) {
                romName = "OPPO"
            } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
                romName = "VIVO"
            } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_SMARTISAN))) {
                romName = "SMARTISAN"
            } else {
                romVersion = Build.DISPLAY
                if (romVersion!!.toUpperCase().contains("FLYME")) {
                    romName = "FLYME"
                } else {
                    romVersion = "unknown"
                    // Unrecognized ROMs are named by the upper-cased manufacturer, so check
                    // compares the requested name against that.
                    romName = Build.MANUFACTURER.toUpperCase()
                }
            }
            return romName == rom
        }

        fun getProp(name: String): String? {
            var line: String?
            var input: BufferedReader? = null
            try {
                // Only the first output line is returned; an IOException gives null, and
                // TextUtils.isEmpty in check treats null and an empty line alike as absent.
                val p = Runtime.getRuntime().exec("getprop $name")
                input = BufferedReader(InputStreamReader(p.inputStream), 1024)
                line = input.readLine()
                input.close()
            } catch (ex: IOException) {
                Log.e("MayaDeviceUtil", "Unable to read prop $name", ex)
                return null
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            return line
        }

        private const val KEY_VERSION_MIUI = "ro.miui.ui.version.name"
        private const val KEY_VERSION_EMUI = "ro.build.version.emui"
        private const val KEY_VERSION_OPPO = "ro.build.version.opporom"
        private const val KEY_VERSION_SMARTISAN = "ro.smartisan.version"
        private const val KEY_VERSION_VIVO = "ro.vivo.os.version"
    }
}
