package com.lemon.faceu.effect.gameeffect.engine;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.lemon.faceu.effect.gameeffect.base.EffectChild;
import com.lemon.faceu.effect.gameeffect.base.SimpleRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A game effect that shows only its listed views while it runs and gives them back when stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundEffectEngineTest {

    @Test
    public void engineWithoutIdListsStartsAndGivesTheViewBack() {
        final FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.addView(new View(RuntimeEnvironment.getApplication()));
        BackgroundEffectEngine engine = new BackgroundEffectEngine();
        engine.getRecorderHost().setRecorder(new SimpleRecorder());
        engine.getViewEffect().setChild(new EffectChild() {
            public View getView() {
                return root;
            }

            public void onStart() {
            }

            public void onStop() {
            }
        });

        engine.onStart();
        engine.onStop();
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
