/*
 * Hands a list of download listeners to the attached FilterNetworkCache through updateListeners.
 * RequestDiskFilterStructCommand queues it through FilterDataManager.submitTask.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.data.data.FilterNetworkCache;

import java.util.List;

public class NotifyFilterListenersCommand implements Command<Object>, DataConsumer<FilterNetworkCache> {
    private List<FilterDownloadListener> listeners;
    /**
     * Set by attach and used by notifyListeners, so attach must run first.
     */
    private FilterNetworkCache target;

    public NotifyFilterListenersCommand(List<FilterDownloadListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public Object run() {
        return notifyListeners();
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setTarget((FilterNetworkCache) holder);
    }

    public void setTarget(FilterNetworkCache target) {
        this.target = target;
    }

    /**
     * Passes the list exactly as it was given at construction.
     */
    public Void notifyListeners() {
        target.updateListeners(listeners);
        return null;
    }
}
