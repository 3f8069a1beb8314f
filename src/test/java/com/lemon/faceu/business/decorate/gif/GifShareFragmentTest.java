package com.lemon.faceu.business.decorate.gif;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.common.ffmpeg.FFmpegServiceHost;
import com.lemon.faceu.common.ffmpeg.PaletteMaskEncoder;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lm.share.ShareCenter;
import com.lm.share.ShareConfig;
import com.lm.share.ShareHost;
import com.lm.share.ShareManager;
import com.lm.share.ShareStatsReporter;
import com.lm.share.StringPredicate;
import com.lm.share.pojo.ShareAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF page's share sheet: the GIF its parent makes (ffmpeg, through the app's encoder) is copied into the gallery folder as
 * faceu_<effect>_<time>.gif and handed to the system share panel; a failed copy gives no path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifShareFragmentTest {

    /** Stands where the GIF page stands: the parent that makes the GIF, with the app's encoder. */
    public static class GifPage extends Fragment implements GifFactory {
        String clipPath;
        String gifPath;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setId(View.generateViewId());
            return root;
        }

        @Override
        public Observable<String> getSourceObservable() {
            return Observable.create(emitter -> {
                PaletteMaskEncoder encoder = new PaletteMaskEncoder(clipPath, null, gifPath, false);
                encoder.setListener(new MovieRecorder.Listener() {
                    @Override
                    public void onFinished(String resultPath) {
                        emitter.onNext(resultPath);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        emitter.onError(new IllegalStateException("no GIF"));
                    }
                });
                encoder.start();
            });
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        ShareManager.getInstance().init(app, false);
        ShareConfig.setContext(app);
        com.lm.components.share.pojo.ShareManager.ShareConfigBuilder sdk = new com.lm.components.share.pojo.ShareManager.ShareConfigBuilder();
        sdk.setFileProviderAuthority("com.ss.android.eyeu.provider");
        com.lm.components.share.pojo.ShareManager.getInstance().setConfig(sdk);
        // what the app's share module hands in at start
        com.lm.share.util.ShareHelper.initConfig(new ShareHost() {
            @Override
            public void init(Context context) {
            }

            @Override
            public ShareStatsReporter getPlatform() {
                return new ShareStatsReporter() {
                    @Override
                    public void reportEventWithParams(String shareEvent, Map<String, String> eventKV) {
                    }
                };
            }

            @Override
            public StringPredicate getActionListener() {
                return null;
            }

            @Override
            public Bitmap getThumbnail() {
                return null;
            }
        });
    }

    @Test
    public void theGifIsSavedAndHandedToTheSharePanel() throws Exception {
        File gif = new File(app.getCacheDir(), "made.gif");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        GifPage page = new GifPage();
        page.clipPath = FFmpegServiceHost.clip(new File(app.getCacheDir(), "clip.mp4")).getPath();
        page.gifPath = gif.getPath();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        GifShareFragment share = GifShareFragment.newInstance("/no/video.mp4", "cat", false, 3,
                ShareAppType.SYSTEM_DEFAULT);
        page.getChildFragmentManager().beginTransaction().add(page.getView().getId(), share).commitNow();
        assertNotNull(share.shareLayout);

        share.onShareTypeSelected(ShareAppType.SYSTEM_DEFAULT);
        FFmpegServiceHost.endProcesses(1);

        assertEquals(ShareAppType.SYSTEM_DEFAULT.getType(), share.lastShareType);
        assertEquals(gif.getPath(), ShareCenter.getInstance().getTarget().getFilePath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("made.gif"));


        // a copy kept in the gallery folder (as the token and system strategies do) is named
        // after the effect and the time
        File saved = new File(share.copyGifTo(gif.getPath(), null, false));
        assertEquals(new File(StorageUtil.getSaveDir(false)), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("faceu_0_\\d{14}\\.gif"));
        assertEquals(gif.length(), saved.length());
        assertTrue(saved.length() > 6);

        assertNull(share.copyGifTo("/no/such.gif", null, false));
    }
}
