/*
 * Holds one file entry from the file list payload: seven string fields plus an integer pos.
 */
package com.ss.baselibrary.retrofitMode.mode;

public class CloudFile {
    public String content;
    public String icon;
    public String md5;
    public String path;
    public String tag;
    public String url;
    public String type;
    public int pos;
}
