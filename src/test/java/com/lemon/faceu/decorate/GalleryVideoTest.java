package com.lemon.faceu.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.audiochoose.ChooseAudioFragment;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.editor.panel.editdata.EditData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video picked from the album opens in ActivityDecorateGalleryBase's video page, and its save
 * writes the video.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GalleryVideoTest {

    private static final int WIDTH = 64;
    private static final int HEIGHT = 96;
    private static final int FRAME = WIDTH * HEIGHT * 3 / 2;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    private ActivityController<ActivityDecorateGalleryBase> gallery;

    @After
    public void tearDown() throws InterruptedException {
        if (gallery != null) {
            gallery.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        idle(5);
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** A clip file whose one video track (planar YUV420 frames, one a sample) the extractor reads. */
    private File clip(int frames) throws Exception {
        return clip(frames, frames * 100000L);
    }

    private File clip(int frames, long durationUs) throws Exception {
        File video = tmp.newFile("picked.mp4");
        byte[] samples = new byte[FRAME * frames];
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(samples);
        }
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
        track.setLong(MediaFormat.KEY_DURATION, durationUs);
        track.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), track, samples);
        return video;
    }

    private DecorateGalleryVideoFragment openVideoPage(File video) throws InterruptedException {
        return openVideoPage(new EditData(1, video.getPath(), false, "", 0, "", "import_album"));
    }

    private DecorateGalleryVideoFragment openVideoPage(EditData data) throws InterruptedException {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle(40);
        // as the album's hand-off gives a picked file (GalleryPickerTest covers the picker)
        Intent intent = new Intent(main.get(), ActivityDecorateGalleryBase.class)
                .putExtra("edit_data", data);
        gallery = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, intent).setup();
        idle(10);
        Object shown = gallery.get().getSupportFragmentManager().findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);
        assertTrue(String.valueOf(shown), shown instanceof DecorateGalleryVideoFragment);
        return (DecorateGalleryVideoFragment) shown;
    }

    /**
     * The page reads the clip through the decoder: its cut panel shows the clip's length, and its
     * player plays it (the frames it plays are checked in FuFramePlayerTest: here they would go on
     * to the face detector, whose frame buffer is a direct ByteBuffer with no array on this JVM).
     */
    @Test
    public void pickedVideoOpensInTheGalleryVideoPage() throws Exception {
        DecorateGalleryVideoFragment page = openVideoPage(clip(10));

        TextView length = page.getView().findViewById(com.lemon.faceu.libdecorate.R.id.tvCurrentDuration);
        assertEquals("1.0s", length.getText().toString());
        assertEquals(1000000, page.getVideoDurationMicros());
    }

    /**
     * The cut panel of a long clip has one thumbnail a seek step (2 s): 25 s gives 12 whole ones
     * and a last one of half the width, with no time label.
     */
    @Test
    public void lastThumbnailOfTheCutPanelShowsTheClipsLastPartialStep() throws Exception {
        DecorateGalleryVideoFragment page = openVideoPage(clip(10, 25000000L));

        RecyclerView thumbnails = page.getView().findViewById(com.lemon.faceu.libdecorate.R.id.rv_video_preview);
        RecyclerView.Adapter adapter = thumbnails.getAdapter();
        assertEquals(15, adapter.getItemCount());
        RecyclerView.ViewHolder whole = adapter.createViewHolder(thumbnails, adapter.getItemViewType(12));
        adapter.bindViewHolder(whole, 12);
        RecyclerView.ViewHolder last = adapter.createViewHolder(thumbnails, adapter.getItemViewType(13));
        adapter.bindViewHolder(last, 13);
        int width = whole.itemView.findViewById(com.lemon.faceu.libdecorate.R.id.im_video_preview_item).getLayoutParams().width;
        assertEquals(width / 2, last.itemView.findViewById(com.lemon.faceu.libdecorate.R.id.im_video_preview_item).getLayoutParams().width);
        assertEquals(View.GONE, last.itemView.findViewById(com.lemon.faceu.libdecorate.R.id.tv_video_time_text).getVisibility());
    }

    /**
     * The last thumbnail's holder keeps half the width when bound again, and gets the whole width
     * and time item back when scrolled on to a whole step.
     */
    @Test
    public void reboundThumbnailsKeepTheirWidths() throws Exception {
        DecorateGalleryVideoFragment page = openVideoPage(clip(10, 25000000L));

        RecyclerView thumbnails = page.getView().findViewById(com.lemon.faceu.libdecorate.R.id.rv_video_preview);
        RecyclerView.Adapter adapter = thumbnails.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(thumbnails, adapter.getItemViewType(13));
        View image = holder.itemView.findViewById(com.lemon.faceu.libdecorate.R.id.im_video_preview_item);
        int width = image.getLayoutParams().width;
        adapter.bindViewHolder(holder, 13);
        adapter.bindViewHolder(holder, 13);
        assertEquals(width / 2, image.getLayoutParams().width);
        adapter.bindViewHolder(holder, 11);
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.findViewById(com.lemon.faceu.libdecorate.R.id.ll_time_item).getLayoutParams().width);
    }

    /**
     * The cut panel's thumbnails are the clip's frames, read through the decoder and scaled to the
     * panel's size: here all-zero planar YUV, which is green.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCutPanelShowsTheClipsFramesAsThumbnails() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
        DecorateGalleryVideoFragment page = openVideoPage(clip(10));

        RecyclerView thumbnails = page.getView().findViewById(com.lemon.faceu.libdecorate.R.id.rv_video_preview);
        android.graphics.Bitmap shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            idle(1);
            android.widget.ImageView image = thumbnails.getChildAt(1).findViewById(com.lemon.faceu.libdecorate.R.id.im_video_preview_item);
            if (image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        assertTrue("a thumbnail is shown", shown != null);
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), android.graphics.Color.green(pixel) > 100
                && android.graphics.Color.red(pixel) < 40 && android.graphics.Color.blue(pixel) < 40);
    }

    /**
     * The music type opens the page's music panel; the music the edit data carries is chosen in
     * that panel, and the save's second pass puts it under the video in the save folder. The first
     * pass (FrameReRecorder) draws through EGL, which Robolectric lacks: its output is handed in as
     * a clip at the page's temp path.
     */
    @Test
    public void saveWithChosenMusicWritesTheVideoToTheSaveFolder() throws Exception {
        File video = clip(10);
        File song = tmp.newFile("song.m4a");
        byte[] audio = new byte[64];
        java.util.Arrays.fill(audio, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(audio);
        }
        MediaFormat track = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        track.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()), track, audio);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        File saveDir = tmp.newFolder("camera");
        DecorateGalleryVideoFragment page = openVideoPage(
                new EditData(1, video.getPath(), false, song.getPath(), 3, "song", "import_album"));
        // the music type opens the page's music panel
        RecyclerView types = page.getView().findViewById(com.lemon.faceu.libdecorate.R.id.rvBaseType);
        String music = page.getString(com.lemon.faceu.libdecorate.R.string.str_music);
        com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.resetTapLimit();
        for (int i = 0; i < types.getChildCount(); i++) {
            View item = types.getChildAt(i);
            if (hasText(item, music)) {
                item.performClick();
            }
        }
        idle(5);
        assertTrue(page.getChildFragmentManager().findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_frag_decorate_music)
                instanceof ChooseAudioFragment);
        String before = KVSysConfigStorage.getInstance().getString(20143, "");
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        try {
            page.tempVideoPath = video.getPath();
            page.exportVideo(false);
            // the file shows as soon as the muxer opens it: wait until both tracks are written
            for (int i = 0; i < 200 && (saveDir.list().length == 0
                    || new File(saveDir, saveDir.list()[0]).length() < video.length() + song.length()); i++) {
                idle(2);
            }
        } finally {
            KVSysConfigStorage.getInstance().setString(20143, before);
        }
        String[] saved = saveDir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].endsWith(".mp4"));
        // Robolectric's muxer writes the samples with no container: the clip's, then the song's.
        assertEquals(video.length() + song.length(), new File(saveDir, saved[0]).length());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
