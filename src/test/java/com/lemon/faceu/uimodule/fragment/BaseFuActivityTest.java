package com.lemon.faceu.uimodule.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.view.FragmentSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFuActivityTest {

    public static class HostActivity extends BaseFuActivity {
        int finishedReqCode = -1;
        int finishedResult = Integer.MIN_VALUE;

        @Override
        protected void onContentReady(FrameLayout contentLayout, Bundle saveInstanceState) {
        }

        @Override
        protected int getContentLayout() {
            return 0;
        }

        @Override
        protected boolean shouldRegisterListeners() {
            return false;
        }

        @Override
        public void onFragmentFinish(int reqCode, int result, Bundle outParams, Bundle extras) {
            super.onFragmentFinish(reqCode, result, outParams, extras);
            finishedReqCode = reqCode;
            finishedResult = result;
        }
    }

    private static FragmentSpec spec(String content) {
        FragmentSpec spec = new FragmentSpec();
        spec.setContent(content);
        spec.setPositiveText("OK");
        spec.setNegativeText("Cancel");
        return spec;
    }

    private static Fragment popup(HostActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_popup_windows_container);
    }

    @Test
    public void promptFromSpecShowsContentAndReportsPositiveResult() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        activity.startFragmentFromView(7, spec("Save the log?"));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment prompt = popup(activity);
        assertNotNull(prompt);
        TextView content = (TextView) ((FrameLayout) prompt.getView().findViewById(R.id.fl_prompt_content)).getChildAt(0);
        assertEquals("Save the log?", content.getText().toString());

        prompt.getView().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, activity.finishedReqCode);
        assertEquals(Activity.RESULT_OK, activity.finishedResult);
        assertNull(popup(activity));
    }

    @Test
    public void fragmentStartedBeforeResumeWaitsForResume() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create().start();
        HostActivity activity = controller.get();

        activity.startFragmentFromView(3, spec("Later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(activity));

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup(activity) instanceof FragmentSpec.ContentPromptFragment);
    }
}
