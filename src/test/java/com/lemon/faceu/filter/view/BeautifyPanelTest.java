package com.lemon.faceu.filter.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.CommonCallbacks;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.BeautifyController;
import com.lemon.faceu.filter.beauty.ChooseBeautyBar;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterCategoryNameMap;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.event.FilterChangeEvent;
import com.lemon.faceu.filter.facedecorate.DecorateHelper;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lemon.faceu.filter.view.FilterPanelTest.filter;
import static com.lemon.faceu.filter.view.FilterPanelTest.idle;
import static com.lemon.faceu.filter.view.FilterPanelTest.newFilterDataManager;
import static com.lemon.faceu.filter.view.FilterPanelTest.storeFilterList;
import static com.lemon.faceu.filter.view.FilterPanelTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The beauty panel as the program builds it (BeautifyPanel, BeautifyController.init, addDataListener,
 * FilterDataManager.startInit, show, selectCategory) on the camera's pipeline: face reshape levels,
 * body, makeup; a level change reaches the effect engine's listener on FilterDataManager (the one
 * the screen hands to the engine); FaceAdjustResetDialog resets. The panel sits in a plain
 * activity, not in the main screen (CameraFilterBase).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BeautifyPanelTest {

    private final List<String> engine = new ArrayList<>();
    private final List<FilterChangeEvent> rendered = new ArrayList<>();
    private final CommonCallbacks.ResultCallback engineListener = new CommonCallbacks.ResultCallback() {
        @Override
        public void onResult(boolean online, String key, int value) {
            engine.add(key + "=" + value);
        }

        @Override
        public void onResult(boolean online, List<String> paths, boolean enabled) {
        }
    };
    private BeautifyPanel panel;
    private BeautifyController controller;

    @Before
    public void open() throws Exception {
        newFilterDataManager();
        AppStartTest.startApp();
        CaptureSettings.setUseNewPipeline(true);
        storeFilterList(Arrays.asList(filter(200, "beautify", 0), filter(300, "body_reshape", 0)));
        FilterDataManager.getInstance().addStatusListener(engineListener);
        EventBus.getInstance().subscribe("FilterChangeEvent", e -> rendered.add((FilterChangeEvent) e));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new BeautifyPanel(activity);
        activity.setContentView(panel);
        controller = new BeautifyController(panel, true);
        controller.init(VersionConfig.isNewVersion);
        controller.setCameraRatio(0);
        controller.addDataListener();
        FilterDataManager.getInstance().startInit();
        idle();
        controller.show(false);
        controller.selectCategory("beautify", false);
        idle();
    }

    @After
    public void close() {
        // the filter data manager is one per process: leave no panel listening to it
        controller.removeDataListener();
        FilterDataManager.getInstance().removeStatusListener(engineListener);
        ((ViewGroup) panel.getParent()).removeView(panel);
        CaptureSettings.setUseNewPipeline(false);
    }

    /** Presses the bar in its middle, drags to x and lets go. */
    public static void drag(AdjustPercentBar bar, float x) {
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the list until an item showing the text is laid out, and taps it. */
    public static void tap(RecyclerView list, String text) throws Exception {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
                    list.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void levelsBodyMakeupAndReset() throws Exception {
        // face reshape: the level reaches the engine
        View face = panel.findViewById(R.id.rl_face_decorate_layout);
        assertEquals(View.VISIBLE, face.getVisibility());
        tap((RecyclerView) face.findViewById(R.id.rv_face_decorate_items_list), panel.getContext().getString(R.string.str_white_filter));
        AdjustPercentBar faceBar = face.findViewById(R.id.view_adjust_percent_bar);
        drag(faceBar, faceBar.getWidth() * 3 / 4f);
        idle();
        int level = faceBar.getPercent();
        assertTrue(level > 0);
        assertEquals("Internal_WhiteningFilter=" + level, engine.get(engine.size() - 1));

        // FaceAdjustResetDialog: confirming puts every level back
        face.findViewById(R.id.rl_face_decorate_bottom_tool).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FaceAdjustResetDialog);
        engine.clear();
        dialog.findViewById(com.lemon.faceu.uimodule.R.id.btn_confirm_dialog_ok).performClick();
        idle();
        assertTrue(engine.toString(), engine.containsAll(Arrays.asList("Internal_WhiteningFilter=0", "Internal_Deform_Overall=50")));

        // body
        controller.selectCategory("body_reshape", false);
        idle();
        View body = panel.findViewById(R.id.rl_body_layout);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertTrue(texts(body, new ArrayList<String>()).containsAll(Arrays.asList("Thin body", "Small head", "Long leg")));
        AdjustPercentBar bodyBar = body.findViewById(R.id.view_adjust_percent_bar);
        drag(bodyBar, bodyBar.getWidth() * 3 / 4f);
        idle();
        assertEquals("Internal_Deform_WholeBody=" + bodyBar.getPercent(), engine.get(engine.size() - 1));

        // makeup: a kind opens its list; the tapped makeup is applied
        controller.selectCategory("complexion", false);
        idle();
        tap((RecyclerView) panel.findViewById(R.id.recyclerview_choose_filter),
                panel.getContext().getString(FilterCategoryNameMap.getCategoryNameId("contacts")));
        View kinds = panel.findViewById(R.id.sub_filter_select_layout_container);
        assertEquals(View.VISIBLE, kinds.getVisibility());
        tap((RecyclerView) kinds.findViewById(R.id.rv_sub_filter_items_list), "Filter 905");
        assertEquals(905L, rendered.get(rendered.size() - 1).resourceId);
        assertEquals("/data/filter/905_1", rendered.get(rendered.size() - 1).path);
    }

    @Test
    public void deformLevelsMoveOnMinusFiftyToFiftyAndReachTheEngineAsZeroToHundred() throws Exception {
        View face = panel.findViewById(R.id.rl_face_decorate_layout);
        tap((RecyclerView) face.findViewById(R.id.rv_face_decorate_items_list), panel.getContext().getString(R.string.str_eye));
        AdjustPercentBar bar = face.findViewById(R.id.view_adjust_percent_bar);
        engine.clear();
        drag(bar, -10 * bar.getWidth());
        idle();
        assertEquals(-50, bar.getPercent());
        assertEquals("Internal_Deform_Eye=0", engine.get(engine.size() - 1));
        drag(bar, 10 * bar.getWidth());
        idle();
        assertEquals(50, bar.getPercent());
        assertEquals("Internal_Deform_Eye=100", engine.get(engine.size() - 1));
    }

    @Test
    public void slenderNoseLevelReachesTheEngineWhenTheFaceShapeIsApplied() throws Exception {
        View face = panel.findViewById(R.id.rl_face_decorate_layout);
        tap((RecyclerView) face.findViewById(R.id.rv_face_decorate_items_list), panel.getContext().getString(R.string.slender_nose));
        AdjustPercentBar bar = face.findViewById(R.id.view_adjust_percent_bar);
        drag(bar, 10 * bar.getWidth());
        idle();
        assertEquals(50, bar.getPercent());
        // the screen applies the stored face shape (slot 4) to its engine as the camera does
        EffectEngineWrapper wrapper = new EffectEngineWrapper();
        DecorateHelper.INSTANCE.applyEnginePercentages(wrapper, 4, () -> null,
                () -> FilterDataManager.getInstance().getFaceDecorateParams());
        assertEquals(Float.valueOf(1f), wrapper.getPercentages().get("Internal_Deform_MovNose"));
    }

    @Test
    public void aSubCategoryRowOfAKindWithNoLocalIconIsShownInTheBar() throws Exception {
        controller.selectCategory("complexion", false);
        idle();
        // the filter list marks a skin row as a sub-category ("sub_category": true)
        FilterInfo row = filter(950, "skin", 0);
        row.setSubCategory(true);
        FilterCategory skin = new FilterCategory();
        skin.setCategory("skin");
        skin.setFilterInfoList(Arrays.asList(row));
        ChooseBeautyBar bar = panel.findViewById(R.id.recyclerview_choose_filter);
        bar.setCategory("http://127.0.0.1/filters/", skin);
        idle();
        assertTrue(texts(bar, new ArrayList<String>()).contains("Filter 950"));
    }
}
