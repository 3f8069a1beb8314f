/*
 * Loads media and hosts the gallery pages: two cursor loaders read images and videos from one
 * MediaStore bucket each, newest first, and refreshMedia merges them into allMedia once both have
 * finished. The merged list feeds GalleryPage and GalleryManager, while the collage, art and
 * beauty selection pages are inflated from ViewStubs on first use. The landing_page and
 * launch_mode extras choose the starting page, and a directed launch opens that page at once with
 * the options button hidden. onStop sends stored media counts at most once a day.
 */
package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.LogUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.util.BucketIdProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {

    /**
     * Values of the landing_page extra, compared against landingPage in onCreate, onBackPressed
     * and refreshMedia.
     */
    public static int LANDING_GALLERY = 0;
    public static int LANDING_COLLAGE = 1;
    public static int LANDING_ART = 2;
    public static int LANDING_BEAUTY = 3;

    /**
     * Values of the launch_mode extra; an Intent without that extra counts as normal.
     */
    public static int LAUNCH_MODE_NORMAL = 0;
    public static int LAUNCH_MODE_DIRECTED = 1;


    @BindView(R.id.gallery_page)
    GalleryPage mGalleryPage;

    @BindView(R.id.gallery_options_stub)
    ViewStub mOptionStub;

    @BindView(R.id.options_button)
    View mOptionsBtn;

    @BindView(R.id.image_select_popup_stub)
    ViewStub mImageSelectPopupStub;

    @BindView(R.id.single_select_popup_stub)
    ViewStub mSingleSelectPopupStub;

    @BindView(R.id.collage_select_popup_stub)
    ViewStub mCollageSelectPopupStub;

    /**
     * Each page starts null and is set the first time its stub is inflated; the null checks below
     * depend on that.
     */
    private GalleryOptionView optionView;
    private ImageSelectPage imageSelectPage;
    private SingleSelectPage singleSelectPage;
    private CollageSelectPage collageSelectPage;

    /**
     * images holds every image including GIFs, plainImages only the non-GIF ones, and videos the
     * video rows; allMedia is replaced with a new merged list on each refresh.
     */
    private List<MediaItem> images = new ArrayList<>();
    private List<MediaItem> videos = new ArrayList<>();
    private List<MediaItem> allMedia = new ArrayList<>();
    private List<MediaItem> plainImages = new ArrayList<>();

    /**
     * Each is set by its loader's first non-null result, and both must be true before merging.
     */
    private boolean videosLoaded, imagesLoaded;

    /**
     * Makes the options button's delayed scale-in run only once.
     */
    private boolean animationShown;
    private AppInfoHelper settings;
    /**
     * Elapsed-realtime start, used only to log how long each load took.
     */
    private long startTime;

    private int landingPage;
    private boolean isLaunchDirected;

    /**
     * Always marks the launch as directed, so the chosen landing page opens without showing the
     * gallery first.
     */
    public static void start(Context context, int landingPage) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("landing_page", landingPage);
        intent.putExtra("launch_mode", LAUNCH_MODE_DIRECTED);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = SystemClock.elapsedRealtime();
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        settings = AppInfoHelper.getInstance();

        // Loader ids 1 and 2 keep the two queries apart; initLoader reuses an existing loader with
        // the same id, for example after a configuration change.
        getSupportLoaderManager().initLoader(1, null, imageLoaderCallbacks);
        getSupportLoaderManager().initLoader(2, null, videoLoaderCallbacks);

        if (getIntent() != null) {
            // With no intent, both values keep their defaults: gallery landing, not directed.
            landingPage = getIntent().getIntExtra("landing_page", 0);
            int launchMode = getIntent().getIntExtra("launch_mode", LAUNCH_MODE_NORMAL);
            isLaunchDirected = (launchMode == LAUNCH_MODE_DIRECTED);
        }

        if (isLaunchDirected && landingPage != LANDING_GALLERY) {
            mOptionsBtn.setVisibility(View.GONE);
            // Each branch opens its page without animation and hides the gallery behind it; the
            // data lists are still empty here, and refreshMedia fills the page once the loaders
            // finish.
            if (landingPage == LANDING_COLLAGE) {
                showCollagePage(false);
                collageSelectPage.setIsDirected(true);
                mGalleryPage.setVisibility(View.GONE);
            } else if (landingPage == LANDING_ART) {
                showArtPage(false);
                imageSelectPage.setIsDirected(true);
                mGalleryPage.setVisibility(View.GONE);
            } else if (landingPage == LANDING_BEAUTY) {
                showBeautyPage(false);
                singleSelectPage.setIsDirected(true);
                mGalleryPage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: the options overlay closes first, then, outside a directed launch, an
        // open art or collage page; only after that does back reach the gallery or the activity.
        if (optionView != null && optionView.getVisibility() == View.VISIBLE) {
            optionView.hide(true);
        } else if (!isLaunchDirected && imageSelectPage != null && imageSelectPage.getVisibility() == View.VISIBLE) {
            imageSelectPage.hideAnimated(true);
        } else if (!isLaunchDirected && collageSelectPage != null && collageSelectPage.getVisibility() == View.VISIBLE) {
            collageSelectPage.hidePage(true);
        } else if (landingPage == LANDING_GALLERY) {
            // When dismissSelection returns false, the activity handles back normally.
            if (!mGalleryPage.dismissSelection()) {
                super.onBackPressed();
            }
        } else {
            // A non-gallery landing page ends here, so back leaves the activity instead of
            // returning to the gallery.
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored unread count is reset each time the gallery comes to the front.
        AppInfoHelper.getInstance().setUnreadCount(0);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // 24 * 3600 * 1000 is 86,400,000 ms, one day, well within int range.
            if (System.currentTimeMillis() - settings.getLastUserDataReportTime() > 24 * 3600 * 1000) {
                JSONObject param = new JSONObject();
                param.put("app_video_number", settings.getAppVideoNumber());
                param.put("app_photo_number", settings.getAppPhotoNumber());
                param.put("app_gif_number", settings.getAppGifNumber());
                param.put("app_collage_number", settings.getAppCollageNumber());
                param.put("gallery_video_number", settings.getGalleryVideoNumber());
                param.put("gallery_photo_number", settings.getGalleryPhotoNumber());
                param.put("gallery_gif_number", settings.getGalleryGifNumber());
                EventLogger.onEventWithParams("user_data", param);

                // The timestamp is stored only after the event is sent, so a failure while
                // building the params retries at the next stop.
                settings.setLastUserDataReportTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.options_button)
    void onOptionsBtnClick() {
        // A ViewStub can be inflated only once, so the overlay is created on the first click and
        // reused after that.
        if (optionView == null) {
            optionView = (GalleryOptionView) mOptionStub.inflate();
            optionView.setOnOptionClickListener(new GalleryOptionView.OptionClickListener() {
                @Override
                public void onArtEffectSelected() {
                    // Each option opens its page with animation, then hides the overlay without
                    // one.
                    showArtPage(true);
                    optionView.hide(false);
                    EventLogger.onEvent("album_click_art_button");
                }

                @Override
                public void onCollageSelected() {
                    showCollagePage(true);
                    optionView.hide(false);
                    EventLogger.onEvent("album_click_collage_button");
                }
            });
        }
        optionView.show(true);
        EventLogger.onEvent("album_click_features_button");
    }


    private void showArtPage(boolean animated) {
        if (imageSelectPage == null) {
            imageSelectPage = (ImageSelectPage) mImageSelectPopupStub.inflate();
        }
        // The art page gets only the non-GIF images.
        imageSelectPage.setItems(plainImages, "art_page");
        imageSelectPage.setPageExitListener(() -> onBackPressed());
        imageSelectPage.showAnimated(animated);
    }


    private void showBeautyPage(boolean animated) {
        if (singleSelectPage == null) {
            singleSelectPage = (SingleSelectPage) mSingleSelectPopupStub.inflate();
        }
        // The beauty page gets the merged list of images, GIFs and videos; because allMedia is
        // replaced rather than refilled, refreshMedia hands it the new list after each merge.
        singleSelectPage.setItems(allMedia, "beautity_page");
        singleSelectPage.setPageExitListener(() -> onBackPressed());
        singleSelectPage.showAnimated(animated);
    }

    private void showCollagePage(boolean animated) {
        if (collageSelectPage == null) {
            collageSelectPage = (CollageSelectPage) mCollageSelectPopupStub.inflate();
        }
        // plainImages is refilled in place by the image loader, so a later refresh is enough for
        // this page.
        collageSelectPage.setData(plainImages);
        // Set on each showing because CollageSelectPage clears its listener after the first back
        // tap; the listener routes that tap through onBackPressed.
        collageSelectPage.setPageExitListener(() -> onBackPressed());
        collageSelectPage.showPage(animated);
    }

    /**
     * Lets other components show or hide the options button.
     */
    public void setOptionsVisible(boolean visible) {
        mOptionsBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private LoaderManager.LoaderCallbacks<Cursor> imageLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            String[] PROJECTION = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.MIME_TYPE,
            };
            // Only rows in the bucket from BucketIdProvider are read, newest first by DATE_ADDED.
            String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            String[] args = new String[]{BucketIdProvider.getImageBucketId()};
            String order = MediaStore.Images.Media.DATE_ADDED + " DESC";
            // SafeCursorLoader turns a query failure into a null cursor, which onLoadFinished
            // skips.
            return new SafeCursorLoader(GalleryActivity.this,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, order);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // A null cursor leaves imagesLoaded false, so the merge waits for a later non-null
            // load.
            if (cursor != null) {
                int idPos = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataPos = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int timePos = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int typePos = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                LogUtils.debug("GalleryActivity", "mImageLoader onLoadFinished count=" + cursor.getCount() + ", cost " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                // The lists are cleared first because a CursorLoader delivers again when the
                // queried content changes.
                images.clear();
                plainImages.clear();
                int gifCount = 0;
                int photoCount = 0;
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    item.id = cursor.getInt(idPos);
                    item.path = cursor.getString(dataPos);
                    // DATE_ADDED is in seconds; multiplying the long gives milliseconds, e.g.
                    // 1,000 s becomes 1,000,000 ms.
                    item.dateAdded = cursor.getLong(timePos) * 1000;
                    String mime = cursor.getString(typePos);
                    // GIFs get type 3 and stay out of plainImages; every other MIME type gets type
                    // 1 and goes into both lists.
                    if ("image/gif".equals(mime)) {
                        item.type = 3;
                        gifCount++;
                    } else {
                        item.type = 1;
                        photoCount++;

                        plainImages.add(item);
                    }
                    images.add(item);
                }
                // These counts feed the daily user_data report sent from onStop.
                settings.setGalleryGifNumber(gifCount);
                settings.setGalleryPhotoNumber(photoCount);

                imagesLoaded = true;
                LogUtils.debug("GalleryActivity", "onLoadFinished complete " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                refreshMedia();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            LogUtils.debug("GalleryActivity", "onLoaderReset");
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> videoLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            String[] PROJECTION = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DURATION,
            };

            String selection = MediaStore.Video.Media.BUCKET_ID + "=?";
            String[] args = new String[]{BucketIdProvider.getVideoBucketId()};
            String order = MediaStore.Video.Media.DATE_ADDED + " DESC";
            return new SafeCursorLoader(GalleryActivity.this,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, order);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            if (cursor != null) {
                // The stored video count is the cursor's row count, taken before iterating.
                settings.setGalleryVideoNumber(cursor.getCount());
                LogUtils.debug("GalleryActivity", "mVideoLoader onLoadFinished count=" + cursor.getCount() + ", cost " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                int idPos = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int dataPos = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int timePos = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int durationPos = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                videos.clear();
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    item.id = cursor.getInt(idPos);
                    item.path = cursor.getString(dataPos);
                    item.dateAdded = cursor.getLong(timePos) * 1000;
                    item.duration = cursor.getInt(durationPos);
                    // Every row from this loader gets type 2.
                    item.type = 2;

                    videos.add(item);
                }

                LogUtils.debug("GalleryActivity", "onLoadFinished complete " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                videosLoaded = true;
                refreshMedia();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            LogUtils.debug("GalleryActivity", "videoloader onLoaderReset");
        }
    };

    private void refreshMedia() {
        // Runs after each loader finishes but merges only once both have delivered.
        if (videosLoaded && imagesLoaded) {
            // merge both date-sorted lists, newest first
            int i = 0, j = 0;
            final int nImages = images.size(), nVideos = videos.size();
            allMedia = new ArrayList<>(nImages + nVideos);
            while (i < nImages && j < nVideos) {
                // The strict comparison sends ties to the video first: images dated 5000 and 3000
                // with videos dated 4000 and 3000 merge as image 5000, video 4000, video 3000,
                // image 3000.
                if (images.get(i).dateAdded > videos.get(j).dateAdded) {
                    allMedia.add(images.get(i));
                    i++;
                } else {
                    allMedia.add(videos.get(j));
                    j++;
                }
            }
            // Only one of these two tails can still have items, and it is already in order.
            while (i < nImages) {
                allMedia.add(images.get(i));
                i++;
            }
            while (j < nVideos) {
                allMedia.add(videos.get(j));
                j++;
            }
            // A new list object is made each time, so pages holding the old allMedia must be
            // handed this one again.
            GalleryManager.getInstance().setMediaList(allMedia);
            mGalleryPage.setData(allMedia);
            if (allMedia.size() > 0) {
                LogUtils.debug("GalleryActivity", "data ready! mLandingPage=" + landingPage);
                if (landingPage != LANDING_GALLERY) {
                    // Outside a directed launch, the options button comes back once there is data.
                    mOptionsBtn.setVisibility(isLaunchDirected ? View.GONE : View.VISIBLE);
                    if (landingPage == LANDING_COLLAGE) {
                        // The collage and art pages read plainImages, which is refilled in place,
                        // so a redraw is enough; the beauty page needs the new merged list.
                        collageSelectPage.refresh();
                    } else if (landingPage == LANDING_ART) {
                        imageSelectPage.refresh();
                    } else if (landingPage == LANDING_BEAUTY) {
                        singleSelectPage.setItems(allMedia, "beautity_page");
                    }
                } else {
                    if (animationShown) {
                        mOptionsBtn.setVisibility(View.VISIBLE);
                    } else {
                        // On first data the button appears after 500 ms with a scale-in, and later
                        // reloads show it at once; inside the lambda, this is still the activity.
                        mOptionsBtn.postDelayed(() -> {
                            mOptionsBtn.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
                            mOptionsBtn.startAnimation(animation);
                        }, 500);
                        animationShown = true;
                    }
                }
            } else {
                // No media at all hides the options button.
                mOptionsBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("GalleryActivity", "onActivityResult request=" + requestCode + ", result=" + resultCode);
        // Request code 2 with RESULT_OK clears the collage selection in any launch mode.
        if (requestCode == 2 && collageSelectPage != null) {
            if (resultCode == Activity.RESULT_OK) {
                collageSelectPage.clearSelection();
            }
        }

        // Outside a directed launch, a successful result also closes the page that started it, and
        // request code 3 closes the gallery's share popup whatever the result.
        if (!isLaunchDirected) {
            if (requestCode == 1) {
                if (imageSelectPage != null && resultCode == Activity.RESULT_OK) {
                    imageSelectPage.hide();
                }
            } else if (requestCode == 2) {
                if (collageSelectPage != null && resultCode == Activity.RESULT_OK) {
                    collageSelectPage.dismissPage();
                }
            } else if (requestCode == 3) {
                mGalleryPage.dismissSharePopup();
            }
        }
    }

    /**
     * A CursorLoader that logs any Throwable from the background query and returns null instead of
     * letting it escape.
     */
    private static class SafeCursorLoader extends CursorLoader {
        public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        protected Cursor loadCursorSafely() {
            Cursor cursor = null;
            try {
                // super.onLoadInBackground runs the actual query; because onLoadInBackground is
                // overridden to call this helper, every load goes through the catch.
                cursor = super.onLoadInBackground();
            } catch (Throwable e) {
                LogUtils.error("GalleryActivity", Log.getStackTraceString(e));
            }

            return cursor;
        }

        @Override
        protected Cursor onLoadInBackground() {
            return loadCursorSafely();
        }
    }
}
