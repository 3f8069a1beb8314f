package com.lemon.faceu.editor.panel.edit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import com.bytedance.common.utility.NetworkClient;
import com.lm.components.report.ReportHost;
import com.lm.components.report.ReportManager;
import com.lm.components.report.StatsPltf;
import android.support.v7.widget.RecyclerView;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The decorate page's adjust panel: a chosen item's bar moves its strength; a two-way item (bar
 * -50..50) keeps its level shifted into 0..100, a one-sided item keeps the bar level as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditPanelLayoutTest {

    @Test
    public void barLevelsBecomeStrengthsTwoWayShifted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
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
            public ReportHost.AppInfo getReporter(StatsPltf pltf) {
                return new ReportHost.AppInfo();
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditPanelLayout layout = new EditPanelLayout(activity);
        activity.setContentView(layout);
        RecyclerView list = layout.findViewById(R.id.recycler_edit);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        AdjustPercentBar bar = layout.findViewById(R.id.adjust_edit);
        Field f = AdjustPercentBar.class.getDeclaredField("levelChangeListener");
        f.setAccessible(true);
        AdjustPercentBar.OnLevelChangeListener barListener = (AdjustPercentBar.OnLevelChangeListener) f.get(bar);
        assertFalse(layout.isEdit());

        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // brightness (1), -50..50
        barListener.onLevelChanged(-20);
        assertEquals(0.3f, layout.getImageEditing().getStrength(1), 1e-6);
        assertTrue(layout.isEdit());

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // sharpen (9), 0..100
        barListener.onLevelChanged(40);
        assertEquals(0.4f, layout.getImageEditing().getStrength(9), 1e-6);
    }
}
