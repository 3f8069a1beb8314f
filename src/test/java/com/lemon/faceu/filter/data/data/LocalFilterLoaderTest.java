package com.lemon.faceu.filter.data.data;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.data.data.command.LocalFilterCommand;
import com.lemon.faceu.filter.db.FilterStorageV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Built-in filters: LocalFilterLoader copies the bundled zip from assets, unzips it and moves its
 * folder to id_version_d (status 3); a bundled file that is no zip fails the unzip (status 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalFilterLoaderTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("loc", "CN").commit();
        AppSettings.initialize(context);
    }

    private FilterInfo load(long id, String asset) throws InterruptedException {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setVersion(1);
        info.setZipUrl(asset);
        final FilterInfo[] result = new FilterInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        new LocalFilterLoader().start(info, loaded -> {
            result[0] = loaded;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void bundledZipIsUnpackedIntoFilterDir() throws Exception {
        FilterInfo loaded = load(5001021, "5001021.zip");
        assertEquals(3, loaded.getDownloadStatus());
        assertTrue(loaded.getUnzipPath().endsWith("/filter/5001021_1_d"));
        assertTrue(new File(loaded.getUnzipPath(), "params.txt").isFile());
    }

    @Test
    public void bundledFileThatIsNoZipFails() throws Exception {
        FilterInfo loaded = load(5009999, "open_source_license.txt");
        assertEquals(2, loaded.getDownloadStatus());
    }

    private static FilterDataManager.FilterLoadListener target(final List<Long> loadedIds) {
        return FilterDataManager.getInstance().new FilterLoadListener() {
            @Override
            public void onFilterLoaded(FilterInfo info) {
                loadedIds.add(info.getResourceId());
            }
        };
    }

    @Test
    public void storedWhiteningRecordLeavesTheTeethSlotToItsBundle() throws Exception {
        FilterInfo white = new FilterInfo();
        white.setResourceId(7001);
        white.setVersion(1);
        white.setCategory("white");
        white.setDownloadStatus(3);
        FilterStorageV2.getInstance().saveFilter(white);
        FilterDataStore store = new FilterDataStore();
        store.getCategoryIds().put("white", 7001L);
        List<Long> teeth = new CopyOnWriteArrayList<>();
        List<Long> others = new CopyOnWriteArrayList<>();
        LocalFilterCommand command = new LocalFilterCommand(target(others), target(others), target(others),
                target(others), target(teeth), target(others));
        command.setSource(store);

        command.run();

        for (int i = 0; i < 200 && teeth.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(-522L), teeth);
    }
}
