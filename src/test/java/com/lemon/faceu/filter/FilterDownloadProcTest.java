package com.lemon.faceu.filter;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lm.components.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A filter from the filter server: FilterDownloadProc downloads the zip from the loopback server,
 * unzips it to filter/id_version and stores status 3 in filter_db; a download that is no zip fails
 * and stores status 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterDownloadProcTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("loc", "CN").commit();
        AppSettings.initialize(context);
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static byte[] filterZip(String folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        zos.putNextEntry(new ZipEntry(folder + "/"));
        zos.putNextEntry(new ZipEntry(folder + "/params.txt"));
        zos.write("{\"intensity\":80}".getBytes("UTF-8"));
        zos.close();
        return bytes.toByteArray();
    }

    /** Returns the id given to onFilterFailed, or the unzip path given to onFilterReady. */
    private Object download(long id, String zipName) throws InterruptedException {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setName("f" + id);
        info.setVersion(2);
        info.setZipUrl(zipName);
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        new FilterDownloadProc(new FilterDownloadProc.FilterDownloadListener() {
            @Override
            public void onFilterReady(FilterInfo filterInfo) {
                result[0] = filterInfo.getUnzipPath();
                done.countDown();
            }

            @Override
            public void onFilterFailed(long filterId) {
                result[0] = filterId;
                done.countDown();
            }
        }).start(server.url("/filters/"), info);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void downloadedZipIsUnpackedAndStored() throws Exception {
        server.answer("/filters/7001.zip", 200, "application/zip", filterZip("7001"));
        Object path = download(7001, "7001.zip");
        assertTrue(((String) path).endsWith("/filter/7001_2"));
        assertTrue(new File((String) path, "params.txt").isFile());
        assertEquals(3, FilterStorageV2.getInstance().getFilterById(7001).getDownloadStatus());
    }

    @Test
    public void downloadThatIsNoZipFails() throws Exception {
        server.answer("/filters/7002.zip", 200, "application/zip", "not a zip".getBytes("UTF-8"));
        assertEquals(7002L, download(7002, "7002.zip"));
        assertEquals(2, FilterStorageV2.getInstance().getFilterById(7002).getDownloadStatus());
    }
}
