/*
 * Chooses the pack-buffer reader when CameraConfig.forbidPboReader is false and GLES 3.0 is
 * supported, and the plain glReadPixels reader otherwise.
 */
package com.lm.fucamera.pixels;

import com.lm.camerabase.core.CameraConfig;
import com.lm.camerabase.utils.OpenGlUtils;

/**
 * Description：根据手机设置，选用普通的方法或PBO方法从OpenGL中读取pixel数据<br>
 */
public class PixelsReaderFactory {

    public static PixelsReader create() {
        if (!CameraConfig.forbidPboReader && OpenGlUtils.supportsGles30()) {
            return new PboPixelsReader();
        } else {
            return new PixelsReader();
        }
    }
}
