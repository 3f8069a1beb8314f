package com.ss.baselibrary.network.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignResultTest {

    @Test
    public void signsLeftOutWhenDisabledAndErrorOnlyWhenSet() throws Exception {
        SignResult result = new SignResult();
        result.status = 1;
        result.url = "/a";
        result.rawSign = "r";
        result.ssSign = "s";
        result.localSign = "l";

        JSONObject full = result.toJson();
        assertEquals("s", full.getString("ss_sign"));
        assertFalse(full.has("err_msg"));

        result.signsDisabled = true;
        result.errMsg = "mismatch";
        JSONObject bare = result.toJson();
        assertFalse(bare.has("raw_sign"));
        assertFalse(bare.has("local_sign"));
        assertTrue(bare.has("url"));
        assertEquals("mismatch", bare.getString("err_msg"));
    }
}
