/*
 * Payload of getVideoPlayUrl, holding only the playable URL string.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class GetVideoPlayResponse {
    public String playUrl;
}
