/*
 * Sends report messages through an UploadQueue and turns server replies into a back-off state that
 * the queue and SenderRegistry read. send only enqueues; the queue later calls doSend with a URL
 * and the payload, which uploads through the uploader registered for appId and updates failCount,
 * lastFailed and blockDuration. BlockConfig hands lastFailed and blockDuration back to the queue.
 */
package com.bytedance.frameworks.core.monitor.report;

import android.content.Context;

import com.bytedance.frameworks.baselib.upload.UploadQueue;
import com.bytedance.frameworks.core.monitor.config.MonitorConfig;

import java.util.List;

public class ReportSender implements Sender {


    /**
     * Count of consecutive 5xx replies that picks the next back-off step; it resets to 0 on a
     * success reply and is forced to 3 by an is_crash reply.
     */
    int failCount;
    /**
     * True only after an upload returned no response or a non-positive code.
     */
    boolean lastFailed;
    /**
     * Back-off length in milliseconds; volatile, so writes made in doSend are visible to readers
     * on other threads.
     */
    volatile long blockDuration;

    Context mContext;
    String appId;

    UploadQueue sender;

    public ReportSender(Context context, final String appId, final String reportChannel) {

        mContext = context;
        this.appId = appId;
        // The getters query MonitorConfig on every call; the queue name uses the same appId +
        // reportChannel key as SenderRegistry.
        UploadQueue.ChannelConfig channelsConfiger = new UploadQueue.ChannelConfig() {

            @Override
            public String getQueueName() {
                return appId + reportChannel;
            }

            @Override
            public List<String> getChannels() {
                return MonitorConfig.getReportUrls(appId, reportChannel);
            }

            @Override
            public int getRetryCount() {
                return MonitorConfig.getRetryCount(appId);
            }

            @Override
            public long getRetryInterval() {
                return MonitorConfig.getRetryInterval(appId);
            }
        };

        UploadQueue.BlockConfig blockConfiger = new UploadQueue.BlockConfig() {
            @Override
            public boolean isBlockEnabled() {
                return MonitorConfig.isBlockEnabled(appId);
            }

            @Override
            public long getBlockDuration() {
                return blockDuration;
            }

            @Override
            public boolean isLastFailed() {
                return lastFailed;
            }

            @Override
            public long getBlockInterval() {
                return MonitorConfig.getBlockInterval(appId);
            }
        };

        sender = new UploadQueue(context.getApplicationContext(), channelsConfiger, blockConfiger) {
            @Override
            protected boolean doSend(String url, byte[] ctx) {

                // Without a registered uploader nothing is sent and the back-off state is left
                // untouched.
                if (SenderRegistry.getUploader(appId) != null) {
                    SendResponse response = SenderRegistry.getUploader(appId).upload(33554432L, url, ctx, 1, "application/json; charset=utf-8");
                    // Any positive code counts as reaching the server, even an error status.
                    if (response != null && response.code > 0) {
                        lastFailed = false;
                        if (response.code == 200 && response.body != null) {
                            // A crash flag imposes the longest block at once and sets failCount as
                            // if three 5xx replies had arrived.
                            if (response.body.optInt("is_crash", 0) == 1) {
                                blockDuration = 30 * 60 * 1000;
                                failCount = 3;
                                return false;
                            }
                            if ("success".equals(response.body.opt("message"))) {
                                failCount = 0;
                                blockDuration = 0;
                                return true;
                            }
                        }
                        // Steps by failCount: 0 gives 5 minutes (300000 ms), 1 gives 15, and 2 or
                        // more give 30. Other codes, or a 200 without a success message, return
                        // false and keep the current state.
                        if (500 <= response.code && response.code <= 600) {
                            if (failCount == 0) {
                                blockDuration = 5 * 60 * 1000;
                                failCount++;
                            } else if (failCount == 1) {
                                blockDuration = 15 * 60 * 1000;
                                failCount++;
                            } else if (failCount == 2) {
                                blockDuration = 30 * 60 * 1000;
                                failCount++;
                            } else {
                                blockDuration = 30 * 60 * 1000;
                                failCount++;
                            }
                            return false;
                        }

                    } else {
                        lastFailed = true;
                    }
                }
                return false;
            }
        };

    }

    @Override
    public boolean send(String msg) {
        return sender.enqueue(msg);
    }

    @Override
    public boolean isBlocked() {
        // Because the match is exact, 5- and 15-minute back-offs do not stop
        // SenderRegistry.sendTo; only a third consecutive 5xx reply or an is_crash reply does.
        return blockDuration == 30 * 60 * 1000;
    }

}
