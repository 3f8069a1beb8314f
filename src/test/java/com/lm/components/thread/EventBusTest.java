package com.lm.components.thread;

import android.app.Application;
import android.os.Looper;

import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    static class TestEvent extends Event {
        TestEvent(String id, EventType type) {
            this.id = id;
            this.eventType = type;
        }
    }

    @Test
    public void workEventRunsOnPoolThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        EventBus.getInstance().subscribe("work_evt", new EventListener() {
            @Override
            public void onEvent(Event event) {
                ranOn.set(Thread.currentThread());
                done.countDown();
            }
        });
        EventBus.getInstance().post(new TestEvent("work_evt", Event.EventType.WORK));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void uiEventFromWorkerRunsOnMainThreadOncePerListener() throws Exception {
        final List<Thread> ranOn = Collections.synchronizedList(new ArrayList<Thread>());
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                ranOn.add(Thread.currentThread());
            }
        };
        EventBus.getInstance().subscribe("ui_evt", listener);
        // the same listener twice is kept once
        EventBus.getInstance().subscribe("ui_evt", listener);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new TestEvent("ui_evt", Event.EventType.UI));
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ranOn.size());
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
    }

    @Test
    public void failingListenerDoesNotStopTheOthers() {
        final List<String> calls = new ArrayList<>();
        EventBus.getInstance().subscribe("orig_evt", new EventListener() {
            @Override
            public void onEvent(Event event) {
                calls.add("first");
                throw new IllegalStateException("boom");
            }
        });
        EventBus.getInstance().subscribe("orig_evt", new EventListener() {
            @Override
            public void onEvent(Event event) {
                calls.add("second");
            }
        });
        EventBus.getInstance().post(new TestEvent("orig_evt", Event.EventType.ORIGINAL));
        assertEquals(2, calls.size());
        // the failed one is run once more on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());
        assertEquals("first", calls.get(2));
    }
}
