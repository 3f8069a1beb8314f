package com.lemon.faceu.effect;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libeffect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manage screen lists the downloaded stickers; the selected one is deleted after the
 * confirmation: its folder goes and it leaves the downloaded list, the other stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectResManagerActivityTest {

    private File dir31, dir32;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        // The effect storage is one per process and still holds the stickers an earlier test
        // downloaded: this test starts with no sticker rows, as a new process would. The rows go
        // from the database the storage reads (an earlier test may have opened another one since).
        ((EffectRoomDatabase) ReflectionHelpers.getField(EffectStorage.getInstance(), "database"))
                .effectDao().deleteAllEffects();
        SoLoader.setInTestMode();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        dir31 = storeDownloaded(31L, 1000L);
        dir32 = storeDownloaded(32L, 2000L);
    }

    private static File storeDownloaded(long id, long downloadTime) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect/" + id);
        dir.mkdirs();
        assertTrue(new File(dir, "params").createNewFile());
        EffectInfo info = new EffectInfo();
        info.setEffectId(id);
        info.setName("e" + id);
        info.setVersion(1);
        info.setUseStatus(1);
        info.setDownloadStatus(3);
        info.setDownloadTime(downloadTime);
        info.setUnzipUrl(dir.getAbsolutePath());
        EffectStorage.getInstance().saveEffect(info);
        return dir;
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void selectedStickerIsDeletedWithItsFiles() throws Exception {
        EffectResManagerActivity activity = Robolectric.buildActivity(EffectResManagerActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.res_list);
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 1);

        assertFalse(dir31.exists());
        assertTrue(dir32.exists());
        List<EffectInfo> downloaded = EffectStorage.getInstance().getAllEffects();
        assertEquals(1, downloaded.size());
        assertEquals(32L, downloaded.get(0).getEffectId());
    }
}
