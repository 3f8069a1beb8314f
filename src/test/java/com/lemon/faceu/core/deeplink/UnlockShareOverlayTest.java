package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.decorate.DecorateManager;
import com.lemon.faceu.decorate.listener.DecorateController;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.effect.ui.UnlockPopupCallback;
import com.lemon.faceu.libeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share-to-unlock overlay as the gallery decorate page drives it (the controller that the
 * start registers): a login-unlock sticker shows its unlock card, and a tap beside it exits.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnlockShareOverlayTest {

    @Test
    public void showsTheStickerUnlockCardAndATapBesideItExits() {
        AppStartTest.startApp();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final int[] exits = new int[1];
        DecorateController overlay = DecorateManager.getInstance().getListener();
        overlay.attachTo(activity, container);
        overlay.hide();
        overlay.setEffect(new UnlockPopupCallback() {
            @Override
            public void exit() {
                exits[0]++;
            }

            @Override
            public void unlock(boolean applyAfterUnlock, boolean shareAfterUnlock) {
            }

            @Override
            public void onLoginClick() {
            }

            @Override
            public void onCancelClick() {
            }
        });
        EffectInfo sticker = new EffectInfo();
        sticker.setEffectId(7);
        sticker.setName("Cat ears");
        sticker.setTagType(5);
        sticker.setTagExtra("{\"lv1\":{\"link\":\"faceu://main?action=login\",\"text\":\"Log in to unlock\",\"button_text\":\"Log in\"}}");
        overlay.applyBitmap(new ShareInfo(sticker), 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(overlay.isEnabled());
        assertEquals("Log in to unlock", ((TextView) container.findViewById(R.id.effect_share_desc_tv)).getText().toString());
        long now = SystemClock.uptimeMillis();
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, exits[0]);
    }
}
