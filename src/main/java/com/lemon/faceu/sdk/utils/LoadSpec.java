package com.lemon.faceu.sdk.utils;

/** Holders that loaders and decoders fill in: load options, an int out-value and a size. */
public class LoadSpec {

    /** Options a disk cache is opened with. */
    public static class Options {
        /** Set by the cache on a hit: the stored entry's length in bytes. */
        public long value;
    }

    public static class IntHolder {
        public int value;

        public IntHolder(int value) {
            this.value = value;
        }
    }

    public static class SizeHolder {
        public int width;
        public int height;

        public SizeHolder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SizeHolder && ((SizeHolder) o).width == width && ((SizeHolder) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }
    }
}
