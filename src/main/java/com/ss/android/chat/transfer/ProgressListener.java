/*
 * Converts byte counts into whole percentages and calls onProgressChanged only when the percentage
 * changes.
 */
package com.ss.android.chat.transfer;

public abstract class ProgressListener {
    private int lastProgress = 0;

    final void updateProgress(long totalRead, long contentLength) {
        // unknown or empty length gives no meaningful percentage
        if (contentLength <= 0) {
            return;
        }
        // Example: 1,500 of 4,000 bytes gives 150000 / 4000 = 37; the multiplication uses long
        // arithmetic before the cast.
        int progress = (int) (100 * totalRead / contentLength);
        if (lastProgress != progress) {
            onProgressChanged(progress);
            lastProgress = progress;
        }
    }

    protected abstract void onProgressChanged(int progress);
}
