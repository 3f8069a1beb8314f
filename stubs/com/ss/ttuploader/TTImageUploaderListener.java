/* Stand-in for the maker's TOS uploader SDK's progress callback (com.ss.ttuploader). */
package com.ss.ttuploader;

public interface TTImageUploaderListener {
    void onNotify(int msgType, long value, TTImageInfo info);
}
