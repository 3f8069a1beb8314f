package com.ss.android.eyeu.edit.artfilter.model;

import java.util.ArrayList;
import java.util.List;

/** One art filter style: its thumbnail, shown name and the style name that the art filter engine takes. */
public class ArtFilter {
    public String url;
    public String name;
    public String style_name;
    public boolean selected;
    public boolean canUse = true;
    public NeedOption need_option;

    public ArtFilter(String url, String name, String style_name) {
        this.url = url;
        this.name = name;
        this.style_name = style_name;
    }

    /** What a style needs from the picture. */
    public static class NeedOption {
        /** a face, and no camera sticker on it */
        public boolean face;
    }

    /** The styles the app ships, used while the server gives none. */
    public static List<ArtFilter> getPreset() {
        List<ArtFilter> presets = new ArrayList<>();
        presets.add(new ArtFilter("", "Sketch", "sketch"));
        presets.add(new ArtFilter("", "Ink", "ink"));
        presets.add(new ArtFilter("", "Sunset", "sunset"));
        return presets;
    }
}
