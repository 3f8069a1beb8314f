package com.ss.android.eyeu.common.main;

import com.ss.android.eyeu.model.EffectCategory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** What the older app's main screen keeps while it runs: the paths of the stickers the camera has,
 * and where the effect store was left. */
public class MainStateHolder {
    public static final Set<String> stickerPaths = new HashSet<>();
    /** the effect store: the categories last served, the page shown, its list's scroll and the app bar */
    public static List<EffectCategory> categoryCache;
    public static int selectedPage;
    public static int lastScrollPosition;
    public static int lastScrollOffset;
    public static boolean appBarExpanded = true;
}
