package com.lemon.faceu.business.watermark;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import com.bytedance.common.utility.NetworkClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.facade.R;
import com.lm.components.report.ReportHost;
import com.lm.components.report.ReportHost.AppInfo;
import com.lm.components.report.ReportManager;
import com.lm.components.report.StatsPltf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The watermark page opens from the settings action; its switch turns the watermark on and off,
 * and stores the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewWaterMarkActivityTest {

    @Test
    public void switchTurnsTheWatermarkOffAndBackOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        // Reports go nowhere in this test: every platform is off.
        ReportManager.getInstance().init(app, false, false, new ReportHost() {
            @Override
            public boolean isEnabled(StatsPltf pltf) {
                return false;
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public NetworkClient getNetworkClient() {
                return null;
            }

            @Override
            public AppInfo getReporter(StatsPltf pltf) {
                return new AppInfo();
            }
        });

        Intent intent = new Intent("com.lemon.faceu.activity.NewWaterMarkActivity");
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(target);
        assertEquals(NewWaterMarkActivity.class.getName(), target.activityInfo.name);

        WaterMarkManager.setEnabled(true);
        NewWaterMarkActivity activity = Robolectric.buildActivity(NewWaterMarkActivity.class, intent).setup().get();
        ImageButton switchButton = activity.findViewById(R.id.watermark_switch_btn);
        RecyclerView concise = activity.findViewById(R.id.rv_water_mark_concise);
        assertTrue(switchButton.isSelected());
        assertTrue(concise.getAdapter().getItemCount() > 0);

        switchButton.performClick();
        assertEquals(false, WaterMarkManager.isEnabled());
        assertEquals(0, KVSysConfigStorage.getInstance().getInt("sys_is_watermark_enable", 1));

        switchButton.performClick();
        assertTrue(WaterMarkManager.isEnabled());
        assertEquals(1, KVSysConfigStorage.getInstance().getInt("sys_is_watermark_enable", 0));
    }
}
