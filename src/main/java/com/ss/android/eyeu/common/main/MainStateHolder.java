package com.ss.android.eyeu.common.main;

import java.util.HashSet;
import java.util.Set;

/** What the older app's main screen keeps while it runs: the paths of the stickers the camera has. */
public class MainStateHolder {
    public static final Set<String> stickerPaths = new HashSet<>();
}
