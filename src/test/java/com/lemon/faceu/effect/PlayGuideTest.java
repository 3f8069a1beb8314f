package com.lemon.faceu.effect;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;
import com.lemon.faceu.common.settings.AppSettings;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An effect flagged with a guide whose image is unpacked shows the guide once per version; an
 * effect without the flag shows none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayGuideTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        SoLoader.setInTestMode();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        dir = new File(app.getFilesDir(), "effect/9");
        dir.mkdirs();
        Bitmap image = Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(dir, "guide.png"));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void storeEffect(long id, int needGuide) {
        EffectInfo info = new EffectInfo();
        info.setEffectId(id);
        info.setVersion(3);
        info.setUnzipUrl(new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect/9").getAbsolutePath());
        info.setIsNeedShowPlayGuidance(needGuide);
        EffectStorage.getInstance().saveEffect(info);
    }

    @Test
    public void guideShowsOnceForAnEffectThatHasOne() {
        storeEffect(9L, 1);
        MaskedEffectEntity guide = new MaskedEffectEntity();
        guide.setEffectId(9L);
        guide.setZipRelUrl("guide.png");
        guide.setDisplayName("Try it");
        EffectStorage.getInstance().savePlayGuide(guide);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayGuideHelper helper = new PlayGuideHelper(activity);
        helper.showPlayGuide(9L);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof PlayGuideDialog);
        assertTrue(shown.isShowing());
        assertTrue(EffectStorage.getInstance().getMaskedEffect(9L).isHasShown());

        shown.dismiss();
        helper.showPlayGuide(9L);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(shown.isShowing());
    }

    @Test
    public void effectWithoutGuideShowsNothing() {
        storeEffect(10L, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PlayGuideHelper(activity).showPlayGuide(10L);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
