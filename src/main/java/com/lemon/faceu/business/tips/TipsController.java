/*
 * Shows a single image tip in a PopupWindow that points at one of the camera screen buttons.
 * TipsModel calls onReady(), possibly on a background thread. applyModel() copies the image and
 * anchor offset, scaled to the screen, and scheduleShowAndReport() posts showRunnable and a 5 s
 * dismissRunnable to a main-looper Handler. show() then measures the buttons, places and clips the
 * region, opens the popup and bumps the per-project shown count in KVSysConfigStorage. cancel()
 * stops pending work, and when the user tapped the tipped button it writes -1, which TipsModel
 * treats as never show again.
 */
package com.lemon.faceu.business.tips;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TipsController implements TipsModel.ReadyListener {
    private static final String TAG = "TipsController";

    /**
     * Held weakly so a pending tip does not keep the layout alive; show() and measureButtons()
     * stop once it has been cleared.
     */
    private WeakReference<View> parentRef;

    private Handler handler;
    /**
     * Set only by cancel(). It is volatile because onReady() may read it on the model's thread
     * while the runnables read it on the main thread.
     */
    private volatile boolean mIsCanceled = false;

    private PopupWindow popupWindow = null;
    /**
     * clipped and mMatrix are written by clampRegion() and read by show() to choose how the image
     * is drawn inside a trimmed region.
     */
    private boolean clipped = false;
    private Matrix mMatrix = new Matrix();

    private String projectName;
    private Bitmap bitmap;
    private float scale;
    private int mScreenWidth;

    /**
     * The order is fixed: 0 switch face, 1 beauty, 2 filter, 3 shutter. buttonRects uses the same
     * indices, and anchorRectForType() and clampRegion() depend on them.
     */
    private final int[] buttonIds =
            {R.id.btn_switch_face, R.id.btn_beauty, R.id.btn_filter,
                    R.id.btn_camera_shutter};
    private Rect[] buttonRects = new Rect[4];

    /**
     * Popup bounds in window pixels: applyModel() sizes the region at the origin and clampRegion()
     * moves and trims it. anchorOffset is the point of the scaled image, arrow offset across and
     * image height down, that lands on the anchor position.
     */
    private Rect region;
    private Point anchorOffset;
    private int mType;

    public TipsController(View rootView) {
        parentRef = new WeakReference<>(rootView);
        DisplayMetrics outMetrics = rootView.getContext().getResources().getDisplayMetrics();
        float density = outMetrics.density;
        mScreenWidth = outMetrics.widthPixels;
        // Model values assume a 1080 px wide screen. On a 720 px screen scale is about 0.667, and
        // every model size is shrunk by that factor.
        scale = mScreenWidth / 1080.f;
        Logger2.i(TAG, "width pixels:" + mScreenWidth + "  density = " + density + "  mScale = " + scale);
        // Popup work is posted here because onReady() can arrive off the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called from show(), so the rects come from views already laid out at display time. A missing
     * button is skipped and its entry keeps its old value, which starts as null.
     */
    private void measureButtons() {
        View viewParent = parentRef.get();
        if (viewParent == null) {
            Logger2.e(TAG, "can not with no parent.");
            return;
        }

        int[] loc = new int[2];
        for (int i = 0; i < buttonIds.length; ++i) {
            View button = viewParent.findViewById(buttonIds[i]);
            if (button == null) {
                Logger2.w(TAG, "button not found index:" + i);
                continue;
            }
            View buttonImage = null;
            // For switch face and beauty the inner icon view is measured when present, and for the
            // shutter its first child, so the tip lines up with that inner view rather than the
            // whole button.
            if (i == 0 || i == 1) {
                buttonImage = button.findViewById(R.id.iv_btn_icon);
                if (buttonImage != null) {
                    button = buttonImage;
                }
            } else if (i == 3 && button instanceof ViewGroup) {
                buttonImage = ((ViewGroup) button).getChildAt(0);
                if (buttonImage != null) {
                    button = buttonImage;
                }
            }

            button.getLocationInWindow(loc);
            Rect rect = new Rect(loc[0], loc[1], loc[0] + button.getWidth(), loc[1] + button.getHeight());
            buttonRects[i] = rect;
            Logger2.i(TAG, "index:" + i + ", rect:" + rect);
        }
    }

    // 类型 1 对应切换脸按钮，2 对应滤镜按钮，3 对应美颜按钮
    private Rect anchorRectForType(int type) {
        Rect rect = null;
        switch (type) {
            case 1:
                rect = buttonRects[0];
                break;
            case 2:
                rect = buttonRects[2];
                break;
            case 3:
                rect = buttonRects[1];
                break;
        }
        // Type 0 or any other value gives null, which makes show() stop without a popup.
        return rect;
    }

    private void clampRegion(Rect anchor) {
        // 提示区域水平对齐锚点中心，垂直位于锚点与拍照按钮顶部的中间，超出屏幕时裁剪
        Rect shutter = buttonRects[3];
        int centerX = anchor.centerX();
        int centerY = (anchor.top + shutter.top) / 2;

        // Example: anchor centre x 540, anchor top 1600 and shutter top 1700 give centre y 1650.
        // An anchorOffset of (100, 200) then moves a 300-wide region to span 440..740
        // horizontally, starting at top 1450. The move adds to the current position, so it relies
        // on applyModel() having just reset the region to the origin.
        int offsetX = centerX - anchorOffset.x;
        int offsetY = centerY - anchorOffset.y;
        region.offset(offsetX, offsetY);
        Logger2.i(TAG, "before mRegion:" + region);
        // Right overflow: the width is cut at the screen edge and the identity matrix draws the
        // image from its left, so the right part is hidden.
        if (region.right > mScreenWidth) {
            clipped = true;
            mMatrix.setTranslate(0, 0);
            region.right = mScreenWidth;
        } else if (region.left < 0) {
            clipped = true;
            int left = region.left;
            mMatrix.setTranslate(left, 0);
            region.left = 0;
        } else {
            clipped = false;
        }
        Logger2.i(TAG, "after mRegion:" + region);
    }

    private void show() {
        final View viewParent = parentRef.get();
        if (viewParent == null || bitmap == null) {
            Logger2.e(TAG, "no parent or on resource.");
            return;
        }

        // Measuring comes first because anchorRectForType() and clampRegion() read buttonRects.
        measureButtons();

        Rect anchor = anchorRectForType(mType);
        if (anchor == null) {
            Logger2.e(TAG, "no anchor rect type:" + mType);
            return;
        }
        clampRegion(anchor);

        Bitmap temp = bitmap;
        // A 600 px wide image at scale 0.667 becomes about 400 px, matching the region width
        // computed in applyModel().
        if (scale != 1.f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            temp = BitmapUtils.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }

        ImageView contentView = new ImageView(viewParent.getContext());
        contentView.setImageBitmap(temp);

        // Releases the source reference; a second show() without a new model returns at the null
        // check above.
        bitmap = null;

        // A trimmed region needs the translation matrix to pick the visible part. Otherwise FIT_XY
        // fills a region that already equals the scaled size.
        if (clipped) {
            contentView.setScaleType(ImageView.ScaleType.MATRIX);
            contentView.setImageMatrix(mMatrix);
        } else {
            contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        Logger2.i(TAG, "PopupWindow mRegion:" + region);
        PopupWindow window = new PopupWindow(contentView, region.width(), region.height(), true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setTouchable(false);
        window.setFocusable(false);
        window.setAnimationStyle(R.style.TipsAnimationStyle);

        // START|TOP with region coordinates taken from getLocationInWindow() places the popup at
        // the same window pixels as the buttons.
        window.showAtLocation(viewParent, Gravity.START | Gravity.TOP, region.left, region.top);
        popupWindow = window;

        // TipsModel compares this count with daily_count to decide whether to prepare the tip
        // again.
        int count = KVSysConfigStorage.getInstance().getInt(projectName, 0);
        KVSysConfigStorage.getInstance().setInt(projectName, ++count);
    }

    @Override
    public void onReady(TipsModel model) {
        Logger2.i(TAG, "on ready.");
        // TipsModel notifies even when it decides not to show, leaving a model without a bitmap,
        // so valid() filters those calls.
        if (!model.valid() || mIsCanceled) {
            return;
        }
        applyModel(model);
        scheduleShowAndReport();
    }

    private void scheduleShowAndReport() {
        // Both runnables go to the same handler, so the show runs before the dismiss timer, which
        // hides the popup 5 s later.
        handler.post(showRunnable);
        handler.postDelayed(dismissRunnable, 5000);

        // The event is reported when scheduled, even if show() later finds no anchor.
        if (TextUtils.isEmpty(projectName)) {
            projectName = "none";
        }
        Map<String, String> param = new HashMap<>();
        param.put("tips", "new_material");
        param.put("project", projectName);
        ReportManager.getInstance().reportEvent("show_tips", param, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * A matching non-zero type means the user tapped the button the tip points at. Writing -1
     * makes TipsModel skip this project from then on.
     */
    public void cancel(int type) {
        Logger2.i(TAG, "click anchor callback type:" + type + ", current type:" + mType);
        if (type == mType && mType != 0) {
            KVSysConfigStorage.getInstance().setInt(projectName, -1);
        }

        Logger2.i(TAG, "tips cancel.");
        // Only the first call cancels. Later calls can still write the -1 flag above but change
        // nothing else.
        if (mIsCanceled) {
            return;
        }
        mIsCanceled = true;
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);

        // Dismissal is posted rather than run directly because cancel() may come from another
        // thread and the popup belongs to the main thread.
        handler.post(dismissRunnable);
    }

    private void applyModel(TipsModel model) {
        projectName = model.getProjectName();
        bitmap = model.getBitmap();

        // Example at scale 0.667: a 300x200 bitmap gives a 200x133 region, each side rounded to
        // the nearest pixel by adding 0.5 before truncating.
        region = new Rect(0, 0, (int) (0.5f + bitmap.getWidth() * scale),
                (int) (0.5f + bitmap.getHeight() * scale));

        // The Point from the model is scaled in place, so the model's anchorOffset changes too.
        anchorOffset = model.getAnchorOffset();
        anchorOffset.x = (int) (0.5f + anchorOffset.x * scale);
        anchorOffset.y = (int) (0.5f + anchorOffset.y * scale);
        mType = model.getType();
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because cancel() may run after the post but before execution.
            if (mIsCanceled) {
                return;
            }
            show();
        }
    };

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check lets this run safely from both the timer and cancel().
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    };
}
