/* Stand-in for the maker's TOS uploader SDK's result of one uploaded file (com.ss.ttuploader). */
package com.ss.ttuploader;

public class TTImageInfo {
    public String mImageUri;
}
