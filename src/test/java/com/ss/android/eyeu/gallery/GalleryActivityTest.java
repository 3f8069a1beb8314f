package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lemon.faceu.host.HostMediaStore;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.CollageActivity;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.edit.activity.EditActivity;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.util.BucketIdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's gallery over the device's media store (a provider of the "media" authority that
 * serves the camera folder's pictures): its pages pick pictures and hand them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class GalleryActivityTest {

    private final List<String> paths = new ArrayList<>();

    @BeforeClass
    public static void frescoLoaderInTestMode() {
        // the host has no native library folder: Fresco's loader runs in its test mode
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void putPicturesInTheCameraFolder() throws Exception {
        HostMediaStore.register();
        File dir = BucketIdProvider.getCameraDir();
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(80 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            HostMediaStore.add("_id", i + 1, "_data", file.getAbsolutePath(), "date_added", 1000 - i, "mime_type", "image/jpeg");
            paths.add(file.getAbsolutePath());
        }
        // the gallery wants a logged-in user
        account().getPrefs().edit().putLong("account_user_id", 42).commit();
    }

    @After
    public void logOut() {
        account().clearLogin();
    }

    private static UserAccountStore account() {
        return (UserAccountStore) UserAccountStore.getInstance();
    }

    private GalleryActivity open(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A bound button's tap; ButterKnife takes one tap a frame (a static flag), so the frame ends after it. */
    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView grid, int position) {
        // the pictures are read on a background thread
        for (int i = 0; i < 2000 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() <= position); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theGalleryPageSharesTheSelectedPictures() {
        // the camera screen's gallery button
        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        GalleryPage page = activity.findViewById(R.id.gallery_page);
        RecyclerView grid = page.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        click(page.findViewById(R.id.select));
        assertFalse("nothing chosen: share is off", page.findViewById(R.id.share).isEnabled());
        tap(grid, 0);
        tap(grid, 2);
        click(page.findViewById(R.id.share));

        // no share app is installed: the system chooser gets both pictures
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("photo0.jpg", streams.get(0).getLastPathSegment());
        assertEquals("photo2.jpg", streams.get(1).getLastPathSegment());
    }

    @Test
    public void theCollagePageHandsOnTwoToNinePictures() {
        // the effect store's collage entry
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.start(store, GalleryActivity.LANDING_COLLAGE);
        GalleryActivity activity = open(shadowOf(store).getNextStartedActivity());
        CollageSelectPage page = findPage(activity, CollageSelectPage.class);
        RecyclerView grid = page.findViewById(R.id.recycler_view);

        tap(grid, 1);
        click(page.findViewById(R.id.next));
        assertNull("one picture is no collage", shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.alert_collage_select_photoga), ShadowToast.getTextOfLatestToast());

        tap(grid, 0);
        click(page.findViewById(R.id.next));
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        String[] chosen = collage.getStringArrayExtra(CollageActivity.EXTRA_PATHS);
        Arrays.sort(chosen);
        assertArrayEquals(new String[]{paths.get(0), paths.get(1)}, chosen);
        assertEquals(1, collage.getIntExtra(CollageActivity.EXTRA_LAUNCH_MODE, 0));
    }

    @Test
    public void theBeautyPageOpensThePickedPictureInTheEditor() {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.start(store, GalleryActivity.LANDING_BEAUTY);
        GalleryActivity activity = open(shadowOf(store).getNextStartedActivity());
        SingleSelectPage page = findPage(activity, SingleSelectPage.class);

        tap((RecyclerView) page.findViewById(R.id.recycler_view), 2);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        MediaInfo info = (MediaInfo) edit.getSerializableExtra(EditActivity.EXTRA_MEDIA_INFO);
        assertEquals(paths.get(2), info.path);
        // not in the app's media table: read from the file, from the system gallery
        assertEquals(1, info.mediaSource);
        assertEquals(42, info.width);
        assertEquals("store_beautify", edit.getStringExtra(EditActivity.EXTRA_ACTION));
        assertEquals(1, GalleryManager.getInstance().getSelectedItems().size());
        assertNotNull(Robolectric.buildActivity(EditActivity.class, edit).setup().get());
    }

    private static <T extends View> T findPage(Activity activity, Class<T> type) {
        android.view.ViewGroup root = activity.findViewById(android.R.id.content);
        android.view.ViewGroup content = (android.view.ViewGroup) root.getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
