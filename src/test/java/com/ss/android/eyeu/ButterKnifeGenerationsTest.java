package com.ss.android.eyeu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.ListTitleViewHolder;
import com.ss.android.eyeu.gallery.GalleryOptionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Both ButterKnife generations bind at run time: a 7.0.1 holder through its checked-in
 * $$ViewBinder, and an 8.x view through the binder that ButterKnife 8's processor made (relocated
 * to butterknife8 by app/butterknife.sh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ButterKnifeGenerationsTest {

    @Test
    public void eachGenerationBindsItsViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FrameLayout item = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setId(R.id.list_title);
        item.addView(title);
        assertSame(title, new ListTitleViewHolder(item).titleView);

        GalleryOptionView options = (GalleryOptionView) LayoutInflater.from(activity)
                .inflate(R.layout.gallery_option_view, null);
        final String[] picked = {null};
        options.setOnOptionClickListener(new GalleryOptionView.OptionClickListener() {
            @Override
            public void onArtEffectSelected() {
                picked[0] = "art";
            }

            @Override
            public void onCollageSelected() {
                picked[0] = "collage";
            }
        });
        options.show(false);
        options.findViewById(R.id.collage_btn).performClick();
        assertEquals("collage", picked[0]);
        options.findViewById(R.id.bg).performClick();
        assertEquals(View.VISIBLE, options.findViewById(R.id.panel).getVisibility());
        assertNotNull(GalleryOptionView.class.getClassLoader().loadClass("butterknife8.ButterKnife"));
    }
}
