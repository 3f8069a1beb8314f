/*
 * Starts filter downloads and passes each outcome to the caller's listener, to the data manager
 * and to a count report. downloadFilter reports ready at once when the entry's status needs no
 * download; otherwise it hands the entry and the manager's path prefix to a FilterDownloadProc.
 * Listener updates go through an OriginNetworkStrategy that is built lazily over this class's own
 * listener list.
 */
package com.lemon.faceu.filter.data.data;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.FilterDownloadProc;
import com.lemon.faceu.filter.data.data.c.FilterListener;
import com.lemon.faceu.filter.data.data.c.OriginNetworkStrategy;
import com.lemon.faceu.performance.monitor.FilterStickerReport;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class FilterNetworkCache extends AbstractDataHolder {

    /**
     * This same list is handed to the strategy created in updateListeners, and removeListener
     * removes from it directly.
     */
    private List<FilterDownloadListener> listeners = new ArrayList<>();
    private FilterListener syncer;

    public void updateListeners(List<FilterDownloadListener> listeners) {
        // The strategy is created on first use and reused afterwards.
        if (syncer == null) {
            syncer = new OriginNetworkStrategy(this.listeners);
        }

        syncer.updateWithListeners(listeners);
    }

    public void downloadFilter(final FilterInfo filterInfo, final FilterDownloadProc.FilterDownloadListener listener, int opType) {
        if(filterInfo == null)
            return;

        int downloadStatus = filterInfo.getDownloadStatus();
        // Statuses 0, 2, 4, 5 and 6 start a download; any other value, such as 3, which
        // LocalFilterLoader sets after a successful load, is treated as already available.
        boolean needDownload = downloadStatus == 0 || downloadStatus == 2 || downloadStatus == 4 || downloadStatus == 5 || downloadStatus == 6;
        if(!needDownload) {
            if(listener != null) {
                Logger2.i("FilterNetworkCache", "onDownSucceed->not need to download, return success");
                listener.onFilterReady(filterInfo);
            }

            return;
        }

        // Forwards successes to FilterDataManager; its failure handler does nothing.
        final DownloadCallback downloadCallback = new DownloadCallback(false, filterInfo) ;

        FilterDownloadProc filterDownloadProc = new FilterDownloadProc(new FilterDownloadProc.FilterDownloadListener() {
            @Override
            public void onFilterReady(FilterInfo filterInfo) {
                // The caller is notified first, then the manager, then the success count is
                // reported; failures follow the same order.
                if (listener != null) {
                    Logger2.i("FilterNetworkCache", "onDownSucceed->success");
                    listener.onFilterReady(filterInfo);
                }

                downloadCallback.onFilterReady(filterInfo);

                FilterStickerReport.create().reportFilterCount(true);

            }

            @Override
            public void onFilterFailed(long l) {
                if (listener != null) {
                    listener.onFilterFailed(l);
                }

                downloadCallback.onFilterFailed(l);

                FilterStickerReport.create().reportFilterCount(false);
            }
        });


        filterDownloadProc.start(FilterDataManager.getInstance().getPrefix(), filterInfo, opType);


    }

    public boolean removeListener(FilterDownloadListener listener) {
        return this.listeners.remove(listener);
    }

    class DownloadCallback implements FilterDownloadProc.FilterDownloadListener {

        boolean notifyFinish;
        FilterInfo filterInfo;

        DownloadCallback(boolean notifyFinish, FilterInfo filterInfo) {
            this.notifyFinish = notifyFinish;
            this.filterInfo = filterInfo;
        }


        @Override
        public void onFilterReady(FilterInfo filterInfo) {
            FilterDataManager.getInstance().onFilterReady(filterInfo);
        }

        @Override
        public void onFilterFailed(long l) {

        }
    }
}
