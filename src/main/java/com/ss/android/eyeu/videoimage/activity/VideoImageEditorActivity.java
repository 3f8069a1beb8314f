/*
 * Runs an editor screen for a recorded video (mediaType 2) or a still image (any other type). The
 * user can swipe through filters, add a single text sticker and draw over the media, then save or
 * send the result. For video, filter swipes go to the inherited switchFilter; for images they go
 * to an ImageProcessor. Saving first captures the sticker and drawing layer to a PNG on a
 * background task, then synthesize merges it with the media. OnSynthetiseFinished writes a cover
 * frame for video, then either scans the file into the gallery or passes it on, uploading it first
 * for video. saveState, sendMode, editedUri and the progress dialog are shared across these steps.
 */
package com.ss.android.eyeu.videoimage.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DimenUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.facebook.react.bridge.UiThreadUtil;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.common.utils.DialogUtils;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.ss.android.eyeu.videoimage.adapter.FilterAdapter;
import com.ss.android.medialib.FrameDecoder;
import com.ss.android.medialib.ImageProcessor;
import com.ss.android.medialib.config.MediaPathConfig;
import com.ss.android.medialib.illustrator.anim.ViewAnimUtils;
import com.ss.android.medialib.illustrator.painter.PainterFragment;
import com.ss.android.medialib.illustrator.stickers.AbsSticker;
import com.ss.android.medialib.illustrator.stickers.TextEditorActivity;
import com.ss.android.medialib.illustrator.stickers.TextSticker;
import com.ss.android.medialib.illustrator.stickers.StickerInfo;
import com.ss.android.medialib.illustrator.view.CycleViewPager;
import com.ss.android.medialib.illustrator.view.StickersFrameLayout;
import com.ss.android.medialib.utils.ResourceExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.libsdl.app.SDLActivity;

public class VideoImageEditorActivity extends SDLActivity implements StickersFrameLayout.OnStickerListener {

    public static final String logTag = VideoImageEditorActivity.class.getName();

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind in onCreate and
     * are null before that call.
     */
    @Bind(R.id.iv_back)
    ImageView mBackImageView;
    @Bind(R.id.iv_writer)
    ImageView mWriter;
    @Bind(R.id.iv_painter)
    ImageView mPainter;
    @Bind(R.id.simpledraweeview_image)
    ImageView mImage;
    @Bind(R.id.actionBar)
    RelativeLayout mActionBar;

    @Bind(R.id.fl_editor_painter_writer)
    FrameLayout mWriterPainterTotalLayout;
    @Bind(R.id.fl_painter_writer_capture_layer)
    FrameLayout mWriterPainterCapturingLayer;
    @Bind(R.id.fl_painter_main_layout)
    FrameLayout mPainterTotalLayout;

    @Bind(R.id.operation_bar)
    RelativeLayout mOperationLayout;

    @Bind(R.id.send2)
    ImageView mSend2;

    private StickersFrameLayout stickersLayout;
    private ProgressDialog progressDialog;
    private PainterFragment painterFragment;
    private AbsSticker activeSticker;
    private AbsSticker selectedSticker;
    private FilterAdapter filterAdapter;
    private CycleViewPager filterPager;
    /**
     * strokeSize and strokeColor are passed to PainterFragment.newInstance and overwritten by each
     * paint event the fragment reports. textColor goes to the text editor and is replaced by the
     * color the editor returns.
     */
    public float strokeSize = 20F; //笔触大小
    public int strokeColor = Color.RED; //画笔颜色
    public int textColor = Color.WHITE; //文字颜色
    /**
     * Passed to PainterFragment.newInstance; this class itself never assigns it.
     */
    public Bitmap sourceBitmap;

    /**
     * BEFORE_SVAE is the starting state and SAVING is set when download is tapped. SAVED is set
     * only once the media scan of a saved file completes. The send button and the exit dialog both
     * check for SAVED.
     */
    public enum SaveState {
        BEFORE_SVAE,
        SAVING,
        SAVED
    }

    private SaveState saveState = SaveState.BEFORE_SVAE;

    /**
     * viewWidth and viewHeight bound the crop in captureViewRegion. captureWidth and captureHeight
     * copy their starting 0 at construction, and nothing in this class changes any of the four.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int captureWidth = viewWidth;
    private int captureHeight = viewHeight;
    private int imageWidth;
    private int imageHeight;

    /**
     * Chooses, in finishWithResult, between returning a result to the caller and starting
     * SendActivity. mediaType defaults to the video value 2.
     */
    private boolean fromNonMainPage = false;
    private int mediaType = 2;

    private String coverPath;
    private String outputVideoPath;
    private String dirPath;
    private String videoPath;
    private String audioPath;
    private String musicPath;
    private int musicStart;
    private String maskPath;
    private String maskVertPath;
    private String faceRecordPath;
    private String imagePath;
    /**
     * Handed to startPlayThread along with the other media paths.
     */
    private String reversePath = MediaPathConfig.workDir + "reverse.mp4";
    private int cameraPosition;
    private int cameraRotation;

    private Uri editedUri;
    private Uri coverUri;

    /**
     * allFilterPaths holds one path per filter name and is indexed by pager position for images.
     * filterPaths holds only the names from index 2 up to the one before last, and goes to the
     * video player.
     */
    String[] allFilterPaths;
    String[] filterPaths;

    private StickerActionListener stickerListener = new StickerActionListener();

    private ImageProcessor imageProcessor;

    /**
     * The image filter currently applied, where empty means none. synthesize reuses it so the
     * saved image matches the preview.
     */
    String filterPath = "";
    /**
     * stickerPressed and moveCount let StickerActionListener tell a tap on a sticker from a drag.
     */
    boolean stickerPressed = false;
    int moveCount = 0;
    /**
     * Set by synthesize from the caller's flag. scanAndFinish reads it to choose between saving to
     * the gallery and sending.
     */
    boolean sendMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_image_editor);
        // Binding must come before setupListeners, which attaches listeners to the bound views.
        ButterKnife.bind(this);
        overridePendingTransition(0, 0);

        // readIntent runs first because initFilterPaths needs dirPath, and initMedia needs
        // mediaType plus the image size and path. The pager callbacks set up next use
        // stickersLayout, which initStickers assigns later; they only fire after onCreate returns.
        readIntent();
        initFilterPaths();
        setupListeners();
        enableFullScreen();
        initMedia();
        initStickers();
    }

    /**
     * With no intent every field keeps its default, so mediaType stays 2.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        } else {
            mediaType = intent.getIntExtra("meida_type_key", 2);
            fromNonMainPage = intent.getBooleanExtra("from_non_mainpage_key", false);
            dirPath = intent.getStringExtra("dir_key");
            videoPath = intent.getStringExtra("VIDEO_PATH");
            audioPath = intent.getStringExtra("AUDIO_PATH");
            maskPath = intent.getStringExtra("MASK_PATH");
            maskVertPath = intent.getStringExtra("MASK_VERT");
            cameraPosition = intent.getIntExtra("CAMERA_POSITION", 0);
            cameraRotation = intent.getIntExtra("CAMERA_ROTATION", 0);
            faceRecordPath = intent.getStringExtra("FACE_RECORD_PATH");
            imageWidth = intent.getIntExtra("IMAGE_WIDTH", 0);
            imageHeight = intent.getIntExtra("IMAGE_HEIGHT", 0);
            imagePath = intent.getStringExtra("IMAGE_PATH");

            // Music extras are read only when no audio path was given. OnPlayMovieVideo passes
            // musicPath and musicStart only when audioPath is null.
            if (StringUtils.isEmpty(audioPath)) {
                musicPath = intent.getStringExtra("musicPath");
                musicStart = intent.getIntExtra("musicStart", 0);
            }
        }
    }

    private void setupListeners() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackRequested();
            }
        });
        findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SAVING is set before the asynchronous save starts. The false flag makes
                // scanAndFinish save to the gallery instead of sending.
                saveState = SaveState.SAVING;
                saveThenExecute(PainterFragment.intermediaryImageName, false);
                EventLogger.log("edit", "step", "download");
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image, and any video not yet SAVED, goes through a full save with the send
                // flag set. scanAndFinish then uploads it or hands it on.
                if (saveState == SaveState.SAVED && mediaType == 2) { // 视频已经保存过了
                    uploadAndSend();
                    EventLogger.log("edit", "step", "send");
                } else { // 未合成之前强制设置直接发送为true
                    saveThenExecute(PainterFragment.intermediaryImageName, true);
                }
            }
        });
        mWriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSticker();
                setSettingVisible(false);
                EventLogger.log("edit", "step", "character");
            }
        });

        mPainter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPainterMode();
                setSettingVisible(false);
                EventLogger.log("edit", "step", "scrawl");
            }
        });

        // The pager position is passed straight to onFilterSelected as a filter index.
        filterPager = (CycleViewPager)findViewById(R.id.cycleviewpager_filter);
        filterAdapter = new FilterAdapter(VideoImageEditorActivity.this);
        filterPager.setAdapter(filterAdapter);
        filterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(logTag,"onPageScrolled: position = "+position+", positionOffset = "+positionOffset+", positionOffsetPixels = "+positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                onFilterSelected(position, mediaType, editedUri);
                stickersLayout.setTouchable(true);
            }

            // State 0 is ViewPager's idle state. While a swipe is dragging or settling, the
            // sticker layer ignores touches so the swipe is not taken as a sticker move.
            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == 0){
                    stickersLayout.setTouchable(true);
                }else {
                    stickersLayout.setTouchable(false);
                }
                Logger.d(logTag,"onPageScrollStateChanged: state = "+state);

            }
        });
    }

    /**
     * For images, applies the filter at position to the original pixels and shows the result. For
     * other types, hands the position to switchFilter. Returns 0 in every case.
     */
    public int onFilterSelected(int position, int meidaType, Uri uri) {
        if (meidaType == 1) {
            filterPath = allFilterPaths[position];
            // Position 1 and the last position show the image with no filter. For example, with 10
            // pages, positions 1 and 9 both set an empty path.
            if (position == 1 || position == filterAdapter.getCount()-1) {
                filterPath = "";
            }
            int[] data = imageProcessor.process(filterPath, "");
            // Only a non-empty result replaces the shown image, so a null or empty result keeps
            // the previous preview.
            if (data != null && data.length > 0) {
                Logger.e("LiveStreamPlayer", "rgbaData size = " + data.length);
                showRgbaImage(data);
            }
        } else {
            switchFilter(position);
        }
        return 0;
    }

    private void enableFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initMedia() {
        if (mediaType == 2) {
            initVideoView();
        } else {
            initImageEditing();
        }
    }

    private void initVideoView() {
        addVideoView();
    }

    /**
     * The processor is created only here, so onFilterSelected and synthesize for images depend on
     * this having run. Empty filter and overlay arguments give the unfiltered image.
     */
    private void initImageEditing() {
        imageProcessor = new ImageProcessor();
        imageProcessor.init(imageWidth, imageHeight, imagePath);
        int[] data = imageProcessor.process("", "");
        showRgbaImage(data);
    }

    /**
     * The array must hold at least imageWidth × imageHeight ARGB pixels in row order, or
     * Bitmap.createBitmap rejects it. For example, 720 × 1280 needs 921600 ints.
     */
    private void showRgbaImage(int[] data) {
        Bitmap bitmap = Bitmap.createBitmap(data, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        mImage.setImageBitmap(bitmap);
    }

    /**
     * Writes the bitmap as a PNG under a timestamped name in the cache dir. editedUri is pointed
     * at that file before the write, so it names the file even when the write fails. Returns true
     * only once the bytes are written and the stream is closed; an IOException gives false.
     */
    private boolean saveBitmapToFile(Bitmap bitmap) {
        String path = MediaPathConfig.cacheDir + "edited_picture_" + System.currentTimeMillis() + ".png";
        editedUri = Uri.parse("file://" + path);
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        boolean result = false;
        try {
            f.createNewFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] buffer = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(buffer);
            fos.flush();
            fos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initStickers() {
        stickersLayout = (StickersFrameLayout) findViewById(R.id.video_edit_stickers_framelayout);
        stickersLayout.setStickerListener(this);
    }

    /**
     * INVISIBLE keeps the settings bar's space in the layout, and bringToFront runs in both cases.
     * The back button shows a close icon while settings are visible and a back arrow otherwise.
     */
    private void setSettingVisible(boolean visible) {
        findViewById(R.id.ll_setting).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ll_setting).bringToFront();
        if (visible) {
            mBackImageView.setImageResource(R.drawable.photo_close);
        } else {
            mBackImageView.setImageResource(R.drawable.back_white);
        }
    }

    /**
     * Entering edit mode hides both the settings bar and the action bar; leaving it shows both
     * again.
     */
    private void setEditMode(boolean edit) {
        setSettingVisible(!edit);
        mActionBar.setVisibility(edit ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A visible painter is closed first and sticker touches are restored. Only when no painter is
     * showing does back ask about leaving.
     */
    private void onBackRequested() {
        if (painterFragment != null && painterFragment.isPainterVisible()) {
            painterFragment.setPainterVisible(false);
            stickersLayout.setTouchable(true);
setEditMode(false);
        } else {
            showExitDialog();
        }
    }

    /**
     * Once the result is SAVED, the activity leaves at once. Otherwise the keep button only closes
     * the dialog, and the give-up button finishes the activity and logs the back step.
     */
    private void showExitDialog() {
        if (saveState == SaveState.SAVED) {
            finish();
            return;
        }
        DialogUtils.createLoader(this).setTitle(R.string.cancel_filter).setMessage("").setPositiveButton(R.string.keep_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(R.string.giveup_video, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                EventLogger.log("edit","step","back");
            }
        }).show();
    }

    private void showTextSticker() {
        // Only one text sticker exists at a time. Later taps reopen the editor for
        // activeSticker.
        if (activeSticker == null) {
            StickerInfo textStickerInfo = new StickerInfo();

            textStickerInfo.text = "";
            textStickerInfo.region.top = 20;
            textStickerInfo.region.left = 20;
            textStickerInfo.region.right = 20;
            final AbsSticker sticker = stickersLayout.addSticker(AbsSticker.StickersType.TEXT, textStickerInfo);
            sticker.setFocused(true);
            activeSticker = sticker;
            // When the sticker loses a click, it stops being editable, hides its background and
            // passes the event on to the filter pager. Edit mode ends only when at most one child
            // remains or nothing is selected.
            sticker.setLostClickListener(new AbsSticker.LostClickListener() {
                @Override
                public void onLostClick(MotionEvent event) {
                    Logger.e(logTag, "Click Lost");
                    if (stickersLayout.getChildCount() <= 1 || stickersLayout.getSeletedStickers() == null) {
                        setEditMode(false);
                    }
                    sticker.setIsEditable(false);
                    sticker.setHideBackground(true);
                    filterPager.dispatchTouchEvent(event);
                }
            });
            // Turning on move, up and down notifications routes this sticker's touches to
            // stickerListener, which opens the editor on a tap.
            if (sticker != null) {
                sticker.setMoveNotified(true);
                sticker.setUpNotified(true);
                sticker.setDwonNotified(true);
                sticker.setActionListener(stickerListener);
            }
        }
        // Reopening always edits activeSticker, whether it was just created or kept from an
        // earlier call or touch.
        TextSticker sticker = (TextSticker) activeSticker;
        sticker.setIsEditable(true);
        openTextEditor(sticker.getText());
    }

    private void showPainterMode() {
        openPainter(1);
    }

    /**
     * The fragment is created and added once, under back-stack tag "wb". Later calls only make it
     * visible again, so the mode and stroke values given to newInstance apply only the first time.
     */
    private void openPainter(int mode) {
        setSettingVisible(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Sticker touches stay off while painting; onBackRequested turns them back on.
        stickersLayout.setTouchable(false);
        if (painterFragment == null) {
            painterFragment = PainterFragment.newInstance(mode, sourceBitmap, strokeSize, strokeColor, 0);
            transaction.add(R.id.fl_painter_main_layout, painterFragment, "wb").addToBackStack("wb").commit();
            // Each paint event copies the fragment's current stroke color and size into this
            // activity and passes the touch to handleTouchChrome.
            painterFragment.setEventListener(new PainterFragment.OnPaintEventListener() {
                @Override
                public void onPaintEvent(Bundle data) {
                    if (data != null) {
                        strokeColor = data.getInt("stoke_color_key");
                        strokeSize = data.getFloat("stoke_size_key");
                        handleTouchChrome((MotionEvent) data.getParcelable(PainterFragment.paintEventKey));
                    }
                }
            });
        } else {
            painterFragment.setPainterVisible(true);
        }
    }

    /**
     * ACTION_MASK drops the pointer index bits before comparing. A first-finger down hides the
     * action and operation bars during a stroke, and an up shows them. Extra-finger down and up
     * events have other values and leave the bars as they are.
     */
    private void handleTouchChrome(MotionEvent event) {
        if (event != null) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                ViewAnimUtils.hide(getContext(), mActionBar);
                ViewAnimUtils.hide(getContext(), mOperationLayout);
            } else if (action == MotionEvent.ACTION_UP) {
                ViewAnimUtils.show(getContext(), mActionBar);
                ViewAnimUtils.show(getContext(), mOperationLayout);
            }
        }
    }

    /**
     * Remembers the selected sticker before clearEditing, because onActivityResult applies the
     * editor's result to it; request code 1 is the one onActivityResult handles. The selected
     * sticker stays hidden until a result with an index shows it again.
     */
    public void openTextEditor(String text) {
        Logger.d(logTag, "toTextEditor" + text);

        selectedSticker = stickersLayout.getSeletedStickers();

        stickersLayout.clearEditing();
        TextEditorActivity.start(VideoImageEditorActivity.this, null, 1, text, false, -1, textColor, -1, 0);
        if (selectedSticker != null) {
            selectedSticker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The progress dialog opened here is closed by the scan callback, by the upload path or by a
     * failed synthesis.
     */
    private void saveThenExecute(String outputFile, boolean execute) {
        showProgress();

        // Once initStickers has run, the overlay is captured on a background task first; without
        // it, synthesis starts straight away.
        if (stickersLayout != null) {
            new SaveImageTask(execute).execute(outputFile);
        } else {
            synthesize(execute);
        }
    }


    /**
     * Uses quality 80.
     */
    public File saveImage(String destinationPath, String fileName) {
        return saveImageWithQuality(destinationPath, fileName, 80);
    }

    /**
     * 保存贴纸图片到文件 , 返回- 空--失败 ； 否则成功
     *
     * @param destinationPath 存储目录
     * @param fileName        文件名称，缺少 .png 结尾时自动补上
     * @param quality         图片质量： 1 - 100
     */
    public File saveImageWithQuality(String destinationPath, String fileName, int quality) {
        // Uses contains, so a name with ".png" anywhere, such as "a.png.tmp", is kept as is, while
        // "layer" becomes "layer.png".
        if (!fileName.contains(".png")) {
            fileName += ".png";
        }
        File imageFile = null;
        Logger.d(logTag, "saveInOI: " + System.currentTimeMillis());
        // This runs on the SaveImageTask worker thread. The painter's capturing flag is toggled on
        // the UI thread around the capture, and the capture itself draws on the UI thread while
        // this thread waits for it.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (painterFragment != null) {
                    painterFragment.setCapturing(true);
                }
            }
        });
        final Bitmap[] captured = new Bitmap[1];
        // When already on the UI thread, the capture runs directly. Waiting on a latch here would
        // block the thread the posted runnable needs to run on.
        if (UiThreadUtil.isOnUiThread()) {
            captured[0] = captureViewRegion(mWriterPainterCapturingLayer, 0, 0, captureWidth, captureHeight);
        } else {
            // The latch is counted down in finally, so the worker is released even if the capture
            // throws. An interrupt ends the wait early, restores the interrupt flag and may leave
            // captured[0] null.
            final CountDownLatch latch = new CountDownLatch(1);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        captured[0] = captureViewRegion(mWriterPainterCapturingLayer, 0, 0, captureWidth, captureHeight);
                    } finally {
                        latch.countDown();
                    }
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A null capture makes compress below throw, and the catch turns that into a null result.
        Bitmap catchedBitmap = captured[0];
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (painterFragment != null) {
                    painterFragment.setCapturing(false);
                }
            }
        });
        Logger.d(logTag, "saveInOI: " + System.currentTimeMillis());

        try {
            File saveFile = new File(destinationPath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            imageFile = new File(destinationPath, fileName);

            // An existing file is deleted rather than recreated; the FileOutputStream below
            // creates it again in either case.
            if (imageFile.exists() == false) {
                imageFile.createNewFile();
            } else {
                //delete last file before save
                imageFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(imageFile);
            Log.e(logTag, "saveInOI: " + System.currentTimeMillis());
            // Quality outside 1 to 100 falls back to 80, so 0 and 150 both encode with 80.
            if (quality >= 1 && quality <= 100) {
                catchedBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else {
                catchedBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            }

            Logger.d(logTag, "saveInOI: " + System.currentTimeMillis());
            fos.close();

            // Frees the capture's pixels once it has been written.
            if (catchedBitmap != null) {
                catchedBitmap.recycle();
            }
        } catch (Exception e) {
            // Any failure yields null. SaveImageTask then reports the synthesis as failed.
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * Stores the send flag for scanAndFinish, then merges. For images, the processor applies the
     * current filter with the intermediary image as overlay, saveBitmapToFile writes the result,
     * and its success goes straight to OnSynthetiseFinished. For video, nativeSynthetise gets the
     * PNG built from the same writerDir and name the buttons save to.
     */
    private void synthesize(boolean execute) {
        sendMode = execute;
        if (mediaType == 1) {
            int[] data = imageProcessor.process(filterPath, PainterFragment.intermediaryImagePath);
            Bitmap bitmap = Bitmap.createBitmap(data, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            OnSynthetiseFinished(saveBitmapToFile(bitmap));
        } else {
            nativeSynthetise("", PainterFragment.writerDir + PainterFragment.intermediaryImageName + ".png");
        }
    }

    /**
     * When opened from elsewhere, the caller gets the type, both URIs and the message string back
     * as the activity result; otherwise SendActivity opens with the same values. The activity
     * finishes in both cases. Only OnPlayMovieVideo assigns coverUri.
     */
    private void finishWithResult(String vedioMessage) {
        Intent intent = null;
        if (fromNonMainPage) {
            intent = new Intent();
            intent.putExtra("meida_type_key", mediaType);
            intent.putExtra("edited_file_uri_key", editedUri);
            intent.putExtra("edited_cover_uri_key", coverUri);
            intent.putExtra("media_file_video_message", vedioMessage);
            setResult(RESULT_OK, intent);
        } else {
            intent = SendActivity.mediaShareIntent(this, mediaType, editedUri, coverUri, vedioMessage);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Draws the whole view into a new bitmap of its current size, then crops only when the region
     * fits within viewWidth × viewHeight. Because this class leaves those at 0, its own calls get
     * the full drawing back. When a crop is made, the full bitmap is recycled unless createBitmap
     * returned that same bitmap.
     */
    public Bitmap captureViewRegion(View pView, int x, int y, int width, int height) {
        Bitmap canvasBitmap = Bitmap.createBitmap(pView.getWidth(),
                pView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(canvasBitmap);
        pView.draw(cacheCanvas);
        if (width > 0 && height > 0 && x >= 0 && y >= 0
                && (x + width) <= viewWidth && (y + height) <= viewHeight) {
            Bitmap areaBitmap = Bitmap.createBitmap(canvasBitmap, x, y, width,
                    height);

            if (canvasBitmap != null && !canvasBitmap.equals(areaBitmap)
                    && !canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }
            return areaBitmap;
        }
        return canvasBitmap;
    }

    /**
     * Only action 3 changes state, by leaving edit mode; actions 1, 2 and 4 and any other value
     * are logged or ignored.
     */
    @Override
    public void onStickerAction(int action, AbsSticker currentSticker) {
        switch (action) {
            case 1: {
                break;
            }
            case 2: {
                Logger.d(logTag, "onAction EDIT_ACTION_SINGLE");
                break;
            }
            case 3: {
                setEditMode(false);
                break;
            }
            case 4: {
                Logger.d(logTag, "onAction EDIT_ACTION_SINGLE");
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) { //文字编辑返回结果
            setEditMode(false);
            // Missing data reads as empty text, color 0 and index -923. The value -923 also stands
            // for a missing index extra and skips the update block below.
            String text = data == null ? "" : data.getStringExtra("text_editor_constants_extra_text");
            textColor = data == null ? 0 : data.getIntExtra("text_editor_constants_extra_text_color",0);
            int index = data == null ? -923 : data.getIntExtra("text_editor_constants_extra_index",-923);
            // A text sticker that was empty and came back empty is removed, and activeSticker is
            // cleared so the next writer tap creates a fresh one. selectedSticker becomes null, so
            // the update block is skipped as well.
            if (StringUtils.isEmpty(text) && (selectedSticker != null && selectedSticker instanceof TextSticker && StringUtils.isEmpty(((TextSticker) selectedSticker).getText()))) {
                stickersLayout.removeView(selectedSticker);
                activeSticker = selectedSticker = null;
            }

            // The text goes to selectedSticker and the color is set on activeSticker. Color 0
            // means none was returned, and the s5 color resource is used instead. The sticker ends
            // non-editable, without background and visible again.
            if(index != -923 && selectedSticker != null && selectedSticker instanceof TextSticker) {
                ((TextSticker) selectedSticker).setText(text, true);

                ((TextSticker) activeSticker).setTextColor(textColor == 0?getResources().getColor(R.color.s5):textColor);
                selectedSticker.setIsEditable(false);
                selectedSticker.setHideBackground(true);
                selectedSticker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sizes the surface to the full screen with LinearLayout params, because its parent
     * ll_container is a LinearLayout, and adds it there. The listener on scrollView1 returns true,
     * so every touch on it is consumed.
     */
    @Override
    protected void setSurfaceView(SurfaceView surfaceView) {
        super.setSurfaceView(surfaceView);
        int h = DimenUtils.getScreenHeight(this);
        int w = DimenUtils.getScreenWidth(this);
        surfaceView.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        LinearLayout parent = (LinearLayout) findViewById(R.id.ll_container);
        parent.addView(surfaceView);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                //禁用ScrollView的滑动事件
                return true;
            }
        });
    }

    /**
     * Builds each path as dirPath + name + extension, and fills both arrays only while filterPaths
     * is still empty. With 10 names, allFilterPaths gets all 10, while filterPaths gets names 2
     * through 8 (7 entries), leaving out names 0, 1 and the last.
     */
    private void initFilterPaths() {
        if(filterPaths == null || filterPaths.length <= 0) {
            filterPaths = new String[ResourceExtractor.filterNames.length - 3];
            allFilterPaths = new String[ResourceExtractor.filterNames.length];
            for (int i = 0; i < ResourceExtractor.filterNames.length; i++) {
                if (i > 1 && i < ResourceExtractor.filterNames.length - 1) {
                    filterPaths[i - 2] = dirPath + ResourceExtractor.filterNames[i] + ResourceExtractor.fileExtension;
                }
                allFilterPaths[i] = dirPath + ResourceExtractor.filterNames[i] + ResourceExtractor.fileExtension;
            }
        }
    }

    /**
     * Picks a new output path and derives the cover path by swapping the extension for .jpg, so
     * v1.mp4 becomes v1.jpg. Both URIs point at these paths before playback starts.
     */
    @Override
    public void OnPlayMovieVideo() {
        initFilterPaths();

        outputVideoPath = MediaPathConfig.newVideoPath();
        coverPath = outputVideoPath.substring(0, outputVideoPath.lastIndexOf(".")) + ".jpg";
        editedUri = Uri.parse("file://" + outputVideoPath);
        coverUri = Uri.parse("file://" + coverPath);
        AccountManager accountManager = (AccountManager)AccountManager.getInstance();
        // bswitch is false only on API 18 or later when the account manager reports hardware
        // disabled; every other case passes true.
        boolean bswitch = !(Build.VERSION.SDK_INT >= 18 && accountManager != null && accountManager.isHardwareDisabled());
        // The two calls differ only in audio source: the recorded audio at offset 0, or the chosen
        // music at musicStart. 1 - cameraPosition swaps 0 and 1, and the last filter's path is
        // passed apart from filterPaths.
        if (audioPath != null) {
            super.startPlayThread(dirPath, videoPath, reversePath, audioPath, 0, outputVideoPath, cameraRotation, 1 - cameraPosition, faceRecordPath, maskPath, maskVertPath, false, dirPath + ResourceExtractor.filterNames[ResourceExtractor.filterNames.length - 1] + ResourceExtractor.fileExtension, filterPaths, bswitch);
        } else {
            super.startPlayThread(dirPath, videoPath, reversePath, musicPath, musicStart, outputVideoPath, cameraRotation, 1 - cameraPosition, faceRecordPath, maskPath, maskVertPath, false, dirPath + ResourceExtractor.filterNames[ResourceExtractor.filterNames.length - 1] + ResourceExtractor.fileExtension, filterPaths, bswitch);
        }

    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Closes a still-open progress dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void OnSynthetiseFinished(boolean isSuccess) {
        // A failure closes the progress dialog, shows a toast and returns before the base class
        // or any other cleanup runs.
        if (!isSuccess) {
            dismissProgress();
            ToastUtils.showToast(this, "合成失败，请重试！");
            return;
        }

        // On success the base class runs first, then the recording cache file is deleted. Video
        // also needs a cover frame, written off the UI thread by SaveCoverTask, before
        // scanAndFinish.
        super.OnSynthetiseFinished(isSuccess);
        deleteRecordingFile();
        if (mediaType == 2) {
            new SaveCoverTask().execute();
        } else {
            scanAndFinish();
        }
    }

    /**
     * In save mode, the file is handed to the media scanner and the activity finishes right after
     * the request. The scan callback then marks SAVED, closes the dialog and shows the saved
     * toast. In send mode, uploadAndSend takes over.
     */
    private void scanAndFinish() {
        if (sendMode == false) {
            MediaScannerConnection.scanFile(VideoImageEditorActivity.this, new String[]{editedUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            saveState = SaveState.SAVED;
                            dismissProgress();
                            ToastUtils.showToast(VideoImageEditorActivity.this, "成功保存到相册!");
                        }
                    });
            finish();
        } else {
            uploadAndSend();
        }
    }

    /**
     * Only video removes a recording.mp4 from the cache dir, and a missing file is skipped.
     */
    private void deleteRecordingFile() {
        if (mediaType == 2) {
            String recordingLocalPath = MediaPathConfig.cacheDir + "recording.mp4";
            File file = new File(recordingLocalPath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * Decodes frame 0 of the output video and writes it to coverPath as a JPEG at quality 70. A
     * nonzero params[0] or a null frame stops early, and the decoder is released on every path.
     * params[4] and params[5] are passed as the bitmap's width and height.
     */
    private void saveCoverFrame() {
        int[] params = FrameDecoder.getInstance().openVideo(outputVideoPath);
        if (params == null || params[0] != 0) {
            FrameDecoder.getInstance().release();
            return;
        }

        int[] data = FrameDecoder.getInstance().decodeFrame(0);
        if (data == null) {
            FrameDecoder.getInstance().release();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(data, params[4], params[5], Bitmap.Config.ARGB_8888);
        FileOutputStream out;
        try {
            out = new FileOutputStream(coverPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FrameDecoder.getInstance().release();
    }

    /**
     * The dialog is built once and reused, cannot be cancelled by the user, and calls
     * onProgressDismissed whenever it closes. Any Throwable from show is swallowed, so the save
     * that follows still starts.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onProgressDismissed();
                }
            });

        }
        try {
            progressDialog.show();
        } catch (Throwable t) {

        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onProgressDismissed() {
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so each completion path can call
     * it.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Video is uploaded from editedUri's file path. On success the activity finishes with the
     * message's content string; on error it stays open and shows a toast, using a default text
     * when the message is empty. Images skip the upload and finish with an empty message.
     */
    private void uploadAndSend() {
        if (mediaType == 2) {
            UploadCallback.VideoUploadCallback callback = new UploadCallback.VideoCallbackAdapter() {
                @Override
                public void onSuccess(VideoMessage message) {
                    dismissProgress();
                    finishWithResult(message.toContent());
                }

                @Override
                public void onError(Throwable error, String message) {
                    dismissProgress();
                    String msg = TextUtils.isEmpty(message) ? "视频编辑失败，请重试" : message;
                    ToastUtils.showToast(VideoImageEditorActivity.this, msg);
                }
            };
            UploadHelper.uploadVideo(new File(editedUri.getPath()), callback).execute2();
        } else {
            dismissProgress();
            finishWithResult("");
        }

    }

    /**
     * File writing runs off the UI thread; the capture is drawn on the UI thread. synthesize then
     * runs on the UI thread with the stored send flag, or a missing file reports a failure.
     */
    class SaveImageTask extends AsyncTask<String, Void, File> {

        /**
         * Passed to synthesize as its execute flag.
         */
        private boolean sendFlag;

        public SaveImageTask(boolean sendFlag) {
            this.sendFlag = sendFlag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Capturing is switched on before the background work. saveImageWithQuality also
            // toggles it on the UI thread around the capture and switches it off afterwards.
            if (painterFragment != null) {
                painterFragment.setCapturing(true);
            }
        }

        @Override
        protected File doInBackground(String... params) {
            // Always writes into writerDir under the given name, at quality 80.
            return saveImage(PainterFragment.writerDir, params[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // A failed write goes through the failure branch of OnSynthetiseFinished, which closes
            // the dialog and shows the retry toast.
            if (file == null) {
                OnSynthetiseFinished(false);
                return;
            }
            synthesize(sendFlag);
        }
    }

    /**
     * Writes the cover frame off the UI thread, then continues with scanAndFinish on the UI
     * thread.
     */
    class SaveCoverTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveCoverFrame();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            scanAndFinish();
        }

    }

    /**
     * Tells a tap from a drag. Down sets stickerPressed and resets the move count; more than five
     * moves clear the flag; up opens the editor only if the flag is still set. For example, three
     * moves then up opens the editor, while six moves do not.
     */
    private class StickerActionListener implements AbsSticker.ActionListener {
        @Override
        public void onMove(AbsSticker currentSticker) {
            Logger.i(getClass().getName(), "moved action");
            moveCount++;
            if (moveCount > 5) stickerPressed = false;
        }

        @Override
        public void onUp(AbsSticker currentSticker) {
            Logger.i(getClass().getName(), "up action");
            // Every up, whether tap or drag, makes the touched sticker the active one and enters
            // edit mode.
            activeSticker = currentSticker;
            setEditMode(true);
            if (stickerPressed) {
                // The cast expects a TextSticker, the only sticker type this class adds.
                String textSticker = ((TextSticker) currentSticker).getText();
                openTextEditor(textSticker);
            }
            // Resets both values for the next gesture.
            stickerPressed = false;
            moveCount = 0;
        }

        @Override
        public void onDown(AbsSticker currentSticker) {
            Logger.i(getClass().getName(), "down action");
            stickerPressed = true;
            moveCount = 0;
        }
    }

}
