package com.lemon.faceu.decorate.tool;

/**
 * Whether an editing tool is in use on the decorate page; reset clears it.
 */
public class ToolState {
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void reset() {
        active = false;
    }
}
