package com.lemon.faceu.effect.panel.data;

import android.app.Application;

import com.lemon.faceu.common.effectstg.EffectConfigData;
import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sticker panel's index of the server's groups and the stickers each group lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectInfoManagerTest {

    @Test
    public void aGroupWithoutItemsListsNoStickers() {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        EffectGroupInfo hot = new EffectGroupInfo();
        hot.setGroupId(1L);
        hot.setItems(Collections.singletonList(41L));
        EffectGroupInfo empty = new EffectGroupInfo();
        empty.setGroupId(2L);
        EffectConfigData data = new EffectConfigData();
        data.setUrlPrefix("http://host/");
        data.setFirsts(Arrays.asList(hot, empty));

        EffectInfoManager manager = new EffectInfoManager(data, EffectStorage.getInstance());
        assertEquals(1, manager.getEffectInfosByGroup(1L).size());
        assertTrue(manager.getEffectInfosByGroup(2L).isEmpty());
    }
}
