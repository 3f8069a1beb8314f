package com.lemon.faceu.decorate.tool;

/**
 * Whether the decorate page's tools (its buttons) are held by a save or share in progress: set
 * when the page disables them, cleared by reset once the save tip shows.
 */
public class ToolState {
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        ToolState.active = active;
    }

    public static void reset() {
        active = false;
    }
}
