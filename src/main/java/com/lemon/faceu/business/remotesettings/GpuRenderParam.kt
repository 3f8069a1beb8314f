/*
 * Supplies the "GPU_render" pair with the renderer string from GpuInfoHelper.
 */
package com.lemon.faceu.business.remotesettings

import com.lm.components.utils.GpuInfoHelper

class GpuRenderParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = "GPU_render" to GpuInfoHelper.getGpuRenderer()
}
