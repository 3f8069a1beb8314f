package com.bytedance.crashtrigger.view;

import android.app.Application;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bytedance.crashtrigger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The crash trigger lists the crash kinds, each with its entries, from its own item layouts.
 * Its native library ("break") is the device's: here its load is a no-op, as for the app's others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.bytedance.crashtrigger.view")
public class TriggerDialogTest {

    @Test
    public void listsEachCrashKindWithItsEntries() {
        TriggerDialog dialog = Robolectric.buildActivity(TriggerDialog.class).setup().get();
        ExpandableListView list = dialog.findViewById(R.id.elv_crash_trigger);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("java_crash") && shown.contains("native_crash") && shown.contains("ANR"));
        assertTrue(shown.toString(), shown.contains("主线程-空指针") && shown.contains("子线程-注册-子线程") && shown.contains("服务"));
    }
}
