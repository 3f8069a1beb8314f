/*
 * Watches upload progress for regressions and cancels the upload once progress has gone backwards
 * more than 500 times. The SDK feeds progress through progress and polls isCancelled. The first
 * poll past the limit sets the cancel flag and notifies the bound listener with the key.
 */
package com.lm.components.networks.cdn.qiniu;

import com.lm.components.networks.NetworkLog;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;

public class UploadProgressTracker implements UpCancellationSignal, UpProgressHandler {

    int mRetryCount = 0;
    int lastProgress = 0;
    String uploadKey;

    boolean mIsCanceled = false;
    RetryLimitListener retryListener;

    public void bind(String key, RetryLimitListener rll) {
        uploadKey = key;
        retryListener = rll;
    }

    public void cancel() {
        // A manual cancel sets the flag before the limit is reached, so isCancelled then returns
        // true without ever calling the listener.
        mIsCanceled = true;
    }

    @Override
    public boolean isCancelled() {
        // Once past 500 the count never drops, so the listener is told only on the first such poll.
        if (mRetryCount > 500 && !mIsCanceled) {
            mIsCanceled = true;
            NetworkLog.i("qiniu", "retry count limit, cancel it");
            if (retryListener != null) {
                retryListener.onRetryLimit(uploadKey);
            }
        }

        return mIsCanceled;
    }

    @Override
    public void progress(String key, double percent) {
        // Scaled to thousandths and truncated, e.g. 0.4567 becomes 456. A report of 500 followed
        // by 200 adds one retry, while an equal value adds none.
        int nowProgress = (int) (percent * 1000);

        if (lastProgress <= nowProgress) {
            // ok
        } else {
            // progress went backwards, count it as a retry
            mRetryCount++;
        }
        lastProgress = nowProgress;
    }

    public interface RetryLimitListener {
        void onRetryLimit(String key);
    }

}
