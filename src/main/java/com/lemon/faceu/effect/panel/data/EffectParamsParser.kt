/*
 * Reads an unzipped effect package's parameter file and writes its values into storage.
 * applyParams calls parseParams, which builds a full EffectInfo for the given id and, optionally,
 * a play-guidance entity. parseParams uses defaults when the directory or file is missing. The
 * EffectInfo is always saved through saveEffect; the guidance is saved only when storage is an
 * EffectStorage.
 */
package com.lemon.faceu.effect.panel.data

import android.text.TextUtils
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.common.effectstg.MaskedEffectEntity
import com.lemon.faceu.effect.panel.core.saveEffect
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.utils.FileUtils
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

object EffectParamsParser {

    fun applyParams(storage: EffectStorageBase, effectId: Long, path: String) {
        val (effectInfo, guidance) = parseParams(effectId, path)
        effectInfo.saveEffect(storage)

        if (guidance != null) {
            if (storage is EffectStorage) {
                storage.savePlayGuide(guidance)
            }
        }
    }

    private fun parseParams(effectId: Long, path: String): Pair<EffectInfo, MaskedEffectEntity?> {
        val effectInfo = EffectInfo()
        effectInfo.effectId = effectId

        // Every value below is written to the EffectInfo even when no file is read. A missing
        // package therefore resets these fields to the defaults: zeros, empty strings, false, and
        // -1 for filterable.
        var cyclicCount = 0
        var volumeControl = 0
        var panelTips = ""
        var isMix = 0
        var touchable = 0
        var isGame = 0
        var filterable = -1
        var isVoicemorph = 0
        var camera = 0
        var faceModeIcon = 0
        var locationSticker = 0
        var guideBtnTitle = ""
        var guideBtnTitleColor = ""
        var guideBtnBgColor = ""
        var guideMaterial = ""
        var sliderPriority = ""
        var businessSticker = false
        var businessDeeplink = ""
        var businessSchema = ""
        var businessIcon = ""
        var businessText = ""
        var textSticker = false
        var textDefault = ""
        var textLimitNum = 0
        var isVoiceRecognition = false

        val file = File(path)
        if (file.exists() && file.isDirectory) {
            // params.txt is preferred; the file named params is tried only when params.txt does
            // not exist.
            var paramFile = File(path, "params.txt")
            if (!paramFile.exists()) {
                paramFile = File(path, "params")
            }
            if (paramFile.exists()) {
                val reader = FileInputStream(paramFile).reader()
                val content = FileUtils.readTextAndClose(reader)
                // Malformed JSON makes the JSONObject constructor throw, and the exception leaves
                // applyParams before anything is saved. Missing keys fall back to 0, an empty
                // string or false through the opt getters; filterable keeps -1.
                val paramObject = JSONObject(content)
                cyclicCount = paramObject.optInt("cyclicCount")
                volumeControl = paramObject.optInt("volumeControl")
                panelTips = paramObject.optString("panelTips")
                isMix = paramObject.optInt("isMix")
                touchable = paramObject.optInt("touchable")
                isGame = paramObject.optInt("isGame")
                filterable = paramObject.optInt("filterable", -1)
                // isVoicemorph is read as a JSON boolean and stored as 1 or 0. businessSticker,
                // textSticker and isVoiceRecognition are read as ints, and only the value 1 counts
                // as true.
                isVoicemorph = if (paramObject.optBoolean("isVoicemorph")) 1 else 0
                camera = paramObject.optInt("camera")
                faceModeIcon = paramObject.optInt("faceModeIcon")
                locationSticker = paramObject.optInt("locationSticker")
                guideBtnTitle = paramObject.optString("guideBtnTitle")
                guideBtnTitleColor = paramObject.optString("guideBtnTitleColor")
                guideBtnBgColor = paramObject.optString("guideBtnBgColor")
                guideMaterial = paramObject.optString("guideMaterial")
                // The array is kept as its JSON text, for example [1,2]. A missing key or a value
                // that is not an array gives an empty string.
                sliderPriority =  paramObject.optJSONArray("sliderPriority")?.toString() ?: ""
                businessSticker = paramObject.optInt("businessSticker", 0) == 1
                businessDeeplink = paramObject.optString("businessDeeplink", "")
                businessSchema = paramObject.optString("businessSchema", "")
                businessIcon = paramObject.optString("businessIcon", "")
                businessText = paramObject.optString("businessText", "")
                // A non-empty icon name is joined onto the package directory, so path /d/e and
                // icon a.png give /d/e/a.png.
                if (!TextUtils.isEmpty(businessIcon)) {
                    businessIcon = path + File.separator + businessIcon
                }
                textSticker = paramObject.optInt("textSticker") == 1
                textDefault = paramObject.optString("textDefault")
                textLimitNum = paramObject.optInt("textLimitNum")
                isVoiceRecognition = paramObject.optInt("isVoiceRecognition", 0) == 1
            }
        }
        effectInfo.also {
            it.cyclicCount = cyclicCount
            it.volumeControl =volumeControl
            it.panelTips = panelTips
            it.isMix = isMix
            it.isTouchable = touchable
            it.isVoiceChange = isVoicemorph
            it.isFilterable = filterable
            it.userFrontFacingCamera = camera
            it.faceModeIcon = faceModeIcon
            it.isGame = isGame
            it.isLocationSticker = locationSticker
            // Guidance is flagged only when guideMaterial is non-empty. This flag also decides
            // below whether a MaskedEffectEntity is built.
            it.isNeedShowPlayGuidance = if (!TextUtils.isEmpty(guideMaterial)) 1 else 0
            it.adjustBarConfig = sliderPriority
            it.setBusinessSticker(businessSticker)
            it.businessDeeplink = businessDeeplink
            it.businessSchema = businessSchema
            it.businessIcon = businessIcon
            it.businessText = businessText
            it.setTextSticker(textSticker)
            it.defaultText = textDefault
            it.textLimited = textLimitNum
            // Stored as the text "true" or "false".
            it.isVoiceRecognition = isVoiceRecognition.toString()
        }

        var playGuidance: MaskedEffectEntity? = null
        if (effectInfo.isNeedShowPlayGuidance == 1) {
            // The guidance values go into the entity's existing fields: displayName holds the
            // button title, iconUrl the title color, md5 the background color, and zipRelUrl the
            // guide material.
            val guidanceInfo = MaskedEffectEntity()
            guidanceInfo.effectId = effectId
            guidanceInfo.displayName = guideBtnTitle
            guidanceInfo.iconUrl = guideBtnTitleColor
            guidanceInfo.md5 = guideBtnBgColor
            guidanceInfo.zipRelUrl = guideMaterial
            playGuidance = guidanceInfo
        }
        Logger2.d("EffectParamsParser", effectInfo.toString())
        return effectInfo to playGuidance
    }
}
