/*
 * Payload of getUploadVideoUrl: the URL to upload to and the id assigned to the video.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class GetVideoUploadUrlResponse {
    public String uploadUrl;
    public String videoId;
}
