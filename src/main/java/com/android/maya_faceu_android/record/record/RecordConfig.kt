/*
 * Bundles a recording request's business source, optional passthrough Bundle, camera side and
 * scale; only the first two are readable from outside.
 */
package com.android.maya_faceu_android.record.record

import android.os.Bundle
import com.android.maya_faceu_android.record.model.BusinessSource

class RecordConfig(
    val from: BusinessSource,
    val passthroughData: Bundle?,
    private val frontOrBack: FrontOrBackCamera,
    private val scale: Float
)
