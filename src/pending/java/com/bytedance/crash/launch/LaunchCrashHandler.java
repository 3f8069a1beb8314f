/*
 * Handles a crash during launch with the same steps as the Java handler, but using launch-specific
 * CrashBody, store and upload calls. reportCrash is synchronized, so crashes reported at the same
 * time on one instance are stored and uploaded one after another. On the main thread, a new thread
 * is started for the upload and the caller waits on a latch for at most 4500 ms. On any other
 * thread, uploadLaunchCrash runs inline with true as its last argument. The thread task passes
 * false instead. shouldHandle accepts every throwable.
 */
package com.bytedance.crash.launch;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bytedance.crash.CrashConstants;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashBody;
import com.bytedance.crash.event.Event;
import com.bytedance.crash.event.EventFactory;
import com.bytedance.crash.event.EventReporter;
import com.bytedance.crash.handler.CrashHandler;
import com.bytedance.crash.report.assembly.ReportProcessor;
import com.bytedance.crash.util.CrashMeta;
import com.bytedance.crash.upload.CrashUploader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchCrashHandler implements CrashHandler {

    private Context mContext;
    public LaunchCrashHandler(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void handleCrash(long curTime, Thread t, Throwable e) {
        // 同步上报
        reportCrash(curTime, t, e);
    }

    /**
     * A second crashing thread blocks here until the first has stored its report and finished its
     * upload or its up-to-4500 ms wait.
     */
    private synchronized void reportCrash(long curTime, Thread t, Throwable e) {
        Event event = EventFactory.create(CrashType.LAUNCH, CrashConstants.EventStage.CRASH_START, curTime, e);
        EventReporter.addEvent(event);

        CrashBody crashInfo = CrashBody.createLaunchCrash(curTime, mContext, t, e);

        // The thread name recorded is that of the thread running the handler, which is not always
        // t.
        CrashMeta.markCrash(mContext, CrashType.LAUNCH.getName(), Thread.currentThread().getName());

        crashInfo = ReportProcessor.getInstance().process(CrashType.LAUNCH, crashInfo);
        // A null result counts as a failed store and yields error code 300 on the event below.
        String storePath = CrashUploader.getInstance().storeLaunchCrash(crashInfo.getJson());
        Event finalEvent = event.copy().stage(CrashConstants.EventStage.CRASH_STORE);
        if (null == storePath) {
            EventReporter.addEvent(finalEvent.errorCode(300));
        } else {
            EventReporter.addEvent(finalEvent.errorCode(0));
        }
        // 同步上传
        if (Looper.getMainLooper() == Looper.myLooper()) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // A fresh thread is started for each launch crash, instead of using a shared executor.
            new Thread(new LaunchUploadTask(countDownLatch, storePath, crashInfo)).start();
            try {
                // Returns after the upload task counts down or after 4500 ms, whichever comes
                // first.
                countDownLatch.await(4500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                // An interrupt ends the wait early; the trace is printed and the handler returns.
                ex.printStackTrace();
            }
        } else {
            CrashUploader.getInstance().uploadLaunchCrash(crashInfo, storePath, true);
        }

    }

    /**
     * The constructor takes the store path before the report, the reverse of the field order in
     * JavaCrashHandler's task.
     */
    private class LaunchUploadTask implements Runnable {
        private CountDownLatch latch;
        /**
         * Holds the store path from storeLaunchCrash, which may be null.
         */
        private String uploadUrl;
        private CrashBody report;

        LaunchUploadTask(CountDownLatch latch, String uploadUrl, CrashBody report) {
            this.latch = latch;
            this.report = report;
            this.uploadUrl = uploadUrl;
        }

        @Override
        public void run() {
            try {
                upload(report);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != latch) {
                    latch.countDown();
                }
            }
        }

        void upload(CrashBody report) {
            // Passes false as the last argument, whereas the inline branch in reportCrash passes
            // true.
            CrashUploader.getInstance().uploadLaunchCrash(report, uploadUrl, false);
        }
    }

    @Override
    public boolean shouldHandle(Throwable throwable) {
        return true;
    }
}
