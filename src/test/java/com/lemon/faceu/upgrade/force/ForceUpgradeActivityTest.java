package com.lemon.faceu.upgrade.force;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.lemon.faceu.common.settings.AppSettings;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceUpgradeActivityTest {

    /** A forced upgrade can't be left with Back. */
    @Test
    public void forcedUpgradeSwallowsBack() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        SoLoader.setInTestMode();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceUpgradeActivity.class)
                .putExtra("pic_url", "http://127.0.0.1:9/force.png")
                .putExtra("downloadurl", "http://127.0.0.1:9/app.apk");
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
