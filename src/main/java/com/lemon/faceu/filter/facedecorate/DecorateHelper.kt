/*
 * Maps beauty and face-shape type codes to default levels, current levels, blocked and default
 * checks, and effect-engine keys. Levels for types 13, 14 and 15 come from the BeautyParams picked
 * by getStorage, type 10002 reads the skin item and other types read FaceDecorateInfo.
 * applyEnginePercentages pushes those levels to the engine as fractions, one raw group type per
 * call.
 */
package com.lemon.faceu.filter.facedecorate

import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.filter.BeautyTypeItemData
import com.lemon.pieffect.EffectEngineWrapper

object DecorateHelper {

    private fun getDataMode(): DataMode {
        // The new pipeline reads the persistent storage and the old one the in-memory storage, so
        // each pipeline sees its own whitening, wrinkle and whiteteeth levels.
        if (CaptureSettings.isUseNewPipeline()) {
            return DataMode.PERSISTENT
        }
        return DataMode.MEMORY
    }

    fun isBlocked(type: Int, item: BeautyTypeItemData, decorate: FaceDecorateInfo?, offline: Boolean): Boolean {
        // Type 10002 is blocked when its skin level isn't zero, and 13 to 15 when their stored
        // level is nonzero. Any other type needs a non-null decorate, a nonzero level and offline
        // false, e.g. type 2 at level 40 while offline is not blocked.
        return when (type) {
            10002 -> !item.isLevelZero()
            13 -> getStorage(getDataMode()).hasWhitening()
            14 -> getStorage(getDataMode()).hasWrinkle()
            15 -> getStorage(getDataMode()).hasWhiteteeth()
            else -> decorate != null && decorate.getLevel(type) != 0 && !offline
        }
    }

    fun isDefaultDecorate(item: BeautyTypeItemData, decorate: FaceDecorateInfo?): Boolean {
        // A null decorate counts as default, so the result then rests on the skin item and the
        // stored levels.
        return (item.isDefaultLevel() && (decorate?.isDefault(CaptureSettings.isUseNewPipeline()) ?: true)
                && getStorage(getDataMode()).isDefaultLevels())
    }

    fun getDefaultLevel(type: Int): Int {
        // These match the defaults set by BeautyParams.reset.
        return when (type) {
            13 -> 0
            14 -> 0
            15 -> 35
            else -> FaceDecorateInfo.getDefaultLevel(type)
        }
    }

    fun getDecorateLevel(type: Int, item: BeautyTypeItemData, decorate: FaceDecorateInfo): Int {
        return when (type) {
            13 -> getStorage(getDataMode()).whiteningLevel
            14 -> getStorage(getDataMode()).wrinkleLevel
            15 -> getStorage(getDataMode()).whiteteethLevel
            10002 -> item.skinLevel
            else -> decorate.getLevel(type)
        }
    }

    /**
     * The lambdas are invoked only for raw types 4 and 3, so their lookup happens only when that
     * group is applied. Raw type 4 sets the thirteen deform keys, 3 the skin beauty, 18 whitening
     * and 20 wrinkle and teeth, and any other value sets nothing.
     */
    fun applyEnginePercentages(engine: EffectEngineWrapper,
                               rawType: Int,
                               skinItem: () -> BeautyTypeItemData?,
                               decorate: () -> FaceDecorateInfo?) {
        if (rawType == 4) {
            decorate()?.let {
                // Each deform key gets the adjusted level of the type that getEngineKey maps to
                // it, e.g. 10001 to Internal_Deform_Overall.
                engine.setPercentage("Internal_Deform_Overall", it.getAdjustedLevel(10001).toPercent())
                engine.setPercentage("Internal_Deform_Face", it.getAdjustedLevel(2).toPercent())
                engine.setPercentage("Internal_Deform_Forehead", it.getAdjustedLevel(5).toPercent())
                engine.setPercentage("Internal_Deform_Nose", it.getAdjustedLevel(4).toPercent())
                engine.setPercentage("Internal_Deform_Eye", it.getAdjustedLevel(1).toPercent())
                engine.setPercentage("Internal_Deform_Chin", it.getAdjustedLevel(3).toPercent())
                engine.setPercentage("Internal_Deform_RotateEye", it.getAdjustedLevel(6).toPercent())
                engine.setPercentage("Internal_Deform_CutFace", it.getAdjustedLevel(7).toPercent())
                engine.setPercentage("Internal_Deform_Zoom_Cheekbone", it.getAdjustedLevel(8).toPercent())
                engine.setPercentage("Internal_Deform_Zoom_Jawbone", it.getAdjustedLevel(9).toPercent())
                engine.setPercentage("Internal_Deform_MovNose", it.getAdjustedLevel(10).toPercent())
                engine.setPercentage("Internal_Deform_ZoomMouth", it.getAdjustedLevel(11).toPercent())
                engine.setPercentage("Internal_Deform_MouthCorner", it.getAdjustedLevel(12).toPercent())
            }
        }

        if (rawType == 3) {
            skinItem()?.let {
                engine.setPercentage("Internal_Beauty", it.skinLevel.toPercent())
            }
        }

        if (rawType == 18) {
            engine.setPercentage("Internal_WhiteningFilter", getStorage(getDataMode()).whiteningLevel.toPercent())
        }

        if (rawType == 20) {
            engine.setPercentage("Internal_ImproveLooks_RemoveNasolabialFolds", getStorage(getDataMode()).wrinkleLevel.toPercent())
            engine.setPercentage("Internal_ImproveLooks_BrightenTeeth", getStorage(getDataMode()).whiteteethLevel.toPercent())
        }
    }

    private fun Int.toPercent(): Float {
        // Divides in float, e.g. 35 becomes 0.35.
        return this / 100F
    }

    fun isBeautyType(type: Int): Boolean {
        return when (type) {
            10002 -> true
            13,
            14,
            15 -> true
            else -> false
        }
    }
    
    /**
     * Accepts exactly the same four codes as isBeautyType: 10002, 13, 14 and 15.
     */
    fun isBeautyOrFaceType(groupType: Int): Boolean {
        return groupType == 10002 ||
                groupType == 13 ||
                groupType == 14 ||
                groupType == 15
    }

    fun isDeformType(type: Int): Boolean {
        // Only 1, 3, 4, 5, 6, 10 and 11 count, so the other deform codes 2, 7, 8, 9 and 12 return
        // false.
        return when (type) {
            1,
            3,
            4,
            5,
            6,
            10,
            11 -> true
            else -> false
        }
    }

    fun getEngineKey(type: Int): String {
        return when (type) {
            1 -> "Internal_Deform_Eye"
            2 -> "Internal_Deform_Face"
            3 -> "Internal_Deform_Chin"
            4 -> "Internal_Deform_Nose"
            5 -> "Internal_Deform_Forehead"
            6 -> "Internal_Deform_RotateEye"
            7 -> "Internal_Deform_CutFace"
            8 -> "Internal_Deform_Zoom_Cheekbone"
            9 -> "Internal_Deform_Zoom_Jawbone"
            10 -> "Internal_Deform_MovNose"
            11 -> "Internal_Deform_ZoomMouth"
            12 -> "Internal_Deform_MouthCorner"
            13 -> "Internal_WhiteningFilter"
            14 -> "Internal_ImproveLooks_RemoveNasolabialFolds"
            15 -> "Internal_ImproveLooks_BrightenTeeth"
            10001 -> "Internal_Deform_Overall"
            10002 -> "Internal_Beauty"
            else -> ""
        }
    }

    fun keepFlagForType(type: Int, currentFlag: Boolean): Boolean {
        // For 10002 and 13 to 15 the flag is always cleared, and every other type passes
        // currentFlag through unchanged.
        return when (type) {
            10002 -> false
            13,
            14,
            15 -> false
            else -> currentFlag
        }
    }
}
