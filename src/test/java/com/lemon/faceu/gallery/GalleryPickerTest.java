package com.lemon.faceu.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lemon.faceu.host.HostMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryPickerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.facebook.soloader.SoLoader.setInTestMode();
        Fresco.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(app.getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        // the media store: two pictures (one newer) and no video
        HostMediaStore.register();
        row(new File(dir, "old.jpg"), 100);
        row(new File(dir, "new.png"), 200);
    }

    private static void row(File file, long time) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        HostMediaStore.add("_data", file.getAbsolutePath(), "_size", 60000L, "date_added", time, "width", 40, "height", 30);
    }

    /** The picker lists the store's media, newest first, and hands the tapped one to its caller. */
    @Test
    public void picksMediaFromTheStoreAndReturnsItToTheCaller() {
        final List<MediaItem> chosen = new ArrayList<>();
        PickerRequest request = new PickerRequest.PickerRequestInitializer()
                .withResultCallback(false, new PickCallback() {
                    @Override
                    public void showActionDialog(Activity activity, MediaItem data, View sender,
                                                 Function1<? super Boolean, Unit> callback) {
                        chosen.add(data);
                        callback.invoke(true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        request.launch(app);

        Activity activity = openGrid();
        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertEquals(HostMediaStore.IMAGES.get(1).get("_data"), chosen.get(0).getPath());
        assertEquals(true, activity.isFinishing());
    }

    /** With an error callback (the settings' album): a tap previews the item; a long press selects, delete asks, then removes the file. */
    @Test
    public void settingsAlbumPreviewsAndDeletesOnceTheCallerConfirms() {
        GalleryUtils.setTaskExecutor(new GalleryThread.TaskRunner() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void removeTask(Runnable runnable) {
            }
        });
        final List<Integer> asked = new ArrayList<>();
        new PickerRequest.PickerRequestInitializer()
                .withErrorCallback(new ErrorCallback() {
                    @Override
                    public void confirmDelete(Activity activity, int count, List<MediaItem> items,
                                              Function1<? super Boolean, Unit> callback) {
                        asked.add(count);
                        asked.add(items.size());
                        callback.invoke(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build().launch(app);

        Activity activity = openGrid();
        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.lemon.faceu.gallery.scrollscale.ScrollScaleViewPager pager = activity.findViewById(R.id.vp_preview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.iv_back_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        grid.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.select_bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String newest = (String) HostMediaStore.IMAGES.get(1).get("_data");
        assertEquals(java.util.Arrays.asList(0, 1), asked);
        assertEquals(false, new File(newest).exists());
        assertEquals(java.util.Arrays.asList(newest + "%", newest + "%"), HostMediaStore.DELETED);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(false, activity.isFinishing());
    }

    /** A swipe after the delete is confirmed, before the removal runs, leaves the other picture alone. */
    @Test
    public void previewDeletesTheConfirmedPictureAfterASwipe() {
        final List<Runnable> queued = new ArrayList<>();
        GalleryUtils.setTaskExecutor(new GalleryThread.TaskRunner() {
            @Override
            public void execute(Runnable runnable) {
                queued.add(runnable);
            }

            @Override
            public void removeTask(Runnable runnable) {
            }
        });
        new PickerRequest.PickerRequestInitializer()
                .withErrorCallback(new ErrorCallback() {
                    @Override
                    public void confirmDelete(Activity activity, int count, List<MediaItem> items,
                                              Function1<? super Boolean, Unit> callback) {
                        callback.invoke(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build().launch(app);

        Activity activity = openGrid();
        ((RecyclerView) activity.findViewById(R.id.rv_grid)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_delete_view).performClick();
        ((com.lemon.faceu.gallery.scrollscale.ScrollScaleViewPager) activity.findViewById(R.id.vp_preview)).setCurrentItem(0);
        for (Runnable task : queued) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, new File((String) HostMediaStore.IMAGES.get(0).get("_data")).exists());
        assertEquals(true, new File((String) HostMediaStore.IMAGES.get(1).get("_data")).exists());
    }

    /** Opens the launched picker, then the album of every item; returns the picker. */
    private Activity openGrid() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        View decor = activity.getWindow().getDecorView();
        awaitLoad(() -> findFirst(decor, ListView.class) != null);

        // No folder asked for: the album list opens; its first row holds every item.
        ListView albums = findFirst(decor, ListView.class);
        assertEquals(2, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        return activity;
    }

    /** With the app's file filter set, the app's own files get a folder of their own after "all". */
    @Test
    public void appFilesGetTheirOwnFolderAfterAll() throws Exception {
        File mine = new File(app.getCacheDir(), "DCIM/Camera/faceu_1.jpg");
        row(mine, 150);
        FileFilterHolder.INSTANCE.addFilter(name -> name.startsWith("faceu_"));
        final List<FolderList> loaded = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            MediaLoader.INSTANCE.loadImagesWithFolders(activity, 15, (items, folders) -> {
                loaded.add(folders);
                return Unit.INSTANCE;
            });
            awaitLoad(() -> !loaded.isEmpty());
        } finally {
            FileFilterHolder.INSTANCE.setPathFilter(null);
        }
        FolderList folders = loaded.get(0);
        assertEquals(3, folders.getFolderNames().size());
        assertEquals("Camera", folders.getFolderNames().get(2));
        assertEquals(3, folders.getFolderItems().get(0).size());
        assertEquals(mine.getAbsolutePath(), folders.getFolderItems().get(0).get(1).getPath());
        assertEquals(1, folders.getFolderItems().get(1).size());
        assertEquals(mine.getAbsolutePath(), folders.getFolderItems().get(1).get(0).getPath());
    }

    /** The media store's cursor loads on a worker thread; its result comes back on the main looper. */
    private static void awaitLoad(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
