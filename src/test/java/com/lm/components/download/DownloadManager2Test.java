package com.lm.components.download;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lemon.faceu.AppStartTest;
import com.lm.components.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The facade's jobs run as DownloadModule set it up at start; the engine's rules on a plain Application. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadManager2Test {

    private LocalServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        dir = Files.createTempDirectory("dl").toFile();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static class Recorder extends DownloadProgressListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicLong lastProgress = new AtomicLong(-1);
        final AtomicLong total = new AtomicLong(-1);
        final AtomicReference<Exception> error = new AtomicReference<>();
        volatile boolean started;
        volatile boolean completed;

        @Override
        public void onStart(DownloadRequest request) {
            started = true;
        }

        @Override
        public void onProgress(DownloadRequest request, long downloadedLength, long totalLength) {
            lastProgress.set(downloadedLength);
            total.set(totalLength);
        }

        @Override
        public void onComplete(DownloadRequest request) {
            completed = true;
            done.countDown();
        }

        @Override
        public void onError(DownloadRequest request, Exception exception) {
            error.set(exception);
            done.countDown();
        }
    }

    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31);
        }
        return b;
    }

    @Test
    public void downloadWritesFileAndReportsProgressAndCompletion() throws Exception {
        byte[] body = data(50_000);
        server.answer("/res/effect.zip", 200, "application/zip", body);
        Recorder rec = new Recorder();
        AppStartTest.startApp();

        DownloadManager2.getInstance().download(RuntimeEnvironment.getApplication(), server.url("/res/effect.zip"),
                dir.getAbsolutePath(), "effect.zip", rec);

        assertTrue(rec.done.await(20, TimeUnit.SECONDS));
        assertTrue(rec.started);
        assertTrue("completed: " + rec.error.get(), rec.completed);
        assertEquals(body.length, rec.lastProgress.get());
        assertEquals(body.length, rec.total.get());
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "effect.zip").toPath()));
    }

    @Test
    public void brokenConnectionReportsFailure() throws Exception {
        server.answerCutShort("/res/broken.zip", "application/zip", data(40_000));
        Recorder rec = new Recorder();
        AppStartTest.startApp();

        DownloadManager2.getInstance().download(RuntimeEnvironment.getApplication(), server.url("/res/broken.zip"),
                new File(dir, "broken.zip").getAbsolutePath(), rec);

        assertTrue(rec.done.await(20, TimeUnit.SECONDS));
        assertNotNull(rec.error.get());
        assertTrue(!rec.completed);
    }

    @Test
    public void firstDownloadWithoutContextReportsFailure() throws Exception {
        Recorder rec = new Recorder();

        new DownloadManager2().download(null, server.url("/res/effect.zip"),
                new File(dir, "effect.zip").getAbsolutePath(), rec);

        assertTrue(rec.done.await(5, TimeUnit.SECONDS));
        assertNotNull(rec.error.get());
        assertTrue(!rec.completed);
    }

    @Test
    @Config(application = Application.class)
    public void serverErrorIsRetriedThenReported() throws Exception {
        server.answer("/res/missing.zip", 500, "text/plain", "down");
        Recorder rec = new Recorder();

        com.lm.components.downloader.DownloadManager2 engine =
                new com.lm.components.downloader.DownloadManager2(dir.getAbsolutePath(), null, RuntimeEnvironment.getApplication());
        engine.setRetryCount(3);
        engine.enqueue(server.url("/res/missing.zip"), new File(dir, "m.zip").getAbsolutePath(), false, false, listenerFor(rec));

        assertTrue(rec.done.await(20, TimeUnit.SECONDS));
        assertTrue(rec.error.get() instanceof com.lm.components.downloader.DownloadHttpException);
        assertEquals(3, server.requests().size());
    }

    @Test
    @Config(application = Application.class)
    public void wifiOnlyDownloadStopsOnMobileNetwork() throws Exception {
        server.answer("/res/big.zip", 200, "application/zip", data(1000));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        Recorder rec = new Recorder();

        com.lm.components.downloader.DownloadManager2 engine =
                new com.lm.components.downloader.DownloadManager2(dir.getAbsolutePath(), null, RuntimeEnvironment.getApplication());
        engine.setRetryCount(1);
        engine.enqueue(server.url("/res/big.zip"), new File(dir, "big.zip").getAbsolutePath(), false, true, listenerFor(rec));

        assertTrue(rec.done.await(20, TimeUnit.SECONDS));
        assertNotNull(rec.error.get());
        assertTrue(Arrays.toString(server.requests().toArray()), server.requests().isEmpty());
    }

    @Test
    @Config(application = Application.class)
    public void aFinishedUrlWithASpaceDownloadsAgain() throws Exception {
        server.answer("/res/my effect.zip", 200, "application/zip", data(1000));
        com.lm.components.downloader.DownloadManager2 engine =
                new com.lm.components.downloader.DownloadManager2(dir.getAbsolutePath(), null, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 2; i++) {
            Recorder rec = new Recorder();
            engine.enqueue(server.url("/res/my effect.zip"), new File(dir, "e" + i + ".zip").getAbsolutePath(), false, false, listenerFor(rec));
            assertTrue("download " + i, rec.done.await(10, TimeUnit.SECONDS));
            assertTrue("completed: " + rec.error.get(), rec.completed);
        }
    }

    private static com.lm.components.downloader.DownloadListener2 listenerFor(final Recorder rec) {
        return new com.lm.components.downloader.DownloadListener2() {
            @Override
            public void onStart(DownloadRequest request) {
                rec.onStart(request);
            }

            @Override
            public void onResume(DownloadRequest request, long bytesReaded, long totalBytes) {
            }

            @Override
            public void onProgress(DownloadRequest request, long bytesRead, long totalBytes) {
                rec.onProgress(request, bytesRead, totalBytes);
            }

            @Override
            public void onFinish(DownloadRequest request) {
                rec.onComplete(request);
            }

            @Override
            public void onError(DownloadRequest request, com.lm.components.downloader.DownloadException exception) {
                rec.onError(request, exception);
            }
        };
    }
}
