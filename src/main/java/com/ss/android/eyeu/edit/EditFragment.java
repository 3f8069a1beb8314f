/*
 * Shows a captured photo or looping video and lets the user share it to a social target or save it
 * to the device gallery. Fragment arguments supply the media type, file paths and sizes, which
 * drive preview sizing and share-label styling; onResume and onPause start and pause the video. A
 * share-button click runs MediaPrepareTask on a thread pool: it builds a final file (a video copy
 * with a cover frame, or the drawn layer with a watermark), uploads a video before sharing, then
 * on the main thread either hands it to a share handler or registers it with the gallery.
 * mediaUri, coverUri, videoMessageJson, mediaSaved and shareSucceeded carry results between
 * clicks, and the back button asks before leaving unless the media was saved or shared.
 */
package com.ss.android.eyeu.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.DensityUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.sdk.im.JsonUtils;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.event.EventLogger;
import com.ss.android.eyeu.common.event.ShareEventLogger;
import com.ss.android.eyeu.common.util.ExceptionLogger;
import com.ss.android.eyeu.common.helper.ShareListenerAdapter;
import com.ss.android.eyeu.common.region.RegionUtils;
import com.ss.android.eyeu.common.utils.AlertDialogHelper;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.permission.PermissionChecker;
import com.ss.android.eyeu.screen.ScreenSizeHelper;
import com.ss.android.eyeu.upload.UploadHelper;
import com.ss.android.eyeu.upload.callback.UploadCallback;
import com.ss.baselibrary.image.ImageLoader;
import com.ss.eyeu.share.ShareManager;
import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.eyeu.share.core.handler.base.ShareHandler;
import com.ss.eyeu.share.core.stats.report.ShareReporter;
import com.ss.eyeu.share.core.shareparam.ShareImage;
import com.ss.eyeu.share.core.shareparam.ShareParamImage;
import com.ss.eyeu.share.core.shareparam.ShareParamVideo;
import com.ss.eyeu.share.core.shareparam.ShareVideo;
import com.ss.eyeu.share.util.FileCopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class EditFragment extends Fragment {
    public static final String TAG = EditFragment.class.getName();

    @Bind(R.id.simpledraweeview_image)
    SimpleDraweeView mImage;

    @Bind(R.id.video_view)
    VideoView mVideoView;

    @Bind(R.id.iv_back)
    ImageView mBackImageView;

    @Bind(R.id.actionBar)
    RelativeLayout mActionBar;

    @Bind(R.id.fl_painter_writer_capture_layer)
    FrameLayout mWriterPainterCapturingLayer;
    @Bind((R.id.fl_painter_main_layout)) FrameLayout mPainterTotalLayout;
    @Bind(R.id.share_bar)
    View mShareBar;

    @Bind(R.id.share_wechat)
    View mShareWechat;

    @Bind(R.id.tv_share_wechat)
    TextView mShareWechatText;

    @Bind(R.id.share_moment)
    View mShareMoment;

    @Bind(R.id.tv_share_moment)
    TextView mShareMomentText;

    @Bind(R.id.share_qq)
    View mShareQQ;

    @Bind(R.id.tv_share_qq)
    TextView mShareQQText;

    @Bind(R.id.share_qzone)
    View mShareQzone;

    @Bind(R.id.tv_share_qzone)
    TextView mShareQzoneText;

    @Bind(R.id.share_save)
    View mShareSave;

    @Bind(R.id.tv_share_save)
    TextView mShareSaveText;

    /**
     * Paths and sizes come from readArguments; the sizes set the preview height and decide whether
     * share labels get white shadowed text.
     */
    private String imagePath;
    private String audioPath;
    private String videoPath;
    private int cameraPosition;
    private int cameraRotation;
    private int imageWidth;
    private int imageHeight;
    private int videoWidth;
    private int videoHeight;

    /**
     * Location of the built media file; null until a build succeeds, then reused so later clicks
     * skip rebuilding, and switched to the gallery copy after a successful save.
     */
    private Uri mediaUri;
    /**
     * Cover image used as the video share thumbnail; stays null when no frame could be extracted
     * or written.
     */
    private Uri coverUri;
    /**
     * Set once a save finishes; after that generateFinalMediaFile does nothing and the back button
     * leaves without asking.
     */
    private boolean mediaSaved;
    /**
     * Set only by shareListener.onSuccess; it likewise lets the back button leave without asking.
     */
    private boolean shareSucceeded;
    /**
     * Fixed when the view is created, so the gallery file name comes from this moment rather than
     * from the click.
     */
    private String fileTimestamp;

    private ProgressDialog progressDialog;
    /**
     * JSON of the uploaded VideoMessage; non-empty means the video was already uploaded, so later
     * shares skip the upload, and buildShareUrl reads the video id and cover from it.
     */
    String videoMessageJson = "";
    boolean shareEnabled = false;
    int retryCount = 0;
    private int errorCount = 0;
    private int pendingCount = 0;

    // 1: image, 2: video
    private int mediaType = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast of the share bar's layout params below requires it to sit directly inside a
        // RelativeLayout in fragment_edit.
        View rootView=inflater.inflate(R.layout.fragment_edit, null);
        ButterKnife.bind(this, rootView);
        Point pt = ScreenSizeHelper.getScreenSize(getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mShareBar.getLayoutParams();
        params.bottomMargin = pt.y;
        mShareBar.setLayoutParams(params);
        EventLogger.logEvent("edit", "sticker", "enter");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read first: setupShareButtons needs the sizes and setupMediaView needs
        // mediaType and the paths.
        readArguments();
        initViews();
        setupMediaView();
        // The pattern gives eight date digits, an underscore and six time digits, used in the
        // saved file name.
        fileTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        resumeMedia();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        pauseMedia();
    }

    /**
     * Always reports the press as handled; whether the screen closes is decided by showExitDialog.
     */
    public boolean onBackPressed() {
        onBackClick();
        return true;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (null != args) {
            // Missing keys fall back to video type, camera values of 0 and sizes of 0; missing
            // paths stay null.
            mediaType = args.getInt("meida_type_key", 2);
            videoPath = args.getString("VIDEO_PATH");
            audioPath = args.getString("AUDIO_PATH");
            cameraPosition = args.getInt("CAMERA_POSITION", 0);
            cameraRotation = args.getInt("CAMERA_ROTATION", 0);
            videoWidth = args.getInt("VIDEO_WIDTH", 0);
            videoHeight = args.getInt("VIDEO_HEIGHT", 0);
            imageWidth = args.getInt("IMAGE_WIDTH", 0);
            imageHeight = args.getInt("IMAGE_HEIGHT", 0);
            imagePath = args.getString("IMAGE_PATH");
            if (StringUtils.isEmpty(audioPath)) {
            }
        }
    }

    /**
     * Height keeps the video's aspect ratio at full screen width; for example, a 1080-pixel-wide
     * screen and a 720x1280 video give 1080 * 1280 / 720 = 1920. Multiplying before dividing keeps
     * integer precision.
     */
    private void adjustVideoLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        // A square video gets a 58dp top margin and the dark close icon.
        if (videoWidth == videoHeight) {
            params.topMargin = (int) DensityUtils.dip2px(getContext(), 58);
            mBackImageView.setImageResource(R.mipmap.photo_close_black);
        }

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.getScreenWidth(getContext()) * videoHeight / videoWidth;
        mVideoView.setLayoutParams(params);
    }

    /**
     * Same sizing as adjustVideoLayout, applied to the layer that is later drawn into the saved
     * image, so the saved bitmap has this width and height.
     */
    private void adjustImageLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWriterPainterCapturingLayer.getLayoutParams();
        if (imageWidth == imageHeight) {
            params.topMargin = (int) DensityUtils.dip2px(getContext(), 58);
            mBackImageView.setImageResource(R.mipmap.photo_close_black);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.getScreenWidth(getContext()) * imageHeight / imageWidth;
        mWriterPainterCapturingLayer.setLayoutParams(params);
    }

    private void initViews() {
        setupShareButtons();

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    private void setupShareButtons() {
        // Exact float comparison, so only exact 9:16 sizes match, e.g. 720x1280 gives 0.5625. The
        // unused pair is 0 when absent from the arguments, giving 0/0 = NaN, which never matches.
        float ratio = (float)videoWidth / (float)videoHeight;
        if (0.5625F == ratio || 0.5625F == (float)imageWidth / (float)imageHeight) {
            mShareWechatText.setTextColor(Color.WHITE);
            mShareWechatText.setShadowLayer(2, 1, 1, Color.BLACK);

            mShareMomentText.setTextColor(Color.WHITE);
            mShareMomentText.setShadowLayer(2, 1, 1, Color.BLACK);

            mShareQQText.setTextColor(Color.WHITE);
            mShareQQText.setShadowLayer(2, 1, 1, Color.BLACK);

            mShareQzoneText.setTextColor(Color.WHITE);
            mShareQzoneText.setShadowLayer(2, 1, 1, Color.BLACK);

            mShareSaveText.setTextColor(Color.WHITE);
            mShareSaveText.setShadowLayer(2, 1, 1, Color.BLACK);
        }

        // The four share targets are made visible only when their permission check passes;
        // otherwise they keep the layout's initial visibility. The save button is not touched.
        if (PermissionChecker.hasPermission(getContext(), PermissionChecker.WECHAT_PERMISSION)) {
            mShareWechat.setVisibility(View.VISIBLE);
            mShareMoment.setVisibility(View.VISIBLE);
        }

        if (PermissionChecker.hasPermission(getContext(), PermissionChecker.QQ_PERMISSION)) {
            mShareQQ.setVisibility(View.VISIBLE);
            mShareQzone.setVisibility(View.VISIBLE);
        }
    }

    private void setupMediaView() {
        // Only 2 means video; any other mediaType value is handled as an image.
        if (mediaType == 2) {
            mImage.setVisibility(View.GONE);
            adjustVideoLayout();
            setupVideoPlayer();
        } else {
            mVideoView.setVisibility(View.GONE);
            adjustImageLayout();
            showImage();
        }
    }

    private void setupVideoPlayer() {
        mVideoView.setVideoPath(videoPath);
        // Looping can only be set on the MediaPlayer, which VideoView hands out once it is
        // prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    /**
     * Called from onResume, so playback also begins on first display; VideoView holds the start
     * until its player is prepared.
     */
    private void resumeMedia() {
        if (mediaType == 2) {
            mVideoView.start();
        }
    }

    private void pauseMedia() {
        if (mediaType == 2) {
            mVideoView.pause();
        }
    }

    private void showImage() {
        // Clearing Fresco's memory caches makes a file at a reused path decode afresh instead of
        // being served from memory.
        Fresco.getImagePipeline().clearMemoryCaches();
        ImageLoader.load(mImage, "file://" + imagePath);
    }

    /**
     * Replaces any existing file with a JPEG at quality 80, built fully in memory before writing;
     * returns false on any IOException, possibly leaving an empty or partial file.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String targetPath) {

        File file = new File(targetPath);

        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bitmapdata = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void onBackClick() {

        showExitDialog();
    }

    private void showExitDialog() {

        // The dialog shows only when the media was neither saved nor shared; the positive button
        // just closes it and keeps the user here, the negative one finishes the activity.
        if (!mediaSaved && !shareSucceeded) {
            AlertDialogHelper.createAlertDialog(getContext()).setTitle(R.string.cancel_filter).setMessage("")
                    .setPositiveButton(R.string.keep_video, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).setNegativeButton(R.string.giveup_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            EventLogger.logEvent("edit", "sticker", "no_back");
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() != null) {
                            }
                        }
                    }).show();
        } else {
            EventLogger.logEvent("edit", "sticker", "yes_back");
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult requestCode=" + requestCode);
        switch (requestCode) {
            // Request code 3 with RESULT_OK finishes the activity; every other code goes to
            // ShareManager so the share handler can report back through shareListener.
            case 3:{
                if(resultCode == Activity.RESULT_OK && getActivity() != null){
                    getActivity().finish();
                }
            }break;
            default:
                ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            dismissProgressDialog();
        }

        // Releases the share manager's resources when the fragment is destroyed.
        ShareManager.getInstance().release();
        super.onDestroy();

    }

    /**
     * Does file work off the main thread and reports back in onFinished; a null media means save
     * to the gallery (saveOnly 1), any other value means share (saveOnly 0).
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Void> {

        final SocializeMedia media;
        final int saveOnly;

        public MediaPrepareTask(SocializeMedia media) {
            this.media = media;
            this.saveOnly = media == null ? 1 : 0;
        }

        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            generateFinalMediaFile();

            // Upload runs only for a video share whose file was built and that has not been
            // uploaded yet, so repeated shares reuse the first upload.
            if (saveOnly == 0 && mediaType == 2 && !hasVideoMessage() && mediaUri != null) {
                uploadVideo();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so onFinished can touch views and dialogs.
            onFinished(aVoid);
        }

        private void generateFinalMediaFile() {
            Logger.d(TAG, "generateFinalMediaFile>>");
            // prepare the media file
            if (!mediaSaved) {
                if (mediaUri == null) {
                    if (mediaType == 2) {
                        // copy mp4
                        File destFile = new File(CameraFileUtils.createVideoFile(getContext()));
                        Logger.d(TAG, "video saving to " + destFile.getAbsolutePath());

                        try {
                            // On copy failure the partial file is deleted and mediaUri stays null,
                            // which makes onFinished show the save-failed toast.
                            FileCopyUtils.copyFile(new File(videoPath), destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            destFile.delete();
                            return;
                        }
                        mediaUri = Uri.fromFile(destFile);
                        // save first frame as cover
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getContext(), mediaUri);
                        Bitmap first_bitmap = mediaMetadataRetriever.getFrameAtTime();
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception ignored) {
                        }
                        String cover_path = CameraFileUtils.createCoverFile(getContext());
                        if (first_bitmap != null && saveBitmapToFile(first_bitmap, cover_path)) {
                            Logger.d(TAG, "save cover success " + cover_path);
                            coverUri = Uri.parse("file://" + cover_path);
                        } else {
                            Logger.w(TAG, "save cover failed");
                        }
                    } else {
                        // save image
                        File imageFile = new File(CameraFileUtils.createImageFile(getContext()));
                        Logger.d(TAG, "image saving to " + imageFile.getAbsolutePath());
                        // View drawing has to happen on the main thread; this background thread
                        // blocks on the semaphore until the draw into the bitmap's canvas has
                        // finished.
                        final Semaphore semaphore = new Semaphore(0);
                        Bitmap snapBitmap = Bitmap.createBitmap(mWriterPainterCapturingLayer.getWidth(), mWriterPainterCapturingLayer.getHeight(), Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(snapBitmap);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mWriterPainterCapturingLayer.draw(canvas);
                                semaphore.release();
                            }
                        });
                        try {
                            semaphore.acquire();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // draw watermark
                        Bitmap waterMarkbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);
                        int marginRight = getResources().getDimensionPixelOffset(R.dimen.watermark_margin_right);
                        int marginBottom = getResources().getDimensionPixelOffset(R.dimen.watermark_margin_bottom);
                        // Places the watermark at the bottom-right, inset by the margins and
                        // clamped to 0; for example a 1080-wide bitmap, 200-wide watermark and 20
                        // margin give x = 860.
                        int x = snapBitmap.getWidth() - waterMarkbitmap.getWidth() - marginRight;
                        int y = snapBitmap.getHeight() - waterMarkbitmap.getHeight() - marginBottom;
                        canvas.drawBitmap(waterMarkbitmap, x >= 0 ? x : 0, y >= 0 ? y : 0, null);

                        // save
                        if (!saveBitmapToFile(snapBitmap, imageFile.getAbsolutePath())) {
                            imageFile.delete();
                            return;
                        }
                        // A File's string form is its path, so this builds a file URI for the
                        // saved image.
                        mediaUri = Uri.parse("file://" + imageFile);
                    }
                } else {
                    Logger.i(TAG, "dest file already generated.");
                }
                // save to local
                if (saveOnly == 1) {
                    File destDir = mediaType == 2 ? CameraFileUtils.getVideoDir() : CameraFileUtils.getImageDir();
                    File dest = new File(destDir, "eyeu_" + fileTimestamp + (mediaType == 2 ? ".mp4" : ".jpg"));
                    File src = new File(mediaUri.getPath());
                    boolean success = FileUtils.copyFile(src.getAbsolutePath(), dest.getParent(), dest.getName());
                    Logger.i(TAG, "copy to local file : " + dest.getAbsolutePath() + ", ret=" + success);
                    if (success) {
                        mediaUri = Uri.fromFile(dest);
                    }
                }

                Logger.d(TAG, "generateFinalMediaFile<<");
            }
        }

        private void uploadVideo() {
            if (mediaType == 2) {
                Logger.d(TAG, "uploadVideo>>");
                // The upload reports on a callback, so this thread waits on the semaphore; both
                // callbacks release it, so the wait ends on success or failure.
                final Semaphore semaphore = new Semaphore(0);
                UploadHelper.upload(new File(mediaUri.getPath()), new UploadCallback() {
                    @Override
                    public void onSuccess(VideoMessage message) {
                        // Stored JSON marks the video as uploaded and feeds buildShareUrl.
                        videoMessageJson = message.toContent();
                        Logger.d(TAG, "uploadVideo onSuccess = " + videoMessageJson);
                        semaphore.release();
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        // A non-empty message from the uploader replaces the default failure text.
                        String hint = getString(R.string.edit_video_failed);
                        if (!TextUtils.isEmpty(msg)) {
                            hint = msg;
                        }
                        ToastUtils.showToast(getActivity(), hint);

                        semaphore.release();
                    }
                }).start();

                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.d(TAG, "uploadVideo<<");
            }
        }

        /**
         * Does nothing if the fragment has been detached; a null mediaUri means the build failed
         * at some step.
         */
        protected void onFinished(Void result) {
            if (getActivity() != null) {
                dismissProgressDialog();
                if (mediaUri == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.str_save_file_failed));
                    return;
                }
                if (saveOnly == 0) {
                    shareToMedia(media);
                } else {
                    // Marking saved first makes later clicks skip generation and lets back leave
                    // without asking.
                    mediaSaved = true;
                    if (mediaType == 1) {
                        saveImageToGallery(mediaUri.getPath());
                    } else {
                        saveVideoToGallery(mediaUri.getPath());
                    }
                    // The scan lets the gallery index the file; its callback is not on the main
                    // thread, so the dialog and toast are posted to the UI thread.
                    MediaScannerConnection.scanFile(getContext(),
                            new String[]{mediaUri.getPath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                ToastUtils.showToast(getContext(), getString(R.string.sucess_saved_to_gallery));
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * The dialog is created once and reused. Showing it with FLAG_NOT_FOCUSABLE, copying the
     * activity's system UI visibility, then clearing the flag keeps the activity's bar settings
     * while the dialog is up; any error is ignored.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }

        try {
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.show();
            progressDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
            // ignore
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Events are logged at click time, before any share result is known; each click starts a new
     * MediaPrepareTask, and the save button passes null media.
     */
    @OnClick({R.id.share_wechat, R.id.share_moment, R.id.share_qq, R.id.share_qzone, R.id.share_save})
    void onShareClick(View sender) {
        SocializeMedia media = null;
        switch (sender.getId()) {
            case R.id.share_wechat:
                media = SocializeMedia.WEIXIN;
                ShareEventLogger.logEvent("sticker", "send_to_wechat_friends_succeed");
                break;
            case R.id.share_moment:
                media = SocializeMedia.WEIXIN_Timeline;
                ShareEventLogger.logEvent("sticker", "send_to_wechat_moments_succeed");
                break;
            case R.id.share_qq:
                media = SocializeMedia.QQ;
                ShareEventLogger.logEvent("sticker", "send_to_qq_friends_succeed");
                break;
            case R.id.share_qzone:
                media = SocializeMedia.QZONE;
                ShareEventLogger.logEvent("sticker", "send_to_qzone_succeed");
                break;
            case R.id.share_save:
                media = null;
                EventLogger.logEvent("edit", "sticker", "download");
                break;
        }
        Logger.d(TAG, "onShareClick " + media);
        // The thread pool lets this task run without queuing behind other AsyncTasks on the serial
        // executor.
        new MediaPrepareTask(media).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds title and target URL, then hands image or video parameters with shareListener to the
     * handler for this target; it returns early when no handler exists, and any exception is
     * logged rather than thrown.
     */
    private void shareToMedia(SocializeMedia media) {
        ShareReporter.report(1);

        ShareHandler platform = ShareManager.getInstance().getHandler(getActivity(), media);

        try {
            String title = getString(mediaType == 1 ? R.string.share_title : R.string.share_title_video);
            String targetUrl = buildShareUrl(title);

            if (null == platform) {
                return;
            }

            if (mediaType == 1) {
                String content = getString(R.string.share_message_image);
                ShareParamImage shareParamImage = new ShareParamImage(title, content, targetUrl);
                ShareImage shareImage = new ShareImage(new File(mediaUri.getPath()));
                shareParamImage.setImage(shareImage);
                platform.share(shareParamImage, shareListener);
            } else {
                String content = getString(R.string.share_message_video);
                ShareParamVideo shareParamVideo = new ShareParamVideo(title, content, targetUrl);
                ShareImage thumb = new ShareImage(new File(coverUri.getPath()));
                ShareVideo video = new ShareVideo(thumb, targetUrl, "VIDEO");
                shareParamVideo.setVideo(video);
                platform.share(shareParamVideo, shareListener);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, getContext());
        }
    }

    /**
     * Scheme depends on region; the URL always carries title and share_type, and a video share
     * adds a video id and cover name read from videoMessageJson.
     */
    private String buildShareUrl(String title) {
        StringBuilder sb = new StringBuilder();
        if (RegionUtils.isChina()) {
            sb.append("http://");

        } else {
            sb.append("https://");
        }
        sb.append(getString(R.string.share_target_url));
        Uri uri = Uri.parse(sb.toString());
        uri = uri.buildUpon().appendQueryParameter("title", title).build();
        if (mediaType == 1) {
            uri = uri.buildUpon().appendQueryParameter("share_type", "image").build();
        } else {
            VideoMessage msg = JsonUtils.GSON.fromJson(videoMessageJson, VideoMessage.class);
            uri = uri.buildUpon()
                    .appendQueryParameter("share_type", "video")
                    .appendQueryParameter("share_title", "你好友的视频")
                    .appendQueryParameter("video_id", msg.videoId)
                    .appendQueryParameter("img_uri", lastPathSegmentOf(msg.cover))
                    .build();
        }
        return uri.toString();
    }

    /**
     * Uri.getLastPathSegment returns null when the URI has no path segments.
     */
    private String lastPathSegmentOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    /**
     * Only success changes state; cancel and error are just logged, so the back button still asks
     * after them.
     */
    private ShareListenerAdapter shareListener = new ShareListenerAdapter() {

        @Override
        public void onSuccess(SocializeMedia platform, int requestCode) {
            Logger.d(TAG, "ShareListenerAdapter onSuccess");
            shareSucceeded = true;
        }

        @Override
        public void onCancel(SocializeMedia platform) {
            Logger.d(TAG, "ShareListenerAdapter onCancel");
        }

        @Override
        public void onError(SocializeMedia platform, int stCode, Throwable error) {
            Logger.d(TAG, "ShareListenerAdapter onError");
        }
    };

    private boolean hasVideoMessage() {
        return !TextUtils.isEmpty(videoMessageJson);
    }

    /**
     * Inserts a gallery row that points at the existing file through the DATA column; no image
     * bytes are copied. The video version below works the same way.
     */
    private void saveImageToGallery(String imagePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void saveVideoToGallery(String videoPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, videoPath);
        getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
