/*
 * Chooses where the shutter button's animations and progress colors come from. On first use it
 * activates the stored version only if the config is valid, fully unpacked, has status 1 and falls
 * inside its begin–end window. It then deletes, in the background, every folder under the resource
 * directory except the stored version's. While cacheEnabled is true, playAnimation and
 * getProgressColors read from the active version's folder. Otherwise, or when files are missing,
 * they fall back to bundled resources or default colors.
 */
package com.lemon.faceu.business.bizshutter

import android.content.res.Resources
import android.graphics.Color
import android.support.annotation.RawRes
import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.lemon.faceu.common.settings.AppSettings
import com.lm.components.thread.ThreadHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.Charset

object ShutterResourceLoader {

    /**
     * Zero means no downloaded version is in use; only init sets it.
     */
    private var cachedVersion: Int = 0

    init {
        val config = ShutterPrefs.getConfig()
        val version = config.version

        if (!config.isInvalid() && config.downloadStatus == 2) {
            // The stored begin and end are compared as epoch seconds, with end exclusive.
            val now = System.currentTimeMillis() / 1000
            if (now >= config.beginTime && now < config.endTime && config.status == 1) {
                cachedVersion = version

                // Report resource displayed event
                ShutterPrefs.reportEvent("show_shoot_button_resource", config)
            }
        }

        ThreadHelper.post({
            val dir = File(ShutterPrefs.resourceDir)
            if (dir.exists() && dir.isDirectory) {
                // Keeps the stored version's folder even when that version was not activated
                // above, so a version that is still downloading is not removed.
                dir.listFiles().filter { it.name != version.toString() }.apply { deleteFiles(this) }
            }
        }, "remove")
    }

    private fun deleteFiles(files: List<File>) {
        files.forEach {
            if (it.isDirectory) {
                it.deleteRecursively()
            } else {
                it.delete()
            }
        }
    }

    // While enabled and a cached version is active, animations are loaded from
    // the downloaded resources before falling back to the bundled raw resources.
    var cacheEnabled: Boolean = true

    /**
     * Cancelling detaches the previous request's listener, so only the latest playAnimation call
     * reaches its callback.
     */
    private var currentAnimation: Cancellable? = null

    @Synchronized
    fun playAnimation(@RawRes rawRes: Int, listener: CompositionCallback) {
        // When no stream can be opened, nothing is loaded and the previous request keeps running.
        val source = openAnimationStream(rawRes)
        source?.apply {
            currentAnimation?.cancel()
            currentAnimation = null

            // Keys differ with cacheEnabled, so Lottie's composition cache keeps the two loads of
            // the same raw id apart.
            val cacheKey = rawRes.toString()
                    .let { if (cacheEnabled) it else it + "_im" }

            val resultListener = object : LottieListener<LottieComposition> {
                override fun onResult(c: LottieComposition) {
                    listener.onCompositionLoaded(c)
                }
            }
            val task = LottieCompositionFactory.fromJsonInputStream(this, cacheKey)
                    .addListener(resultListener)
            currentAnimation = Cancellable { task.removeListener(resultListener) }
        }
        return
    }

    /**
     * Falls back to the bundled raw resource when the id has no mapped file name or the version
     * folder lacks that file.
     */
    private fun openAnimationStream(@RawRes rawRes: Int): InputStream? {
        return if (cachedVersion > 0 && cacheEnabled) {
            openCachedStream(resourceFileNamesOf(rawRes), cachedVersion) ?: openRawStream(rawRes)
        } else {
            openRawStream(rawRes)
        }
    }

    private fun resourceFileNamesOf(@RawRes rawRes: Int): String? {
        return ShutterPrefs.resourceFileNames[rawRes]
    }

    private fun openCachedStream(fileName: String?, version: Int): InputStream? {
        return fileName?.let {
            val file = File("${ShutterPrefs.resourceDir}/$version/$fileName")
            if (file.exists() && file.isFile) {
                FileInputStream(file)
            } else null
        }
    }

    private fun openRawStream(@RawRes rawRes: Int): InputStream? {
        return try {
            AppSettings.getInstance().context.resources.openRawResource(rawRes)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    /**
     * Returned whenever no usable downloaded colors exist.
     */
    private val defaultProgressColors = intArrayOf(
            Color.parseColor("#FF7BE3FF"), Color.parseColor("#FF7FF9C0")
    )

    /**
     * Reads progress_colors from params.txt in the active version folder and adds a missing
     * leading # to each entry. Fewer than two colors, a missing file or any parse error gives the
     * defaults, so a single entry "7BE3FF" also returns the defaults.
     */
    fun getProgressColors(): IntArray {
        if (cachedVersion > 0 && cacheEnabled) {
            val file = File("${ShutterPrefs.resourceDir}/$cachedVersion/params.txt")
            if (file.exists() && file.isFile) {
                return try {
                    val json = String(FileInputStream(file).use { it.readBytes() }, Charset.defaultCharset())
                    val array = JSONObject(json).get("progress_colors") as JSONArray

                    val length = array.length()
                    val colors = mutableListOf<Int>()

                    for (i in 0 until length) {
                        val color = (array.get(i) as String).trim()
                        colors.add(Color.parseColor(
                                if (color.startsWith("#")) color else "#$color")
                        )
                    }

                    if (colors.size < 2) defaultProgressColors else colors.toIntArray()
                } catch (exc: Exception) {
                    exc.printStackTrace()
                    defaultProgressColors
                }
            }
        }
        return defaultProgressColors
    }

}
