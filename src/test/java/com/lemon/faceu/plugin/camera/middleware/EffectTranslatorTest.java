package com.lemon.faceu.plugin.camera.middleware;

import android.app.Application;
import android.os.Looper;

import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.openglfilter.gpuimage.section.SectionGroup;
import com.lemon.pieffect.EffectEngineWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's effect path through EffectTranslator: the chosen effect is applied (a late request
 * for another is dropped), and the statuses the engine reports drive the mutex flags and the
 * stored strengths handed to the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectTranslatorTest {
    private final List<EffectTranslator.UiChangeInfo> uiChanges = new ArrayList<>();
    private EffectTranslator translator;

    @Before
    public void setUp() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        translator = new EffectTranslator(new EffectTranslator.StateChangedListener() {
            @Override
            public void onSectionChanged(int grpType, String grpName, int configIdx, int sectionTotalCount,
                                         String grpKey, FaceModelFilter sectionState) {
            }
        });
        translator.setEffectTranslatorStatusListener(new EffectTranslator.StatusListener() {
            @Override
            public void onUiChanged(EffectTranslator.UiChangeInfo uiChangeInfo) {
                uiChanges.add(uiChangeInfo);
            }

            @Override
            public void onEffectUnavailable(long effectId) {
            }

            @Override
            public void onFilterLevelChanged(int level, String key) {
            }
        });
    }

    private static EffectInfo storeEffect(long id) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effect/" + id);
        dir.mkdirs();
        FileWriter params = new FileWriter(new File(dir, "params"));
        params.write("{}");
        params.close();
        EffectInfo info = new EffectInfo();
        info.setEffectId(id);
        info.setUnzipUrl(dir.getAbsolutePath());
        EffectStorage.getInstance().saveEffect(info);
        return info;
    }

    @Test
    public void chosenEffectIsAppliedAndALateOneDropped() throws Exception {
        EffectInfo chosen = storeEffect(7L);
        EffectInfo earlier = storeEffect(8L);
        translator.setCurrentEffectId(7L, chosen);

        translator.applyEffect(9, chosen.getUnzipPath());
        shadowOf(Looper.getMainLooper()).idle();

        BaseGroupFilter applied = translator.getCurrentFilter();
        assertTrue(applied instanceof SectionGroup);
        assertTrue(applied.isInitialized());
        assertFalse(translator.getIsFilterNeedDraw());
        assertEquals(1, uiChanges.size());
        assertEquals(5, uiChanges.get(0).maxFaceCount);

        translator.applyEffect(9, earlier.getUnzipPath());
        assertSame(applied, translator.getCurrentFilter());
    }

    @Test
    public void engineStatusesDriveMutexAndStrength() {
        long handle = MiddlewareJni.createEngine(MiddlewareJni.createOldEngine(translator), MiddlewareJni.FACEU_ORDER_TYPE);
        MiddlewareJni.applyEffectWithCallback(handle, "/effects/4", "params", 4, 4, 1);
        MiddlewareJni.applyEffectWithCallback(handle, "/effects/6", "params", 6, 42, 1);
        EffectEngineWrapper engine = new EffectEngineWrapper();

        List<EffectStatus> statuses = MiddlewareJni.getEffectStatus(handle);
        MutexStatusManager.updateStatus(statuses);
        for (EffectStatus status : MutexStatusManager.getStatusList()) {
            translator.setFilterPercentage(engine, status);
        }
        // an applied face shape (slot 4) is no mutex
        assertFalse(MutexStatusManager.getType4Mutex());
        assertFalse(MutexStatusManager.getSpecialMutex());
        assertEquals(FilterStrengthDictionary.getInstance().get("42", 6) / 100f,
                engine.getPercentages().get("Internal_Lips"), 0f);

        // an effect that excludes the face or body shape makes the engine switch that slot off
        MutexStatusManager.updateStatus(Arrays.asList(new EffectStatus(4, 4, "/effects/4", 1, true, ""),
                new EffectStatus(21, 5, "/effects/21", 1, true, "")));
        assertTrue(MutexStatusManager.getType4Mutex());
        assertTrue(MutexStatusManager.getSpecialMutex());
    }

    @Test
    public void filterLevelKeyFollowsTheEngineInfoType() {
        final List<String> keys = new ArrayList<>();
        translator.setEffectTranslatorStatusListener(new EffectTranslator.StatusListener() {
            @Override
            public void onUiChanged(EffectTranslator.UiChangeInfo uiChangeInfo) {
            }

            @Override
            public void onEffectUnavailable(long effectId) {
            }

            @Override
            public void onFilterLevelChanged(int level, String key) {
                keys.add(key);
            }
        });
        EffectFilter makeup = new EffectFilter();
        makeup.setType(5);
        makeup.setSubType(101);
        makeup.setEffectID(42);
        translator.getFilterLevelKey(makeup, false);
        assertEquals(Arrays.asList("Internal_Filter_Makeup"), keys);
        assertEquals("42filter_makeup", translator.getFilterId());

        EffectFilter plain = new EffectFilter();
        plain.setType(5);
        plain.setSubType(5);
        plain.setEffectID(42);
        translator.updateSubLevelKey(plain);
        assertEquals("42", translator.getFilterId());

        EffectFilter unknown = new EffectFilter();
        unknown.setType(3);
        translator.getFilterLevelKey(unknown, false);
        assertEquals(0, translator.getType());
    }
}
