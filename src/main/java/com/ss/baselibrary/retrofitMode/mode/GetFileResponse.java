/*
 * Payload of getFileList: the list of file entries plus a long delay_time value.
 */
package com.ss.baselibrary.retrofitMode.mode;

import java.util.List;

public class GetFileResponse {
    public List<CloudFile> files;
    public long delay_time;
}
