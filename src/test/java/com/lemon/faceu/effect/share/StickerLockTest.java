package com.lemon.faceu.effect.share;

import android.app.Application;

import com.lemon.faceu.common.effectstg.EffectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A locked sticker (share or login tag) keeps asking for its unlock; a plain one never does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerLockTest {

    private static EffectInfo effect(int tagType, String tagExtra) {
        EffectInfo info = new EffectInfo();
        info.setEffectId(42L);
        info.setName("cat");
        info.setTagType(tagType);
        info.setTagExtra(tagExtra);
        return info;
    }

    @Test
    public void shareTaggedStickerStaysLocked() {
        EffectInfo locked = effect(3, "{\"popup_flag\":true,\"lv1\":{\"channels\":1,\"link\":\"faceu://share\"}}");
        assertTrue(ShareInfo.shouldShowShare(locked));
        assertTrue(new ShareInfo(locked).isChannel1());
    }

    @Test
    public void loginTaggedStickerNeedsLoginWhenLoggedOut() {
        EffectInfo locked = effect(5, "{\"lv1\":{\"link\":\"faceu://unlock?action=login\"}}");
        assertTrue(new ShareInfo(locked).isLoginAction());
        // The login service answers "not logged in", so the lock holds.
        assertTrue(ShareInfo.shouldShowShare(locked));
    }

    @Test
    public void plainStickerHasNoLock() {
        assertFalse(ShareInfo.shouldShowShare(effect(0, "")));
        assertFalse(ShareInfo.shouldShowShare(effect(1, "{\"lv1\":{\"link\":\"faceu://x\"}}")));
        assertFalse(ShareInfo.shouldShowShare(null));
    }
}
