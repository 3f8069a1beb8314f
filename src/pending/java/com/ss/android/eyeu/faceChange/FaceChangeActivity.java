/*
 * Shows face-change styles applied to one input image and lets the user preview, download and save
 * them. FaceChangeScreen sends style choices and back, save and download requests through
 * subjects. The activity routes each request to a handler that asks FaceChangePresenter for the
 * work, then passes the outcome back to the screen or shows it as a toast. A style load yields a
 * pair of result and status code, and that pair decides which screen state is shown. On destroy,
 * an image that came from the camera is deleted and the shared FaceChangeManager is released.
 */
package com.ss.android.eyeu.faceChange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.common.utility.LogUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseMvpActivity;
import com.ss.android.eyeu.camera.utils.ImageSaver;
import com.ss.android.eyeu.common.main.MainManager;
import com.ss.android.eyeu.edit.medialib.illustrator.helper.IllustratorHelper;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.faceChange.manager.FaceChangeManager;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.share.utils.ShareUtils;
import com.ss.android.eyeu.util.DialogUtils;

import java.io.File;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.c_2;

public class FaceChangeActivity extends BaseMvpActivity<FaceChangePresenter, FaceChangeScreen> {
    private static final String logTag = FaceChangeActivity.class.getSimpleName();

    String imagePath;
    String from;

    /**
     * Ensures the preview-enter event is logged only once, for the first load that reaches the
     * success callback, whether or not it produced a result.
     */
    boolean isFirstLoad = true;

    public static void start(Activity activity, String imagePath, String from) {
        Intent intent = new Intent(activity, FaceChangeActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(logTag,"onCreate...");

        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_change_face);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image_path");
        from = intent.getStringExtra("from");
        // Without a path there is nothing to edit, so the activity closes before the screen and
        // presenter are built.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        mScreen = new FaceChangeScreen(this, imagePath, from);
        mPresenter = new FaceChangePresenter(this, mScreen);
        mPresenter.setImagePath(imagePath);

        // All subscriptions are set up before mScreen.init(), so events the screen sends during
        // init are not missed.
        addSubscription(mScreen.styleSubject, this::loadChangeFaceStyle);
        addSubscription(mScreen.backSubject, aVoid -> onBackPressed());

        addSubscription(mScreen.saveSubject, this::saveToGallery);
        addSubscription(mScreen.downloadSubject, this::downloadStyle);

        mScreen.init();
    }

    private void loadChangeFaceStyle(String style) {
        // The dialog is dismissed on both the result path and the error path.
        Dialog loadingDialog = DialogUtils.showLoadingDialog(this, getString(R.string.art_filter_loading));
        mPresenter.loadStyle(style)
                .a(AndroidSchedulers.mainThread())
                .a(pair -> {
                    DialogUtils.dismissDialog(loadingDialog);
                    if (mScreen != null) {
                        //event
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // Any from value other than "camera", including null, is reported
                                // as "album".
                                jsonObject.put("mode", "camera".equals(from) ? "camera" : "album");
                                if (pair != null && pair.first != null) {
                                    jsonObject.put("result", "yes");
                                } else {
                                    jsonObject.put("result", "no");
                                }
                                EventLogger.onEvent("change_effect_preview_enter", jsonObject);
                            } catch (Exception e) {
                            }
                        }

                        LogUtils.debug(logTag, "loadChangeFaceStyle pair " + pair);
                        // Maps the pair to a screen state. A null pair means the load failed, and
                        // a non-null first is the result to show. Otherwise the code in second
                        // decides: 454 or 455 gives the face error, 1000 gives the service error,
                        // and any other code gives the generic failure. Example: a pair with first
                        // null and second 455 runs showFaceError.
                        if (pair == null) {
                            mScreen.showLoadFailed();
                        } else if (pair.first != null) {
                            mScreen.showResult(pair.first);
                        } else if (pair.second == 454 || pair.second == 455) {
                            mScreen.showFaceError();
                        } else if (pair.second == 1000) {
                            mScreen.showServiceError();
                        } else {
                            mScreen.showLoadFailed();
                        }
                    }
                }, e -> {
                    DialogUtils.dismissDialog(loadingDialog);
                    LogUtils.error(logTag, Log.getStackTraceString(e));
                    if (mScreen != null) {
                        mScreen.showLoadFailed();
                    }
                });
    }

    private void saveToGallery(String style) {
        LogUtils.debug(logTag, "saveToGallery begin.... " + "thread name = " + Thread.currentThread().getName());
        // An empty or null style has no result file to save, so nothing is logged or saved.
        if (TextUtils.isEmpty(style)) {
            LogUtils.debug(logTag, "saveToGallery style is null will return ");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", "camera".equals(from) ? "camera" : "album");
            jsonObject.put("effect", style);
            EventLogger.onEvent("change_effect_save", jsonObject);
        } catch (Exception e) {
        }

        // The file work runs in the callable passed to c_2.a, and its boolean tells the later step
        // which toast to show. It is false when the file is missing or cannot be decoded, and true
        // after the image is saved and registered.
        c_2.a(() -> {
            LogUtils.debug(logTag, "saveToGallery save thread name = " + Thread.currentThread().getName());
            File file = mPresenter.getResultFile(style);
            if (file != null && file.exists()) {
                Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (decoded == null) {
                    return false;
                }
                // Copying with true gives a mutable ARGB_8888 bitmap, whatever config the decoded
                // bitmap has, and that copy is what gets saved.
                Bitmap bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
                String path = ImageSaver.saveBitmap(bitmap, "eyeu_single_");
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.type = 1;
                mediaInfo.mediaSource = 2;
                mediaInfo.path = path;
                mediaInfo.width = bitmap.getWidth();
                mediaInfo.height = bitmap.getHeight();
                mediaInfo.hasWaterMark = true;

                // The gallery entry is added and MainManager is notified only after ImageSaver has
                // written the image.
                GalleryManager.getInstance().addMedia(mediaInfo, null);
                MainManager.getInstance().onMediaSaved();
                return true;
            }
            return false;
        }).b(rx.d.a_2.b())
          .a(AndroidSchedulers.mainThread())
          .a(saveSuccess -> {
            LogUtils.debug(logTag, "saveToGallery toast thread name = " + Thread.currentThread().getName());
            if (saveSuccess) {
                ToastUtils.showToast(getApplicationContext(), R.string.success_saved_to_gallery);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.face_change_save_fail);
            }
          });
    }

    private void downloadStyle(String style) {
        // Empty styles are ignored. With no network the user gets a toast and no download starts.
        if (!TextUtils.isEmpty(style)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, R.string.please_check_network);
            } else {
                mPresenter.downloadStyle(style)
                          .a(file -> {
                              // Only an existing file is shown; a null or missing file leaves the
                              // screen unchanged.
                              if (file != null && file.exists()) {
                                  mScreen.showStyleFile(file);
                              }
                          });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IllustratorHelper.onActivityResume(this);
    }

    @Override
    public void onBackPressed() {
        // The screen handles the back key first. Only when it declines is MainManager told and the
        // default back behaviour run.
        if (!mScreen.handleBackPressed()) {
            MainManager.getInstance().onFaceChangeBack();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an image that came from the camera is deleted here; images from other sources stay
        // on disk.
        if ("camera".equals(from) && !TextUtils.isEmpty(imagePath)) {
            ShareUtils.deleteImage(imagePath);
        }
        // The release runs on every destroy, including when onCreate finished early because the
        // path was empty.
        FaceChangeManager.getInstance().release();
    }
}
