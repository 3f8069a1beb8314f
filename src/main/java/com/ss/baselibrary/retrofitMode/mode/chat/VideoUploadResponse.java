/*
 * Video upload reply: besides message and toast it carries a nested data object with poster URL,
 * poster URI, width and height; check success() before reading it.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class VideoUploadResponse extends NResponse {
    public DataBean data;

    public static class DataBean {
        public String posterUrl;
        public String posterUri;
        public int width;
        public int height;
    }
}
