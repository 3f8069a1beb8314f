/* Stand-in for the maya host's cache size callback
 * (com.android.maya_faceu_android.service_app_settings.CacheSizeListener). */
package com.android.maya_faceu_android.service_app_settings;

public interface CacheSizeListener {
    /** Size in bytes. */
    void onSizeChanged(long size);

    /** A settings service's answer, in bytes: the same size as onSizeChanged hears. */
    default void onCacheSizeResult(long size) {
        onSizeChanged(size);
    }
}
