/* Stand-in for the ByteDance TOS uploader SDK's result of one uploaded file (com.ss.ttuploader). */
package com.ss.ttuploader;

public class TTImageInfo {
    public String mImageUri;
}
