/*
 * Describes a selectable face style whose picture may be a drawable resource id or some other
 * image reference, held as a plain Object. getPreset builds the fixed list of built-in styles.
 * mapUrl uses a static name-to-drawable table to put a resource id back onto an item known only by
 * its name.
 */
package com.ss.android.eyeu.model;

import android.support.v4.util.ArrayMap;

import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

public class FaceChangeItem {
    /**
     * Typed as Object so it can carry an Integer drawable id, as every preset does, or another
     * kind of image reference.
     */
    public Object url;
    public String name;
    public String style_name;
    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean selected;

    public FaceChangeItem() {
    }

    public FaceChangeItem(Object url, String name, String style_name) {
        this.url = url;
        this.name = name;
        this.style_name = style_name;
    }

    /**
     * Builds a new mutable list on each call, so callers may reorder items or flag them without
     * affecting later calls. The twelve entries use the same string for name and style_name.
     */
    public static List<FaceChangeItem> getPreset() {
        List<FaceChangeItem> result = new ArrayList<>();
        result.add(new FaceChangeItem(R.drawable.woman_cricket, "woman_cricket", "woman_cricket"));
        result.add(new FaceChangeItem(R.drawable.man_cricket, "man_cricket", "man_cricket"));
        result.add(new FaceChangeItem(R.drawable.woman_pinkhiphop, "woman_pinkhiphop", "woman_pinkhiphop"));
        result.add(new FaceChangeItem(R.drawable.woman_rosecrown, "woman_rosecrown", "woman_rosecrown"));
        result.add(new FaceChangeItem(R.drawable.woman_greencrown, "woman_greencrown", "woman_greencrown"));
        result.add(new FaceChangeItem(R.drawable.woman_branchcrown, "woman_branchcrown", "woman_branchcrown"));
        result.add(new FaceChangeItem(R.drawable.woman_fabulous, "woman_fabulous", "woman_fabulous"));
        result.add(new FaceChangeItem(R.drawable.man_mansstory, "man_mansstory", "man_mansstory"));
        result.add(new FaceChangeItem(R.drawable.woman_lady, "woman_lady", "woman_lady"));
        result.add(new FaceChangeItem(R.drawable.man_movie, "man_movie", "man_movie"));
        result.add(new FaceChangeItem(R.drawable.woman_ellb, "woman_ellb", "woman_ellb"));
        result.add(new FaceChangeItem(R.drawable.woman_beauty, "woman_beauty", "woman_beauty"));
        return result;
    }

    /**
     * Keyed by the same twelve names that getPreset uses, so an item rebuilt from one of those
     * names maps back to its drawable.
     */
    private static ArrayMap<String, Integer> NameToResMap = new ArrayMap<>();
    static {
        NameToResMap.put("woman_cricket", R.drawable.woman_cricket);
        NameToResMap.put("man_cricket", R.drawable.man_cricket);
        NameToResMap.put("woman_pinkhiphop", R.drawable.woman_pinkhiphop);
        NameToResMap.put("woman_rosecrown", R.drawable.woman_rosecrown);
        NameToResMap.put("woman_greencrown", R.drawable.woman_greencrown);
        NameToResMap.put("woman_branchcrown", R.drawable.woman_branchcrown);
        NameToResMap.put("woman_fabulous", R.drawable.woman_fabulous);
        NameToResMap.put("man_mansstory", R.drawable.man_mansstory);
        NameToResMap.put("woman_lady", R.drawable.woman_lady);
        NameToResMap.put("man_movie", R.drawable.man_movie);
        NameToResMap.put("woman_ellb", R.drawable.woman_ellb);
        NameToResMap.put("woman_beauty", R.drawable.woman_beauty);
    }

    /**
     * Changes url in place only when name is a preset key; for example, "man_movie" sets url to
     * R.drawable.man_movie. A null item or an unknown name leaves everything unchanged.
     */
    public static void mapUrl(FaceChangeItem faceChangeItem) {
        if (faceChangeItem != null) {
            Integer resId = NameToResMap.get(faceChangeItem.name);
            if (resId != null) {
                faceChangeItem.url = resId;
            }
        }
    }
}
