package com.ss.android.eyeu.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrossPromotionEntityTest {

    @Test
    public void textsFollowTheDeviceLanguageThenDefault() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        try {
            CrossPromotionEntity entity = new CrossPromotionEntity().fromJsonObject(new JSONObject(
                    "{\"ok_button_text\":{\"en\":\"OK\",\"default\":\"Yes\"},"
                            + "\"popup_text\":{\"zh\":\"-\",\"default\":\"Try it\"},"
                            + "\"popup_type\":\"no_exit\",\"daily_displays\":2}"));
            assertEquals("OK", entity.okText);
            assertEquals("Try it", entity.popUpText);
            assertEquals("", entity.noText);
            assertTrue(entity.isForce());
            assertTrue(entity.isEnable());
            assertFalse(new CrossPromotionEntity().fromJsonObject(new JSONObject("{}")).isEnable());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
