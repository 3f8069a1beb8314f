/*
 * Handles a Java crash by recording a CRASH_START event, building a CrashBody, marking crash
 * metadata, running the body through ReportProcessor, storing its JSON through CrashUploader, and
 * then uploading it. After storing, a CRASH_STORE event is recorded with error code 300 when no
 * store path came back, or 0 otherwise. On the main thread the upload runs on TaskExecutor while
 * the caller waits on a latch for at most 4500 ms. On any other thread it runs inline.
 * shouldHandle accepts every throwable.
 */
package com.bytedance.crash.handler;

import android.content.Context;
import android.os.Looper;

import com.bytedance.crash.CrashConstants;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashBody;
import com.bytedance.crash.event.Event;
import com.bytedance.crash.event.EventFactory;
import com.bytedance.crash.event.EventReporter;
import com.bytedance.crash.report.assembly.ReportProcessor;
import com.bytedance.crash.util.CrashMeta;
import com.bytedance.crash.util.Logger2;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.frameworks.core.thread.BaseTask;
import com.bytedance.frameworks.core.thread.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JavaCrashHandler implements CrashHandler {

    /**
     * Used both to build the crash body and to mark the crash in CrashMeta.
     */
    private Context mContext;

    public JavaCrashHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleCrash(long curTime, Thread t, Throwable e) {
        // The caller's curTime stamps both this event and the crash body, so the two share one
        // crash time.
        Event event = EventFactory.create(CrashType.JAVA, CrashConstants.EventStage.CRASH_START, curTime, e);
        EventReporter.addEvent(event);

        CrashBody crashInfo = CrashBody.createJavaCrash(curTime, mContext, t, e);

        // This records the name of the thread running the handler, which need not be the crashed
        // thread t.
        CrashMeta.markCrash(mContext, CrashType.JAVA.getName(), Thread.currentThread().getName());

        // The processed body replaces the original, so storage and upload both see the processed
        // version.
        crashInfo = ReportProcessor.getInstance().process(CrashType.JAVA, crashInfo);
        String storePath = CrashUploader.getInstance().storeJavaCrash(crashInfo.getJson());
        Event finalEvent = event.copy().stage(CrashConstants.EventStage.CRASH_STORE);
        if (null == storePath) {
            EventReporter.addEvent(finalEvent.errorCode(300));
        } else {
            EventReporter.addEvent(finalEvent.errorCode(0));
        }
        // 同步上传
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The one-count latch is released when the task finishes or after 4500 ms, whichever
            // comes first, so a slow upload holds the main thread for about 4.5 s at most.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            TaskExecutor.getInstance().execute(new UploadTask(countDownLatch, crashInfo, storePath));
            try {
                countDownLatch.await(4500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            }
        } else {
            // Off the main thread the upload blocks the calling thread, and no time limit is set
            // here.
            CrashUploader.getInstance().uploadJavaCrash(crashInfo, storePath, false);
        }
    }

    /**
     * Counting down in finally releases the waiting main thread whether the upload returns or
     * throws.
     */
    private class UploadTask extends BaseTask {
        private CountDownLatch latch;
        private CrashBody report;
        /**
         * Holds the path returned by storeJavaCrash, which may be null, and passes it on to
         * uploadJavaCrash.
         */
        private String uploadUrl;

        UploadTask(CountDownLatch latch, CrashBody report, String uploadUrl) {
            this.latch = latch;
            this.report = report;
            this.uploadUrl = uploadUrl;
        }

        @Override
        public void run() {
            try {
                upload(report);
            } catch (Exception e) {
                Logger2.error(e);
            } finally {
                if (null != latch) {
                    latch.countDown();
                }
            }
        }

        void upload(CrashBody report) {
            CrashUploader.getInstance().uploadJavaCrash(report, uploadUrl, false);
        }

    }

    @Override
    public boolean shouldHandle(Throwable throwable) {
        return true;
    }
}
