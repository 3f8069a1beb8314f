package com.ss.android.eyeu.effectStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.model.EffectItem;
import com.ss.baselibrary.BaseUrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The effect store, started as the camera starts it: it lists the categories and cards that the
 * (local stand-in) server serves, downloads each card's cover, and a card used opens the camera
 * with its effect. A failed answer shows the error page, whose retry asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class EffectStoreActivityTest {
    private static final String PATH = "/eyeu/effect_store/list/";
    private LocalServer server;
    private String savedHost;

    @BeforeClass
    public static void frescoTestMode() {
        // the host has no native library folder for Fresco's loader, which EyeUApplication starts
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        // BaseActivity sends a logged-out user to the welcome screen
        ((UserAccountStore) UserAccountStore.getInstance()).getPrefs().edit().putLong("account_user_id", 7).commit();
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("");
    }

    @After
    public void tearDown() {
        BaseUrlConfig.apiHost = savedHost;
        server.close();
        MainStateHolder.categoryCache = null;
        MainStateHolder.selectedPage = 0;
        MainStateHolder.lastScrollOffset = 0;
        MainStateHolder.lastScrollPosition = 0;
        MainStateHolder.appBarExpanded = true;
        MainStateHolder.stickerPaths.clear();
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    private void serveTheStore() {
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF2196F3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.answer("/covers/cat.png", 200, "image/png", png.toByteArray());
        server.answer(PATH, 200, "application/json", "{\"message\":\"success\",\"data\":{\"store_list\":[{\"category\":\"hot\","
                + "\"category_display_name\":\"Hot\",\"list\":[{\"id\":1,\"name\":\"Cat ears\",\"type\":\"sticker\","
                + "\"cover_url\":\"" + server.url("/covers/cat.png") + "\",\"effect\":{\"sticker\":{\"path\":\"stickers/cat\"}}}]}]}}");
    }

    private EffectStoreActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectStoreActivity.class);
        return Robolectric.buildActivity(EffectStoreActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheServedEffectDownloadsItsCoverAndUsesIt() throws Exception {
        MainStateHolder.stickerPaths.add("stickers/cat");
        serveTheStore();
        EffectStoreActivity store = start();
        waitFor(() -> store.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) store.findViewById(R.id.tl_layout_switch)).getChildAt(0);
        assertEquals(1, tabs.getChildCount());
        assertEquals("Hot", ((TextView) tabs.getChildAt(0)).getText().toString());

        ViewPager pager = (ViewPager) store.findViewById(R.id.viewpager);
        RecyclerView list = (RecyclerView) ((EffectShowFragment) ((EffectStorePagerAdapter) pager.getAdapter()).getItem(0))
                .getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        View card = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Cat ears", ((TextView) card.findViewById(R.id.effect_card_name)).getText().toString());
        ImageView cover = (ImageView) card.findViewById(R.id.effect_card_cover);
        waitFor(() -> cover.getDrawable() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.startsWith("/covers/cat.png")));
        assertEquals(1, server.requests().stream().filter(r -> r.path.startsWith(PATH)).count());

        card.findViewById(R.id.effect_card_use).performClick();
        Intent camera = shadowOf(store).getNextStartedActivity();
        assertNotNull(camera);
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("navigate_action", 0));
        EffectItem effect = camera.getParcelableExtra("effect_param");
        assertEquals("stickers/cat", effect.sticker.path);
    }

    @Test
    public void anEmptyAnswerShowsTheErrorPageAndRetryAsksAgain() throws Exception {
        server.answer(PATH, 200, "application/json", "{\"message\":\"success\",\"data\":{\"store_list\":[]}}");
        EffectStoreActivity store = start();
        waitFor(() -> store.findViewById(R.id.error_page).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, store.findViewById(R.id.loading).getVisibility());

        serveTheStore();
        store.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, store.findViewById(R.id.error_page).getVisibility());
        waitFor(() -> store.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        assertEquals(2, server.requests().stream().filter(r -> r.path.startsWith(PATH)).count());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
