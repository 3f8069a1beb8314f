/*
 * Decides in the background whether a tip should be shown, then prepares its image. start() reads
 * a JSON config from KVSysConfigStorage on the Rx io scheduler, validates it, and passes it to
 * showOrDownload(). That method checks the per-project shown count and a first-install flag, then
 * loads the image from a cached file or downloads it. Once the config is accepted, the listener is
 * notified on every path; the model is only valid() when projectName, a bitmap and anchorOffset
 * were all set.
 */
package com.lemon.faceu.business.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lm.components.download.DownloadListener2;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;
import com.lm.components.utils.FileNameUtils;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TipsModel {
    private static final String TAG = "TipsModel";
    private static Gson gson = new Gson();
    private String projectName = null;
    private Bitmap mBitmap = null;
    private Point anchorOffset = null;
    private int mType = 0;
    private ReadyListener listener;

    public TipsModel(ReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is emitted to the subscriber; the result reaches the caller only through
     * ReadyListener.onReady().
     */
    public void start(final Context context) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> o) {
                loadConfig(o);
            }

            public void loadConfig(Subscriber<? super Object> subscriber) {
                String data = KVSysConfigStorage.getInstance().getString("tips_data_key");
                Logger2.d(TAG, "storage value:" + data);
                // An empty config ends here without notifying the listener, so the controller
                // never hears back.
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                TipsConfig tipsConfig;
                try {
                    // A parse failure becomes null, which isDataValid() rejects.
                    tipsConfig = gson.fromJson(data, TipsConfig.class);
                } catch (JsonParseException e) {
                    tipsConfig = null;
                }
                if (!isDataValid(tipsConfig)) {
                    Logger2.e(TAG, "data format is invalid.");
                    return;
                }

                // Without advanced features the project named "meiti_tip" is dropped, again
                // without notifying the listener.
                if (!AppSettings.getInstance().canUseAdvancedFeatures()
                        && tipsConfig.projectName.equals("meiti_tip")) {
                    return;
                }

                showOrDownload(context, tipsConfig);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public boolean valid() {
        // projectName is assigned only after the count checks pass, so an early skip always yields
        // an invalid model.
        return mBitmap != null && anchorOffset != null && !TextUtils.isEmpty(projectName);
    }

    public String getProjectName() {
        return projectName;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Point getAnchorOffset() {
        return anchorOffset;
    }

    public int getType() {
        return mType;
    }

    /**
     * count is the number of times the controller has shown this project, or -1 after the user
     * tapped its button.
     */
    private void showOrDownload(Context context, final TipsConfig data) {
        int count = KVSysConfigStorage.getInstance().getInt(data.projectName, 0);
        boolean isFirstInstall = KVSysConfigStorage.getInstance()
                .getInt("first_install_flag_key", 0) == 0;
        Logger2.d(TAG, "showed count:" + count + ", first install:" + isFirstInstall);
        if (isFirstInstall) {
            KVSysConfigStorage.getInstance().setInt("first_install_flag_key", 1);
        }

        // Example: with daily_count 3 a count of 3 skips and 2 continues. A daily_count of 0
        // always skips, and the very first run skips because the flag was still 0.
        if (count >= data.dailyCount || count == -1 || isFirstInstall) {
            Logger2.d(TAG, "tips show count:" + data.dailyCount);
            if (listener != null) {
                listener.onReady(this);
            }
            return;
        }

        projectName = data.projectName;
        mType = data.effectTipsType;

        File tempDir = new File(Constants.tempDir);
        final File targetDir = new File(tempDir, "tips_res_dir");
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        // The cache name comes from the icon URL, so a new URL produces a new file and a download.
        String pictureName = FileNameUtils.toFileName(data.iconUrl);
        pictureName += ".png";
        Logger2.d(TAG, "will load picture name:" + pictureName);
        final File picture = new File(targetDir, pictureName);

        String name = KVSysConfigStorage.getInstance().getString("icon_file_key");
        // A cached file is used only if it is the one recorded after the last successful download;
        // otherwise it is downloaded again.
        if (picture.exists() && pictureName.equals(name)) {
            mBitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
        }

        if (mBitmap != null) {
            // On the cached path, every other file in the folder is removed, including ones whose
            // names only contain this name as a substring.
            deleteOldIcons(targetDir, pictureName);
            // The anchor is the point arrow_offset pixels across the bottom edge of the unscaled
            // image; the controller scales it.
            anchorOffset = new Point(data.arrowOffset, mBitmap.getHeight());
            if (listener != null) {
                listener.onReady(this);
            }
        } else {
            DownloadManager2.getInstance().download(context, data.iconUrl, picture.getAbsolutePath(), false,
                    new DownloadListener2() {
                        @Override
                        public void onError(DownloadRequest downloadRequest, Exception excp) {
                            if (listener != null) {
                                listener.onReady(TipsModel.this);
                            }
                        }

                        @Override
                        public void onComplete(DownloadRequest downloadRequest) {
                            // The name is recorded before decoding, so the next run reuses this
                            // file even if this decode fails.
                            KVSysConfigStorage.getInstance()
                                    .setString("icon_file_key", picture.getName());
                            Logger2.d(TAG, "download success picture name:" + picture.getName());

                            mBitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
                            // If decoding fails, anchorOffset stays null and the model stays
                            // invalid.
                            if (mBitmap != null) {
                                anchorOffset = new Point(data.arrowOffset, mBitmap.getHeight());
                            }
                            if (listener != null) {
                                listener.onReady(TipsModel.this);
                            }
                        }
                    });
        }
    }

    private void deleteOldIcons(File dir, String skipName) {
        // Keeps only files whose names contain skipName.
        File[] pictures = dir.listFiles();
        for (File file : pictures) {
            if (!file.getName().contains(skipName)) {
                file.delete();
            }
        }
    }

    private boolean isDataValid(TipsConfig config) {
        if (config == null) {
            return false;
        }

        // Types 0..3 pass, but the controller anchors only types 1..3, so type 0 is accepted here
        // and then shown nowhere.
        boolean valid = !TextUtils.isEmpty(config.projectName)
                && !TextUtils.isEmpty(config.iconUrl)
                && config.dailyCount >= 0
                && config.effectTipsType >= 0
                && config.effectTipsType <= 3;
        return valid;
    }

    /**
     * Callback from TipsModel to its owner; it may run on a background thread.
     */
    public interface ReadyListener {
        void onReady(TipsModel model);
    }
}
