package com.ss.android.eyeu.effectStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.model.EffectCategory;
import com.ss.android.eyeu.model.EffectShowCard;
import com.ss.baselibrary.BaseUrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** One effect store category lists the cards the server serves, and a used card reaches the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectShowFragmentTest {
    private static final String PATH = "/eyeu/effect_store/list/";
    private LocalServer server;
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("");
    }

    @After
    public void tearDown() {
        BaseUrlConfig.apiHost = savedHost;
        MainStateHolder.stickerPaths.clear();
        server.close();
    }

    private EffectShowFragment show(String categoryName) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fragment_content);
        activity.setContentView(content);
        EffectCategory category = new EffectCategory();
        category.category = categoryName;
        EffectShowFragment fragment = new EffectShowFragment();
        fragment.setCategory(category);
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitNow();
        for (int i = 0; i < 300 && server.requests().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return fragment;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listsTheServedCardsAndUsesOne() {
        MainStateHolder.stickerPaths.add("stickers/cat");
        server.answer(PATH, 200, "application/json", "{\"message\":\"success\",\"data\":{\"store_list\":[{\"category\":\"hot\","
                + "\"list\":[{\"id\":1,\"name\":\"Cat ears\",\"type\":\"sticker\",\"effect\":{\"sticker\":{\"path\":\"stickers/cat\"}}},"
                + "{\"id\":2,\"name\":\"Young\",\"type\":\"filter\",\"effect\":{\"filter\":{\"name\":\"young\",\"scene\":\"PERSON\"}}}]}]}}");
        final EffectShowCard[] used = {null};
        EffectShowFragment fragment = show("hot");
        fragment.setUsedListener(card -> used[0] = card);

        assertEquals(1, server.requests().size());
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(first);
        assertEquals("Cat ears", ((TextView) first.findViewById(R.id.effect_card_name)).getText().toString());
        TextView footer = (TextView) list.getLayoutManager().findViewByPosition(2);
        assertEquals(fragment.getString(R.string.effect_load_more_over), footer.getText().toString());

        first.findViewById(R.id.effect_card_use).performClick();
        assertNotNull(used[0]);
        assertEquals(1L, used[0].id);
    }

    @Test
    public void anotherCategorysAnswerShowsTheErrorPage() {
        server.answer(PATH, 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"store_list\":[{\"category\":\"new\",\"list\":[]}]}}");
        EffectShowFragment fragment = show("hot");
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.error_page).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loading).getVisibility());
    }
}
