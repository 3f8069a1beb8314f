/*
 * Holds the source URL and local target file of one download.
 */
package com.lm.components.download;

import java.io.File;

public class DownloadRequest {
    public String url;       // 下载链接
    public File file;        // 下载的本地地址

    public DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }
}
