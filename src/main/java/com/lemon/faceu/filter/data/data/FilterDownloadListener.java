/*
 * Callback for filter downloads: a progress count, then each finished filter.
 */
package com.lemon.faceu.filter.data.data;

import com.lemon.faceu.common.effectstg.FilterBase;

public interface FilterDownloadListener<T extends FilterBase> {
    void onProgress(int count);//进度数目通知
    void onDownloaded(T filter);



}
