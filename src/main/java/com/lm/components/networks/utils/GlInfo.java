/*
 * Reads the GL vendor, version and renderer strings by making a throwaway 16x16 offscreen context
 * and then destroying it, and gives three empty strings on any failure.
 */
package com.lm.components.networks.utils;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class GlInfo {

    public static String[] getGlStrings() {
        String[] outGlStrings = new String[3];

        try {
            OffscreenGl offscreenGlContext = new OffscreenGl();
            try {
                GL10 gl = offscreenGlContext.createPbuffer(16, 16).getGl();

                outGlStrings[0] = gl.glGetString(GL10.GL_VENDOR);
                outGlStrings[1] = gl.glGetString(GL10.GL_VERSION);
                outGlStrings[2] = gl.glGetString(GL10.GL_RENDERER);
            } finally {
                offscreenGlContext.destroy();
            }
        } catch (Throwable t) {
            // Any throw, including one from destroy, blanks all three slots, so strings read
            // before the failure are replaced as well.
            Arrays.fill(outGlStrings, "");
        }

        return outGlStrings;
    }

    public static String getRenderer() {
        String[] strings = getGlStrings();
        if (strings.length > 0)
            return strings[2];
        else
            return "";
    }

}
