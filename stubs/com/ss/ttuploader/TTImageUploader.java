/* Stand-in for the ByteDance TOS uploader SDK (com.ss.ttuploader.TTImageUploader): keeps the files,
 * domains, key and authorization it is given; start() sends nothing and reports no progress. */
package com.ss.ttuploader;

public class TTImageUploader {
    private String[] filePaths = new String[0];
    private String authorization;
    private String fileUploadDomain;
    private String imageUploadDomain;
    private String userKey;
    private TTImageUploaderListener listener;
    private boolean started;

    public void setFilePath(int count, String[] paths) {
        filePaths = paths == null ? new String[0] : paths;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setFileUploadDomain(String domain) {
        fileUploadDomain = domain;
    }

    public void setImageUploadDomain(String domain) {
        imageUploadDomain = domain;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }
}
