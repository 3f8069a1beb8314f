/*
 * Shows an ArtFilterFragment as a standalone screen for one image path and reports the outcome
 * through the activity result. The filter list starts with the original image, followed by the
 * remote filters if any exist, otherwise the presets. The fragment emits on two subjects owned
 * here. The finish subject closes the activity. The save subject copies the styled file into the
 * picture directory, inserts it into the gallery and sets RESULT_OK, or RESULT_CANCELED when no
 * styled file exists. Both subscriptions are dropped in onDestroy.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.ToastUtils2;
import com.bytedance.common.utility.LogUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.medialib.illustrator.helper.IllustratorHelper;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.share.util.FileCopier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * ArtFilter独立activity
 */
public class ArtFilterActivity extends BaseActivity {

    private PublishSubject<Void> mFinishSubject = PublishSubject.create();
    private PublishSubject<Pair<MediaInfo, String>> mSaveSubject = PublishSubject.create();

    private Subscription mFinishSubscription;
    private Subscription mSaveSubscription;

    /**
     * Callers must pass a non-empty url, since onCreate finishes at once without one; the result
     * comes back through the caller's onActivityResult.
     */
    public static void start(Activity activity, String url, String from, int requestCode) {
        Intent intent = new Intent(activity, ArtFilterActivity.class);
        intent.putExtra("extra_path", url);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_filter);
        Intent intent = getIntent();
        String url = intent.getStringExtra("extra_path");
        String from = intent.getStringExtra("from");

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        EventLogger.log("editing_art_enter", "from", from);
        List<ArtFilter> filterList = new ArrayList<>();
        // Entry 0 is the original image and uses the source path itself as its thumbnail.
        filterList.add(new ArtFilter(url, getString(R.string.original_image), ""));
        if (AppInfoHelper.getInstance().hasRemoteArtFilters()) {
            filterList.addAll(AppInfoHelper.getInstance().getRemoteArtFilters());
        } else {
            filterList.addAll(ArtFilter.getPreset());
        }
        // Preselects the first filter after the original.
        filterList.get(1).selected = true;

        final ArtFilterFragment fragment = new ArtFilterFragment();
        fragment.init(mFinishSubject, mSaveSubject, filterList, url);
        getSupportFragmentManager().beginTransaction().replace(R.id.parent, fragment).commit();

        // Moves finishing onto the main thread, whatever thread the fragment emits from.
        mFinishSubscription = mFinishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });

        // Observed on the io scheduler, so the inner callable also runs there, keeping the file
        // lookup, copy and gallery insert off the main thread.
        mSaveSubscription = mSaveSubject.observeOn(Schedulers.io()).subscribe(new Action1<Pair<MediaInfo, String>>() {
            @Override
            public void call(final Pair<MediaInfo, String> pair) {
                Observable.fromCallable(new Callable<MediaInfo>() {
                    @Override
                    public MediaInfo call() throws Exception {
                        String styleName = pair.second;
                        File file = fragment.getArtFilterFile(styleName);
                        // A null file means the selected style has no rendered output; returning
                        // null leads to RESULT_CANCELED below.
                        if (file == null) {
                            return null;
                        }
                        // Works on a clone, so pair.first is not the object whose paths get
                        // rewritten.
                        MediaInfo mediaInfo = pair.first.clone();
                        File parent = FileUtils.getPictureDir();
                        // The copy is named eyeu_ plus the current time in yyyyMMdd_HHmmss plus
                        // .jpg, and both path and originalPath point to it.
                        String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File copied = new File(parent, "eyeu_" + filename + ".jpg");
                        FileCopier.copy(file, copied);
                        mediaInfo.path = copied.getAbsolutePath();
                        mediaInfo.originalPath = copied.getAbsolutePath();
                        GalleryManager.getInstance().insertMedia(mediaInfo, null);
                        return mediaInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MediaInfo>() {
                    @Override
                    public void call(MediaInfo info) {
                        // On success it toasts, logs the save with the selected filter name and
                        // the entry source, and sets RESULT_OK. The activity finishes in both
                        // branches.
                        if (info != null) {
                            ToastUtils2.showToast(getApplicationContext(), R.string.success_saved_to_gallery);
                            //打点
                            String styleName = fragment.getSelectedFilterName();
                            if (!TextUtils.isEmpty(styleName) && !TextUtils.isEmpty(styleName)) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("art_filter_name", styleName);
                                    jsonObject.put("from", from);
                                    EventLogger.logEvent("editing_save_art", jsonObject);
                                } catch (JSONException ignored) {
                                }
                            }

                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // No result has been set on this path, so the caller sees Android's
                        // default RESULT_CANCELED; the stack trace is logged.
                        finish();
                        LogUtils.e("ArtFilterActivity", Log.getStackTraceString(throwable));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IllustratorHelper.onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        // Stops further finish and save events from reaching this activity once it is destroyed.
        if (mFinishSubscription != null && !mFinishSubscription.isUnsubscribed()) {
            mFinishSubscription.unsubscribe();
        }
        if (mSaveSubscription != null && !mSaveSubscription.isUnsubscribed()) {
            mSaveSubscription.unsubscribe();
        }
        mFinishSubject = null;
        mSaveSubject = null;
        super.onDestroy();
    }
}
