/*
 * Plain mutable data holder describing one share request; no field is validated here.
 */
package com.lm.share;

public class ShareInfo {
    public String title;
    public String desc;
    public String imageUrl;
    public String filePath;
    public String coverPath;
    public String fileName;
    public boolean isVideo;
    public int mediaType;
    public String shareUrl;
    public String channel;
}
