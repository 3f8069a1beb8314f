package com.ss.android.chat.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigStoreTest {

    private final List<String> heard = new ArrayList<>();
    private final ConfigStore.ConfigListener listener = (key, value) -> heard.add(key + "=" + value);

    @Test
    public void storesValidValuesAndTellsOnlyRealChanges() {
        ConfigStore store = ConfigStore.getInstance();
        store.addListener(listener);
        try {
            store.put("cfg_a", "1");
            store.put("cfg_a", "1");
            store.put("cfg_a", "2");
            assertEquals("2", store.get("cfg_a"));
            assertEquals(2, heard.size());
            assertEquals("cfg_a=2", heard.get(1));
        } finally {
            store.removeListener(listener);
            store.put("cfg_a", null);
        }
    }

    @Test
    public void blankValueRemovesPresentKeyAndIgnoresAbsentOne() {
        ConfigStore store = ConfigStore.getInstance();
        store.put("cfg_b", "on");
        store.addListener(listener);
        try {
            store.put("cfg_b", "  ");
            store.put("cfg_c", "");
            assertNull(store.get("cfg_b"));
            assertNull(store.get("cfg_c"));
            assertEquals(1, heard.size());
            assertEquals("cfg_b=  ", heard.get(0));
        } finally {
            store.removeListener(listener);
        }
    }
}
