/*
 * Shows a recorded GIF for editing, lets the user pick a playback speed from a horizontal list
 * that snaps into place, and lets them type one line of caption, then saves the result to the
 * gallery or shares it to a chat platform. onViewCreated reads the arguments and builds the speed
 * list. When the list settles, snapToNearestSpeed calls loadGif to preview the fast or the normal
 * GIF. A share or save click captures the caption and a watermark as bitmaps on the UI thread, and
 * GifShareTask then encodes a new GIF on a pool thread when the media type is 3. hasSaved lets a
 * later task reuse the last file, and together with hasShared it decides whether leaving asks for
 * confirmation.
 */
package com.ss.android.eyeu.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.BitmapLoader;
import com.bytedance.article.common.utility.DensityUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.GifEncoder;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.event.EventLogger;
import com.ss.android.eyeu.common.event.ShareEventLogger;
import com.ss.android.eyeu.common.util.ExceptionLogger;
import com.ss.android.eyeu.common.helper.ShareListenerAdapter;
import com.ss.android.eyeu.common.utils.AlertDialogHelper;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.permission.PermissionChecker;
import com.ss.android.eyeu.screen.ScreenSizeHelper;
import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.eyeu.share.core.handler.base.ShareHandler;
import com.ss.eyeu.share.core.stats.report.ShareReporter;
import com.ss.eyeu.share.core.shareparam.ShareGif;
import com.ss.eyeu.share.core.shareparam.ShareParamGif;
import com.ss.eyeu.share.ShareManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class EditGifFragment extends Fragment {
    private static final String logTag = EditGifFragment.class.getSimpleName();

    /**
     * The generated view binder fills the fields marked with Bind in onCreateView and clears them
     * in onDestroyView, so they must not be private and hold views only between those two calls.
     */
    @Bind(R.id.gif_simpleDraweeView)
    SimpleDraweeView gifSimpleDraweeView;

    @Bind(R.id.tv_text_add)
    EditText textAdd;

    @Bind(R.id.fl_painter_writer_capture_layer)
    FrameLayout painterWriterCaptureLayer;


    @Bind(R.id.iv_water_mark)
    ImageView mWaterMark;

    @Bind(R.id.rv_speed_chooser)
    RecyclerView mSpeedChooser;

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

    @Bind(R.id.loading_shelter)
    View loadingShelter;
    @Bind(R.id.iv_back)
    ImageView mBack;
    @Bind(R.id.iv_progress)
    View mProgressView;


    @Bind(R.id.shelter)
    View shelter;

    private LinearLayoutManager layoutManager;

    /**
     * The left edge, in pixels, at which a 60 dp speed label sits centred on the screen. For
     * example, on a 1080 px wide screen at density 3 it is 540 - 90 = 450. It also pads both ends
     * of the list.
     */
    private int centerOffset;
    private ClassifyAdapter speedAdapter;
    private String[] speedLabels;

    /**
     * Position of the chosen speed label. loadGif and the event logs treat 0 as the fast GIF and
     * any other value as the normal one, and the value is also passed to GifEncoder.
     */
    private int selectedSpeedIndex;
    /**
     * Directory of single frame images. Both the preview background and the encoder read its files
     * sorted by name.
     */
    private String gifCacheDir;
    /**
     * Taken from the arguments, with a default of 2. Encoding and platform sharing run only when
     * it equals 3.
     */
    private int mediaType;
    private String normalGifPath;
    private String fastGifPath;
    /**
     * Set after a local save completes and cleared when the caption or the speed changes. While it
     * is set, GifShareTask skips encoding and reuses resultUri.
     */
    private boolean hasSaved;
    /**
     * Set only by a successful share callback. Together with hasSaved it lets confirmExit close
     * the screen without asking.
     */
    private boolean hasShared;
    /**
     * Built on the UI thread in onViewCreated's click path and read by GifShareTask on a pool
     * thread. It is null when no caption was typed.
     */
    private Bitmap textBitmap;
    private Bitmap waterMarkBitmap;
    private ProgressDialog progressDialog;

    /**
     * Output of the latest GifShareTask: the encoded file, or its gallery copy after a successful
     * local save. onFinish shares or scans this path.
     */
    private Uri resultUri;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif_edit, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initListeners must run before snapToNearestSpeed, because it creates layoutManager and
        // centerOffset, which the snap reads. readArguments and initCacheDir must run before it as
        // well, because a successful snap calls loadGif, which needs the cache directory and the
        // GIF paths.
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initCacheDir();
        initListeners();
        snapToNearestSpeed();
        Point size = ScreenSizeHelper.getScreenSize(getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShareBar.getLayoutParams();
        // Sets the share bar's bottom margin to the full screen height reported by
        // ScreenSizeHelper.
        params.bottomMargin = size.y;
        mShareBar.setLayoutParams(params);

        EventLogger.log("edit", "gif", "enter");
    }

    private void initCacheDir() {
        gifCacheDir = CameraFileUtils.getGifCacheDir(getContext());
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // If a key is missing, the type falls back to 2 and the paths stay null.
            mediaType = args.getInt("meida_type_key", 2);
            normalGifPath = args.getString("NORMAL_GIF_PATH");
            fastGifPath = args.getString("FAST_GIF_PATH");
        }
    }

    private void initSpeedChooser() {
        // Half the screen width minus half of the 60 dp item width set below, so an item whose
        // left edge is at this offset is centred on screen.
        centerOffset = DensityUtils.getScreenWidth(getContext()) / 2 - (int) DensityUtils.dpToPx(getContext(), 30);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mSpeedChooser.setLayoutManager(layoutManager);

        speedLabels = getResources().getStringArray(R.array.speed_chooser_arrays);
        // A tapped label records its index and scrolls the list by its left edge minus
        // centerOffset. The adapter and GIF are only updated later, when the scroll stops and the
        // snap runs.
        speedAdapter = new ClassifyAdapter(getContext(), Arrays.asList(speedLabels), new ClassifyAdapter.ClassifySelectListener() {
            @Override
            public void onItemSelected(int index, int left) {
                selectedSpeedIndex = index;
                mSpeedChooser.smoothScrollBy(left - centerOffset, 0);
            }
        });
        speedAdapter.setTextSize(16);
        speedAdapter.setUnselectedAlpha(0.5f);
        speedAdapter.setItemWidth((int) DensityUtils.dpToPx(getContext(), 60));
        speedAdapter.setItemHeight((int) DensityUtils.dpToPx(getContext(), 32));

        mSpeedChooser.setAdapter(speedAdapter);
        mSpeedChooser.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Whenever scrolling stops, the snap either selects a centred label or starts a
                // short corrective scroll. The stop of that scroll triggers this callback again
                // and then selects the label.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snapToNearestSpeed();
                }
            }
        });

        mSpeedChooser.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = (int) DensityUtils.dpToPx(getContext(), 4);
            int verticalSpacing = (int) DensityUtils.dpToPx(getContext(), 3);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The first item gets centerOffset as its left gap and the last item gets it as
                // its right gap, so both ends of the list can scroll to the centre. The other
                // items are 4 dp apart.
                if (position == 0) {
                    outRect.left = centerOffset;
                } else {
                    outRect.left = spacing;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = centerOffset;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = verticalSpacing;
                outRect.top = verticalSpacing;
            }
        });

    }

    private void initShareButtons() {
        // The buttons become visible only when the matching permission check passes; otherwise
        // they keep the visibility set in the layout. One QQ check reveals both the QQ and the
        // Qzone buttons.
        if (PermissionChecker.hasPermission(getContext(), PermissionChecker.PERMISSION_WECHAT)) {
            mShareWechat.setVisibility(View.VISIBLE);
        }
        if (PermissionChecker.hasPermission(getContext(), PermissionChecker.PERMISSION_QQ)) {
            mShareQQ.setVisibility(View.VISIBLE);
            mShareQzone.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        initSpeedChooser();
        initShareButtons();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shelter only shows while the caption has focus. Tapping it ends editing, which hides
        // the shelter again through the focus listener, and closes the keyboard.
        shelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textAdd.clearFocus();
                imm.hideSoftInputFromWindow(textAdd.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        textAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (hasFocus) {
                    // The hint is cleared while the user types and restored when focus leaves, so
                    // an empty caption shows the prompt only when it is not being edited.
                    et.setHint("");
                    showShelter();
                } else {
                    et.setHint(getResources().getString(R.string.touch_to_add_text));
                    hideShelter();
                }
            }
        });
        // The drawing cache must be on, because buildTextBitmap captures the caption from it.
        textAdd.setDrawingCacheEnabled(true);
        textAdd.setSingleLine();
        textAdd.addTextChangedListener(new TextWatcher() {
            float maxWidth = DensityUtils.dpToPx(getContext(), 240);
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d(logTag, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d(logTag, "onTextChanged");
                Editable editable = textAdd.getText();
                // Removes the character just before the cursor until the text measures no more
                // than 240 dp. For example, a paste that overflows is trimmed back from its end
                // one character at a time.
                while (textAdd.getPaint().measureText(editable.toString()) > maxWidth) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    editable.delete(selEndIndex - 1, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d(logTag, "afterTextChanged");
                // Compares with the last seen text so that only a real change clears hasSaved and
                // forces the next save or share to encode again.
                if (!s.toString().equals(lastText)) {
                    Logger.d(logTag, "text has changed");
                    hasSaved = false;
                    lastText = s.toString();
                }
            }
        });
        // Turns off the full-screen extract editor in landscape and shows a Done key, which is
        // handled just below.
        textAdd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        textAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textAdd.clearFocus();
                    imm.hideSoftInputFromWindow(textAdd.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returns false, so the default editor action still runs after focus is cleared.
                return false;
            }
        });

    }

    private void showShelter() {
        if (shelter != null) {
            shelter.setVisibility(View.VISIBLE);
        }
    }

    private void hideShelter() {
        if (shelter != null) {
            shelter.setVisibility(View.GONE);
        }
    }

    /**
     * Expects gifCacheDir to hold at least one frame. The first frame by name is shown as a still
     * background while the animated GIF loads.
     */
    private void loadGif(int type) {
        File[] frames = new File(gifCacheDir).listFiles();
        Arrays.sort(frames);
        Bitmap bitmap = BitmapLoader.loadBitmap(frames[0])
                .copy(Bitmap.Config.ARGB_8888, true);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        gifSimpleDraweeView.getHierarchy().setBackgroundImage(drawable);
        loadingShelter.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        // start rotate animation
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mProgressView.setAnimation(rotateAnimation);
        rotateAnimation.setDuration(800L);
        mProgressView.startAnimation(rotateAnimation);

        // Index 0 previews the fast GIF. Every other index previews the normal one.
        String gifPath = type == 0 ? fastGifPath : normalGifPath;
        Uri uri = Uri.fromFile(new File(gifPath));
        // Evicts the file's URI from Fresco's cache so a file rewritten at the same path is
        // decoded again rather than served from memory.
        Fresco.getImagePipeline().evictFromCache(uri);
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);
        builder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onImageReady(id, (ImageInfo) imageInfo, animatable);
            }

            // Runs when Fresco has set the final image, and hides the spinner and the loading
            // cover that were shown above.
            public void onImageReady(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                loadingShelter.setVisibility(View.GONE);
                mProgressView.clearAnimation();
                mProgressView.setVisibility(View.GONE);
            }
        }).setUri(uri);
        AbstractDraweeController controller = builder.build();
        gifSimpleDraweeView.setController(controller);
    }

    /**
     * Finds the visible speed label whose left edge is closest to centerOffset. Only if it is
     * within 2 px does it select that label, reload the preview and clear hasSaved, and then it
     * returns true. Otherwise it returns false and changes nothing.
     */
    private boolean selectNearestSpeed() {
        Rect parentRect = new Rect();
        ((View) mSpeedChooser.getParent()).getGlobalVisibleRect(parentRect);

        int firstChildPos = layoutManager.findFirstVisibleItemPosition();
        int lastChildPos = layoutManager.findLastVisibleItemPosition();
        int nearestDx = 10000;
        int nearestIndex = -1;
        for (int pos = firstChildPos; pos < lastChildPos + 1; pos++) {
            ClassifyAdapter.ClassifyViewHolder viewHolder = (ClassifyAdapter.ClassifyViewHolder) mSpeedChooser.findViewHolderForLayoutPosition(pos);
            if (viewHolder != null) {
                Rect rect = new Rect();
                viewHolder.labelView.getGlobalVisibleRect(rect);
                int dx = rect.left - centerOffset;
                // nearestDx holds the negated distance, but only its absolute value is compared
                // and tested, so the sign does not matter here.
                if (Math.abs(dx) < Math.abs(nearestDx)) {
                    nearestIndex = pos;
                    nearestDx = -dx;
                }
            }
        }
        if (Math.abs(nearestDx) <= 2) {
            selectedSpeedIndex = nearestIndex;
            ClassifyAdapter adapter = (ClassifyAdapter) mSpeedChooser.getAdapter();
            adapter.setSelectedPosition(selectedSpeedIndex);
            loadGif(selectedSpeedIndex);
            hasSaved = false;
            return true;
        }
        return false;
    }

    /**
     * Scrolls by the distance between the nearest visible label's left edge and centerOffset. For
     * example, with the edge at 470 and an offset of 450, smoothScrollBy(20) moves the content 20
     * px left so that the label lands on the centre.
     */
    private void smoothScrollToNearest() {
        Rect parentRect = new Rect();
        ((View) mSpeedChooser.getParent()).getGlobalVisibleRect(parentRect);

        int firstChildPos = layoutManager.findFirstVisibleItemPosition();
        int lastChildPos = layoutManager.findLastVisibleItemPosition();
        int dx = 10000;
        for (int pos = firstChildPos; pos < lastChildPos + 1; pos++) {
            ClassifyAdapter.ClassifyViewHolder viewHolder = (ClassifyAdapter.ClassifyViewHolder) mSpeedChooser.findViewHolderForLayoutPosition(pos);
            if (viewHolder != null) {
                Rect rect = new Rect();
                viewHolder.labelView.getGlobalVisibleRect(rect);
                int tempDx = rect.left - centerOffset;
                if (Math.abs(tempDx) < Math.abs(dx)) {
                    dx = -tempDx;
                }
            }
        }
        // dx holds the negated distance, so negating it again scrolls in the direction that closes
        // the gap.
        mSpeedChooser.smoothScrollBy(-dx, 0);
    }

    /**
     * Selects directly if a label is already centred, otherwise scrolls toward one. The idle
     * scroll listener calls this again when that scroll ends.
     */
    private void snapToNearestSpeed() {
        if (!selectNearestSpeed()) {
            smoothScrollToNearest();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the generated unbind.
        ButterKnife.unbind(this);
    }

    /**
     * A successful share marks the GIF as shared so that leaving does not ask for confirmation.
     * Cancel and error only log.
     */
    private ShareListenerAdapter shareListener = new ShareListenerAdapter() {
        @Override
        public void onSuccess(SocializeMedia socializeMedia, int i) {
            Logger.d(logTag, "ShareListenerAdapter onSuccess");
            hasShared = true;
        }

        @Override
        public void onCancel(SocializeMedia socializeMedia) {
            Logger.d(logTag, "ShareListenerAdapter onCancel");
        }

        @Override
        public void onError(SocializeMedia socializeMedia, int i, Throwable throwable) {
            Logger.d(logTag, "ShareListenerAdapter onError");
            throwable.printStackTrace();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(logTag, "onActivityResult requestCode=" + requestCode);
        // Request code 3 closes the activity when its result is OK. Every other request is
        // forwarded to ShareManager so the platform SDK can finish its share flow.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress dialog before the fragment goes away. ShareManager is
        // released afterwards, so share handlers must not be used after this call.
        synchronized (this) {
            dismissProgress();
        }

        ShareManager.getInstance().release();

        super.onDestroy();
    }

    /**
     * Always reports the back press as handled. If the caption has focus, the first press only
     * ends editing; later presses go to the exit confirmation.
     */
    public boolean onBackPressed() {
        if (textAdd.hasFocus()) {
            textAdd.clearFocus();
        } else {
            confirmExit();
        }
        return true;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        confirmExit();
    }

    /**
     * Asks before leaving only when the result has been neither saved nor shared. The positive
     * button just closes the dialog, while the negative button finishes the activity and logs
     * whether a caption was typed and which speed was chosen.
     */
    private void confirmExit() {
        if (!hasSaved && !hasShared) {
            AlertDialogHelper.createAlertDialog(getContext()).setTitle(R.string.cancel_filter).setMessage("")
                    .setPositiveButton(R.string.keep_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    })
                    .setNegativeButton(R.string.giveup_video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            EventLogger.log("edit", "gif", "no_back");
                            EventLogger.log("edit", "gif_character", "".equals(textAdd.getText().toString()) ? "no" : "yes");
                            EventLogger.log("edit", "gif_speed", selectedSpeedIndex == 0 ? "fast" : "normal");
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
            EventLogger.log("edit", "gif", "yes_back");
            getActivity().finish();
        }
    }

    /**
     * Maps the tapped button to a share platform. The save button leaves it null, which
     * GifShareTask treats as a local save.
     */
    @OnClick({R.id.share_wechat, R.id.share_qq, R.id.share_qzone, R.id.share_save})
    public void onViewClicked(View view) {
        SocializeMedia shareMedia = null;
        switch (view.getId()) {
            case R.id.share_wechat:
                shareMedia = SocializeMedia.WEIXIN;
                ShareEventLogger.log("gif", "send_to_wechat_friends_succeed");
                break;
            case R.id.share_qq:
                shareMedia = SocializeMedia.QQ;
                ShareEventLogger.log("gif", "send_to_qq_friends_succeed");
                break;
            case R.id.share_qzone:
                shareMedia = SocializeMedia.QZONE;
                ShareEventLogger.log("gif", "send_to_qzone_succeed");
                break;
            case R.id.share_save:
                shareMedia = null;
                EventLogger.log("edit", "gif", "download");
                break;
        }
        Logger.d(logTag, "onShareClick " + shareMedia);
        // Both bitmaps are built here, on the UI thread, because capturing the caption reads the
        // EditText. The task that uses them runs on a background thread.
        textBitmap = buildTextBitmap();

        waterMarkBitmap = buildWaterMarkBitmap();
        // Runs on the thread pool instead of AsyncTask's default serial executor, so the task does
        // not wait behind other AsyncTasks.
        new GifShareTask(shareMedia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null for an empty caption. Otherwise it throws away the old drawing cache so the
     * capture reflects the current text, and it clears focus first so the capture is taken in the
     * unfocused state.
     */
    private Bitmap buildTextBitmap() {
        if (textAdd.getText().toString().isEmpty()) {
            return null;
        }
        Bitmap bitmap;
        textAdd.destroyDrawingCache();
        textAdd.clearFocus();
        bitmap = textAdd.getDrawingCache();

        // Scales the captured bitmap so that its width equals GifEncoder.screenWidth. For example,
        // a 720 px capture with screenWidth 540 is scaled by 0.75.
        float density = (float) GifEncoder.screenWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(density, density);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    private Bitmap buildWaterMarkBitmap() {
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gif_water_mark);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales the watermark to a fixed fraction of GifEncoder.screenWidth while keeping its
        // aspect ratio. For example, screenWidth 540 gives a target width of 160, which a 320 px
        // source reaches with a factor of 0.5.
        int targetWidth = (int) (GifEncoder.screenWidth * 0.2962963f);
        float density = targetWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(density, density);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * Reuses one dialog that the user cannot cancel. Any error while showing it is swallowed, so a
     * failure here never stops the task.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }

        try {
            // The dialog is shown while it is not focusable, its system UI visibility is copied
            // from the activity, and only then is it made focusable, so that showing it does not
            // reset the activity's system bar state.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.show();
            progressDialog.getWindow().getDecorView()
                    .setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Throwable e) {
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds a gallery row that points at an existing GIF path and stamps it with the current time
     * as its date taken.
     */
    private void insertIntoMediaStore(String filePath) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(now));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.Media.DATA, filePath);
        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    class GifShareTask extends AsyncTask<Void, Void, Void> {
        final int isLocalSave;
        final SocializeMedia shareMedia;

        public GifShareTask(SocializeMedia shareMedia) {
            this.shareMedia = shareMedia;
            // A null platform means a local save and is stored as 1. Any platform means a share
            // and is stored as 0.
            this.isLocalSave = this.shareMedia == null ? 1 : 0;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            EventLogger.log("edit", "gif_speed", selectedSpeedIndex == 0 ? "fast" : "normal");
            EventLogger.log("edit", "gif_character", "".equals(textAdd.getText().toString()) ? "no" : "yes");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            generateFinalMediaFile();
            return null;
        }

        private void generateFinalMediaFile() {
            Logger.d(logTag, "generateFinalMediaFile>>");
            // A completed save with no caption or speed change since then skips encoding, and
            // resultUri from that save is reused.
            if (hasSaved) {
                return;
            }

            // Draws the watermark and text onto every cached frame, in name order, and encodes
            // a new GIF file.
            if (mediaType == 3) {
                File cacheDir = new File(gifCacheDir);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = simpleDateFormat.format(new Date());
                String path = CameraFileUtils.getOutputPath(getContext(), "eyeu_" + date + ".gif");

                // The output file is named from the current time to the second, and the selected
                // speed index is passed to the encoder with it.
                GifEncoder gifEncoder = new GifEncoder(getActivity(), selectedSpeedIndex, path);
                File[] fileList = cacheDir.listFiles();
                // Sorting by file name fixes the frame order in the encoded GIF.
                Arrays.sort(fileList);
                for (File temp : fileList) {
                    Bitmap bitmap = BitmapLoader.loadBitmap(temp)
                            .copy(Bitmap.Config.ARGB_8888, true);

                    Canvas canvas = new Canvas(bitmap);

                    // The watermark position is a fixed fraction of screenWidth. For example,
                    // screenWidth 540 places it at left 362 and top 16.
                    int waterMarkLeft = (int) (GifEncoder.screenWidth * 0.6703704f);
                    int waterMarkTop = (int) (GifEncoder.screenWidth * 0.02962963f);

                    canvas.drawBitmap(waterMarkBitmap, waterMarkLeft, waterMarkTop, null);

                    // Converts the caption's offset inside the capture layer to dp, divides it by
                    // 270 and scales it by screenWidth. For example, a 27 dp offset with
                    // screenWidth 540 gives 54 px.
                    int contentLeft = (int) (DensityUtils.pxToDp(getContext(), textAdd.getX() - painterWriterCaptureLayer.getX()) / 270.0 * GifEncoder.screenWidth);
                    int contentTop = (int) (DensityUtils.pxToDp(getContext(), textAdd.getY() - painterWriterCaptureLayer.getY()) / 270.0 * GifEncoder.screenWidth);
                    if (textBitmap != null) {
                        canvas.drawBitmap(textBitmap, contentLeft, contentTop, null);
                    }

                    gifEncoder.addFrame(bitmap);
                }

                gifEncoder.finish();

                // Only this branch sets resultUri to a newly encoded file. Other media types keep
                // whatever resultUri already holds.
                resultUri = Uri.parse("file://" + new File(path));
            }
            if (isLocalSave == 1) {
                File dstFile = CameraFileUtils.getGalleryDir();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String date = simpleDateFormat.format(new Date());
                File outFile = new File(dstFile, "eyeu_" + date + ".gif");

                // Copies the current result into the gallery directory under a time-stamped name.
                // resultUri moves to the copy only if the copy succeeded; otherwise it keeps the
                // encoded path.
                boolean result = FileUtils.copyFile(new File(resultUri.getPath()).getAbsolutePath(), outFile.getParent(), outFile.getName());
                Logger.i(logTag, "copy to local file : " + outFile.getAbsolutePath() + ", ret=" + result);
                if (result) {
                    resultUri = Uri.fromFile(outFile);
                }
            }
            Logger.d(logTag, "generateFinalMediaFile<<");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFinish(aVoid);
        }

        protected void onFinish(Void aVoid) {
            // Returns without touching views or dialogs when the fragment is no longer attached to
            // an activity.
            if (getActivity() == null) {
                return;
            }
            dismissProgress();
            if (isLocalSave == 0) {
                shareToPlatform(shareMedia);
            } else {

                // Marks the result as saved, so later exits skip the confirmation and later tasks
                // reuse the file until the caption or speed changes.
                hasSaved = true;
                if (mediaType == 3) {
                    insertIntoMediaStore(resultUri.getPath());
                }
                // Asks the media scanner to index the file. Its callback may arrive off the main
                // thread, so the toast is posted to the UI thread, and only if an activity is
                // still attached.
                MediaScannerConnection.scanFile(getContext(), new String[]{resultUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.showToast(getContext(), getString(R.string.sucess_saved_to_gallery));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Reports the share, then asks ShareManager for the platform's handler. Nothing happens when
     * no handler is returned, only media type 3 sends the GIF file, and any exception is logged
     * instead of being thrown.
     */
    private void shareToPlatform(SocializeMedia shareMedia) {
        ShareReporter.report(1);
        ShareHandler platform = ShareManager.getInstance().getHandler(getActivity(), shareMedia);
        if (platform != null) {
            try {
                if (mediaType == 3) {
                    ShareParamGif param = new ShareParamGif();
                    param.setGif(new ShareGif(new File(resultUri.getPath())));
                    platform.share(param, shareListener);
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, getContext());
            }
        }
    }
}
