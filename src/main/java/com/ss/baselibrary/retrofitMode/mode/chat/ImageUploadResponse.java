/*
 * Upload reply that adds a nested data object carrying the image URL to NResponse's message and
 * toast; check success() before reading data.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class ImageUploadResponse extends NResponse {

    public DataBean data;

    public static class DataBean {
        public String imageUrl;
    }
}
