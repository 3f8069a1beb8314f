/*
 * Public, mutable static values shared by the panel: a debug flag that is off by default, and two
 * long values.
 */
package com.lemon.faceu.effect.panel.ui;

public class PanelConstants {
    public static boolean debugEnabled = false;
    public static long magicOffset = -413L;
    public static long stepSize = 2L;
}
