package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The microphone path of a recording: the shared AudioFetcher hands recorded chunks to every
 * listener added to AudioDispatcher, and stops when the last one leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioDispatcherTest {

    @Test
    public void recordedAudioReachesTheListener() throws Exception {
        final CountDownLatch latch = new CountDownLatch(2);
        final AtomicInteger bytes = new AtomicInteger();
        AudioDataListener listener = new AudioDataListener() {
            @Override
            public void writeData(byte[] data, int size, long presentationTimeUs, int bytesPerMs) {
                bytes.addAndGet(size);
                latch.countDown();
            }
        };
        AudioDispatcher.INSTANCE.addListener(listener);
        try {
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            assertTrue(bytes.get() > 0);
        } finally {
            AudioDispatcher.INSTANCE.removeListener(listener);
        }
    }
}
