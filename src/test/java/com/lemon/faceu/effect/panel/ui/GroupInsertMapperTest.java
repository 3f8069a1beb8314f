package com.lemon.faceu.effect.panel.ui;

import android.app.Application;

import com.lemon.faceu.common.effectstg.EffectConfigData;
import com.lemon.faceu.common.effectstg.EffectGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The recommend group goes into the sticker panel's tab list at its index; past the end it is
 * appended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupInsertMapperTest {

    private static EffectGroupInfo group(long id) {
        EffectGroupInfo g = new EffectGroupInfo();
        g.setGroupId(id);
        return g;
    }

    private static EffectConfigData config() {
        EffectConfigData data = new EffectConfigData();
        data.setFirsts(new ArrayList<>(Arrays.asList(group(1), group(2))));
        return data;
    }

    @Test
    public void insertsAtIndexAndAppendsPastTheEnd() throws Exception {
        EffectGroupInfo recommend = group(99);
        EffectConfigData data = config();
        new GroupInsertMapper(1, recommend).apply(new Pair<>(data, null));
        assertSame(recommend, data.getFirsts().get(1));
        assertEquals(3, data.getFirsts().size());

        EffectConfigData other = config();
        new GroupInsertMapper(10, recommend).apply(new Pair<>(other, null));
        assertSame(recommend, other.getFirsts().get(2));
    }
}
