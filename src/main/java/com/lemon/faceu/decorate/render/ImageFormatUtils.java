package com.lemon.faceu.decorate.render;

/**
 * Tells an image file's format from its first bytes: 1 for JPEG (FF D8 FF), 0 for anything else.
 */
public class ImageFormatUtils {

    public static int detectFormat(byte[] bytes) {
        if (bytes != null && bytes.length >= 3 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8
                && (bytes[2] & 0xFF) == 0xFF) {
            return 1;
        }
        return 0;
    }
}
