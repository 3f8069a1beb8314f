package com.lemon.faceu.openglfilter.gpuimage.section;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

/**
 * The section that follows the tracked face; a group prepares it when the self filter is on.
 */
public class FaceTrackingSection extends BaseFilter {
}
