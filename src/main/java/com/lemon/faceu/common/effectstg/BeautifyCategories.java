/*
 * Lists effect category tags as String arrays: one method returns the complete set, and the others
 * return the beautify, body-reshape, filter and makeup subsets. Each call builds a new array, so
 * callers may change what they get back.
 */
package com.lemon.faceu.common.effectstg;

public class BeautifyCategories {

    public static class Categories {

        public static String[] getAllBeautifyTypes() {
            return new String[]{
                "beautify",
                "body_reshape",
                "filter",
                "skin",
                "lipstick",
                "blusher",
                "eyebrows",
                "shadow",
                "contacts",
                "hair coloring",
                "eye shadow",
                "eyeliner",
                "complexion",
                "white",
                "wrinkles_teeth"};
        }

        public static String[] getBeautifyTypes() {
            return new String[]{"beautify"};
        }

        public static String[] getBodyReshapeTypes() {
            return new String[]{"body_reshape"};
        }

        public static String[] getFilterTypes() {
            return new String[]{"filter"};
        }

        /**
         * These nine tags, including skin, are the same set that EffectUtils.isSkinOrMakeupType
         * accepts.
         */
        public static String[] getMakeupTypes() {
            return new String[]{"skin", "lipstick", "blusher", "eyebrows", "shadow", "contacts", "hair coloring", "eye shadow", "eyeliner"};
        }
    }
}
