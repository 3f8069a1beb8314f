/*
 * Posts encoder-ready and encoder-stop events on the shared EventBus, attaching a surface or a
 * record type. Each publish method catches any Throwable and only logs it, so callers never see a
 * failure.
 */
package com.lemon.faceu.openglfilter.movie;

import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;

/**
 * Name: RecoderEventPublisher
 * Description: 录制器准备完毕事件接口
 *
 */
public class RecoderEventPublisher {
    public static void publishEncoderReady(Surface mSurface) {
        try {
            EncoderReadyEvent event = new EncoderReadyEvent();
            event.mSurface = mSurface;

            EventBus.getInstance().post(event);
        } catch (Throwable ex) {
            Logger2.e("RecoderEventPublisher", "publishEncoderReady error: " + ex);
        }
    }

    public static class EncoderReadyEvent extends Event {
        public Surface mSurface;

        /**
         * The private constructor means only this class's publish methods create the event; the id
         * is fixed for this event type.
         */
        private EncoderReadyEvent() {
            super();
            id = "EncoderReadyEvent";
        }
    }

    public static void publishEncoderStop(final RecordType recordType) {
        try {
            EncoderStopEvent event = new EncoderStopEvent();
            event.recordType = recordType;
            EventBus.getInstance().post(event);
        } catch (Throwable ex) {
            Logger2.e("RecoderEventPublisher", "publishEncoderStop error: " + ex);
        }
    }

    public static class EncoderStopEvent extends Event {
        public RecordType recordType;

        private EncoderStopEvent() {
            super();
            id = "EncoderStopEvent";
        }
    }

    public enum RecordType {
        GIF, VIDEO_MAIN_PAGE, VIDEO_CHAT_SEND, RE_RECODE
    }
}
