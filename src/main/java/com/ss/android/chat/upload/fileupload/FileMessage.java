package com.ss.android.chat.upload.fileupload;

/**
 * A file to upload: its path, its id on the server and the address it goes to.
 */
public class FileMessage {
    private String path;
    private String id;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
