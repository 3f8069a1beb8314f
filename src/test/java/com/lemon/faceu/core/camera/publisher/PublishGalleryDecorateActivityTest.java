package com.lemon.faceu.core.camera.publisher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.business.decorate.FragmentDecoratePicture;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.listener2.PublishListener;
import com.lemon.faceu.facade.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.idle;
import static org.junit.Assert.assertEquals;

/**
 * The publish screen with action_module 0 shows a picture in the picture page, with its send row.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PublishGalleryDecorateActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pictureOpensInThePicturePageWithTheSendRow() throws Exception {
        AppStartTest.startApp();
        File picture = tmp.newFile("picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishGalleryDecorateActivity.class)
                .putExtra("action_module", 0).putExtra("publish_gallery_decorate_path", picture.getPath());
        PublishGalleryDecorateActivity activity = Robolectric.buildActivity(PublishGalleryDecorateActivity.class, intent).setup().get();
        idle(40);

        FragmentDecoratePicture page = (FragmentDecoratePicture) activity.getSupportFragmentManager().findFragmentById(R.id.rl_publish_gallery_page);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.publish_send_container).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_publisher_send_name_group).getVisibility());
    }

    /** A listener the caller sets before the start is bound to the screen. */
    @Test
    public void callersListenerIsBoundToTheScreen() throws Exception {
        AppStartTest.startApp();
        final List<FragmentActivity> bound = new ArrayList<>();
        PublishGalleryDecorateActivity.setDecorateCallback(new PublishListener() {
            @Override
            public void bindActivity(FragmentActivity activity) {
                bound.add(activity);
            }

            @Override
            public void onPublishData(FaceuPublisherData data) {
            }

            @Override
            public void onConfirm() {
            }
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishGalleryDecorateActivity.class)
                    .putExtra("action_module", 2).putExtra("publish_gallery_decorate_path", tmp.newFile("clip.mp4").getPath());
            PublishGalleryDecorateActivity activity = Robolectric.buildActivity(PublishGalleryDecorateActivity.class, intent).create().get();
            assertEquals(Collections.singletonList(activity), bound);
        } finally {
            PublishGalleryDecorateActivity.setDecorateCallback(null);
        }
    }
}
