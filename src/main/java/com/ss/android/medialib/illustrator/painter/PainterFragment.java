/*
 * onCreateView builds a drawing board. It inflates the layout, then runs bindViews, initPainter,
 * initPopups, initSketchData and initGridAdapter in that order, because the later steps use views
 * that bindViews looks up. PainterView reports back through onDrawChanged, which shows undo only
 * while strokes exist. Size picks from the radio group and colors from the picker go to the
 * PainterView, and size picks also reach eventListener as a Bundle. Sketch and decor sizes are
 * statics shared by all instances and measured on pre-draw. A global layout listener measures the
 * soft keyboard and lifts the view and text popup when the text anchor would be covered.
 */
package com.ss.android.medialib.illustrator.painter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ss.android.medialib.R;
import com.ss.android.medialib.config.MediaConfig;
import com.ss.android.medialib.illustrator.bitmap.LayoutUtils;
import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.medialib.illustrator.grid.PainterGridAdapter;
import com.ss.android.medialib.illustrator.model.SketchData;
import com.ss.android.medialib.illustrator.model.StrokeItem;
import com.ss.android.eyeu.video.widget.ColorBrushView;
import com.ss.android.medialib.illustrator.view.PainterView;
import com.ss.android.medialib.utils.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class PainterFragment extends Fragment implements View.OnClickListener,
        PainterView.OnDrawChangedListener {
    final String tag = getClass().getSimpleName();
    /**
     * These statics are shared by every instance. updateSketchSize clears them, so the next draw
     * measures them again.
     */
    public static int sketchHeight;
    public static int sketchWidth;
    public static int sketchRight;
    public static int sketchBottom;

    /**
     * The decor view size of the hosting window, measured in the same pre-draw pass as the sketch
     * size.
     */
    public static int decorHeight;
    public static int decorWidth;

    Activity activity;

    RelativeLayout painterContainer;
    LinearLayout operationPanel;
    int mode;
    GridView sketchGrid;
    ImageView undoButton;
    LinearLayout undoContainer;
    PainterView painterView;

    RadioGroup strokeSizeGroup;

    /**
     * Receives two kinds of Bundle: each touch MotionEvent under paintEventKey, or the stroke
     * color and size under the stoke_color_key and stoke_size_key keys from saveStrokeStyle.
     */
    public interface OnPaintEventListener {
        void onPaintEvent(Bundle event);
    }

    PopupWindow strokeSizePopup;
    PopupWindow textInputPopup;

    /**
     * The stroke popup size in dp; initStrokePopup passes both values through ScreenUtils.dpToPx.
     */
    int popupWidth = 300;
    int popupHeight = 275;
    /**
     * The height hidden by the soft keyboard, updated on every global layout.
     */
    int keyboardHeight;

    /**
     * The position of the text stroke being edited. It is copied from the stroke before its popup
     * opens and read again by the layout listener.
     */
    int anchorX;
    int anchorY;
    private int circleWidth;

    public static String paintEventKey = "paint_event_key";

    /**
     * The painter visibility chosen by the caller. It survives recreation through saved state and
     * gates setOverlayVisible.
     */
    private boolean visible;

    public interface OnStrokeChangedListener {
        void onStrokeChanged();
    }

    public static String intermediaryImageName = "painter_writer_intermediary_image";
    public static final String writerDir = MediaConfig.mediaDir
            + "painter_writer_file/";
    /**
     * Resolves under mediaDir as painter_writer_file/painter_writer_intermediary_image.png.
     */
    public static final String intermediaryImagePath = writerDir + intermediaryImageName + ".png";

    private int sourceId;
    private Bitmap sourceBitmap;
    /**
     * The same list object is handed to gridAdapter, so the grid reads pages added here.
     */
    private List<SketchData> sketchItems = new ArrayList<SketchData>();

    PainterGridAdapter gridAdapter;

    public OnStrokeChangedListener strokeListener;
    public OnPaintEventListener eventListener;
    /**
     * The radio group sets it to 20, 40 or 60; any other value comes only from newInstance or
     * saved state.
     */
    public float strokeSize = 20.0F;
    public int strokeColor = Color.RED;
    /**
     * The pixel height given to both the top and bottom covers when positive; 0 leaves the
     * layout's heights.
     */
    private int topCoverHeight = 0;

    /**
     * These values live in plain fields, not arguments. onSaveInstanceState keeps all but the
     * bitmap when the system recreates the fragment.
     */
    public static PainterFragment newInstance(int sourceId,
                                              Bitmap sourceBitmap, float strokeSize, int strokeColor, int topCoverHeight) {
        PainterFragment fragment = new PainterFragment();
        fragment.sourceId = sourceId;
        fragment.sourceBitmap = sourceBitmap;
        fragment.strokeSize = strokeSize;
        fragment.strokeColor = strokeColor;
        fragment.topCoverHeight = topCoverHeight;
        fragment.visible = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Each read uses the current field as its default, so a missing key keeps the value that
        // newInstance set.
        if (savedInstanceState != null) {
            sourceId = savedInstanceState.getInt("source_id", sourceId);
            strokeSize = savedInstanceState.getFloat("stroke_size", strokeSize);
            strokeColor = savedInstanceState.getInt("stroke_color", strokeColor);
            topCoverHeight = savedInstanceState.getInt("top_cover_height", topCoverHeight);
            visible = savedInstanceState.getBoolean("visible", visible);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("source_id", sourceId);
        outState.putFloat("stroke_size", strokeSize);
        outState.putInt("stroke_color", strokeColor);
        outState.putInt("top_cover_height", topCoverHeight);
        outState.putBoolean("visible", visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_painter_board,
                container, false);
        // Runs after every layout pass, including the one caused by the keyboard opening or
        // closing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        int screenHeight = view.getHeight();
                        // For example, a view 1920 tall with a visible frame from 0 to 1100 gives
                        // 1920 - 1100 = 820.
                        keyboardHeight = screenHeight - (r.bottom - r.top);

                        // Acts only when the anchor lies in the band the keyboard covers. With
                        // sketchHeight 1600 and keyboardHeight 820, anchorY 900 exceeds 780, so
                        // the whole view shifts up by 820 and the popup is moved to the anchor
                        // again.
                        if (anchorY > sketchHeight - keyboardHeight) {
                            view.setTop(-keyboardHeight);
                            int x = anchorX;
                            // showAsDropDown offsets count from the anchor's bottom, so
                            // subtracting painterView's height puts the popup at anchorY from the
                            // painter's top, as in showTextInput.
                            int y = anchorY - painterView.getHeight();
                            textInputPopup.update(painterView, x, y, -2, -2);
                        }
                    }
                });
        // bindViews must run first, because the init steps after it use painterView,
        // strokeSizeGroup and sketchGrid, which it binds.
        bindViews(view);
        initPainter();
        initPopups();
        initSketchData();
        initGridAdapter();
        return view;
    }


    private void initSketchData() {
        // One empty page is both added to the grid's list and handed to painterView, so both work
        // on the same object.
        SketchData d = new SketchData();
        sketchItems.add(d);
        painterView.setSketchData(d);
    }

    private void initGridAdapter() {
        // GridListener declares no methods, so an empty implementation is all it needs.
        gridAdapter = new PainterGridAdapter(activity, sketchItems,
                new PainterGridAdapter.GridListener() {
                });
        sketchGrid.setAdapter(gridAdapter);
    }

    private void initPainter() {
        mode = 2;

        Drawable d = getResources().getDrawable(R.drawable.circle);
        assert d != null;
        circleWidth = d.getIntrinsicWidth();
        // The painter starts with the color and size from newInstance or restored state.
        painterView.setDefaultColor(strokeColor);
        painterView.setDefaultSize(strokeSize);
    }

    private void initPopups() {
        initStrokePopup();
        textInputPopup = new PopupWindow(activity);
    }

    private void initStrokePopup() {
        strokeSizePopup = new PopupWindow(activity);
        strokeSizePopup.setWidth(ScreenUtils.dpToPx(getActivity(), popupWidth));
        strokeSizePopup.setHeight(ScreenUtils.dpToPx(getActivity(), popupHeight));
        // Being focusable lets the popup take key and touch input while it is shown.
        strokeSizePopup.setFocusable(true);

        strokeSizePopup.setBackgroundDrawable(new BitmapDrawable());

        strokeSizePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        strokeSizeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 20 stays the size for any id not listed, matching the small button.
                        int size = 20;

                        if (checkedId == R.id.stroke_size_small) {
                            size = 20;
                        } else if (checkedId == R.id.stroke_size_middle) {
                            size = 40;
                        } else if (checkedId == R.id.stroke_size_big) {
                            size = 60;
                        }
                        painterView.setStrokeSize(size, 2);
                        // Records the new size in strokeSize and notifies eventListener; the color
                        // passed is the current one.
                        saveStrokeStyle(strokeColor, size);
                    }
                });
        // This runs after the listener is set, so if the check changes the selection, the listener
        // fires. For example, if small was not already checked, a strokeSize of 30 selects small
        // and is then overwritten with 20 and reported.
        checkStrokeSizeRadio();
    }

    /**
     * Selects the radio matching the current strokeSize. Any size other than 20, 40 or 60 selects
     * the small button.
     */
    private void checkStrokeSizeRadio() {
        int id = R.id.stroke_size_small;
        if (strokeSize == 20.0F) {
            id = R.id.stroke_size_small;
        } else if (strokeSize == 40.0F) {
            id = R.id.stroke_size_middle;
        } else if (strokeSize == 60.0F) {
            id = R.id.stroke_size_big;
        }

        strokeSizeGroup.check(id);
    }


    private void bindViews(View view) {
        painterContainer = (RelativeLayout) view.findViewById(R.id.rl_painter_container);
        operationPanel = (LinearLayout) view.findViewById(R.id.ll_painter_oprtation_pannel);
        sketchGrid = (GridView) view.findViewById(R.id.sketch_data_gv);

        painterView = (PainterView) view.findViewById(R.id.sketch_view);
        undoButton = (ImageView) view.findViewById(R.id.btn_undo);
        undoContainer = (LinearLayout) view.findViewById(R.id.ll_undo);

        painterView.setOnDrawChangedListener(this);
        painterView.setFragment(this);
        undoButton.setOnClickListener(this);
        undoContainer.setOnClickListener(this);
        painterView.setTextWindowCallback(new PainterView.TextWindowCallback() {

            @Override
            public void onShowTextWindow(View v, StrokeItem stroke) {
                // The anchors are stored before the popup shows, so the layout listener can place
                // it when the keyboard opens.
                anchorX = stroke.posX;
                anchorY = stroke.posY;
                showTextInput(v, stroke);
            }

        });

        painterView.setOnEventChangedListener(new PainterView.OnEventChangedListener() {

            @Override
            public void onEventChanged(MotionEvent event) {
                int action = event.getAction();
                // ACTION_MASK drops the pointer-index bits, so only the first finger down and the
                // last finger up match here.
                int actionType = action & MotionEvent.ACTION_MASK;
                if (actionType == MotionEvent.ACTION_DOWN) {
                    LayoutUtils.onTouchDown(getContext(), painterContainer);
                } else if (actionType == MotionEvent.ACTION_UP) {
                    LayoutUtils.onTouchUp(getContext(),
                            painterContainer);
                }

                // Every touch event is forwarded, not only down and up.
                if (eventListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(paintEventKey, event);
                    eventListener.onPaintEvent(bundle);
                }
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        strokeSizeGroup = (RadioGroup) view.findViewById(R.id.stroke_size_radio_group);

        // painterView is already bound above, which updateSketchSize needs; the sizes stay 0 until
        // the first pre-draw.
        updateSketchSize();
        paintContainer = (RelativeLayout) view.findViewById(R.id.ff_painter_layout);
        topCover = (FrameLayout) view.findViewById(R.id.top_cover);
        bottomCover = (FrameLayout) view.findViewById(R.id.bottom_cover);
        if (topCoverHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topCover
                    .getLayoutParams();
            lp.height = topCoverHeight;
            topCover.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) bottomCover.getLayoutParams();
            lp.height = topCoverHeight;
            bottomCover.setLayoutParams(lp);
        }

        colorPicker = (ColorPickerView) view.findViewById(R.id.pickerview);
        initColorPicker();
        brushPreview = (ColorBrushView) view.findViewById(R.id.brushview);
        // The preview starts with the current strokeColor.
        brushPreview.setColor(strokeColor);
        // A picker change updates the preview, the field and the painter together, but not the
        // radio group.
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                brushPreview.setColor(color);
                // This bypasses saveStrokeStyle, so eventListener does not see picker changes
                // until the next size change.
                strokeColor = color;
                painterView.setStrokeColor(color);
            }
        });
        // Tapping the preview only notifies strokeListener; it changes no style here.
        brushPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (strokeListener != null) {
                    strokeListener.onStrokeChanged();
                }

            }
        });


    }

    private void initColorPicker() {
        List<Integer> colorList = new ArrayList<Integer>();
        // The picker receives these fifteen colors in this order.
        colorList.add(0xffff2500);
        colorList.add(0xffff4900);
        colorList.add(0xffffa400);
        colorList.add(0xfff5ff00);
        colorList.add(0xff8fff00);
        colorList.add(0xff09ff00);
        colorList.add(0xff00ff74);
        colorList.add(0xff00fffe);
        colorList.add(0xff00a0ff);
        colorList.add(0xff0017ff);
        colorList.add(0xff2f00ff);
        colorList.add(0xff8400ff);
        colorList.add(0xffe600ff);
        colorList.add(0xffff008a);
        colorList.add(0xffff0000);
        colorPicker.setColorList(colorList);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Adds another pre-draw listener, and the sizes are measured again on the next draw.
        updateSketchSize();
    }


    /**
     * Zeroing both sizes is what lets the pre-draw check measure again. The listener is added on
     * each call and never removed, so it runs before every draw but assigns only while both sizes
     * are 0; a view measured at 0x0 is retried on the next draw.
     */
    private void updateSketchSize() {
        sketchHeight = 0;
        sketchWidth = 0;
        painterView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (sketchHeight == 0 && sketchWidth == 0) {
                            int height = painterView.getMeasuredHeight();
                            int width = painterView.getMeasuredWidth();
                            sketchHeight = height;
                            sketchWidth = width;

                            sketchRight = painterView.getRight();
                            sketchBottom = painterView.getBottom();
                            Log.i("onPreDraw", sketchHeight + "  " + sketchWidth);
                            decorHeight = getActivity().getWindow().getDecorView().getMeasuredHeight();
                            decorWidth = getActivity().getWindow().getDecorView().getMeasuredWidth();
                            Log.i("onPreDraw", "decor height:" + decorHeight + "   width:"
                                    + decorWidth);
                        }
                        // Returning true lets the frame draw.
                        return true;
                    }
                });
        // Logs the values from before the listener has run, which are zero.
        Log.i("getSketchSize", sketchHeight + "  " + sketchWidth);
    }

    @Override
    public void onDrawChanged() {
        // INVISIBLE rather than GONE keeps the undo slot's space, so the layout does not shift.
        if (painterView.getStrokeRecordCount() > 0) {
            undoContainer.setVisibility(View.VISIBLE);
        } else {
            undoContainer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping either the button or its container undoes.
        if (id == R.id.btn_undo || id == R.id.ll_undo) {
            painterView.undo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            if (resultCode == getActivity().RESULT_OK) {
            }
        } else if (requestCode == 3) {
            if (resultCode == getActivity().RESULT_OK) {
            }
        }
    }


    private void showTextInput(View anchor, StrokeItem stroke) {
        // The y offset subtracts painterView's height from the drop-down position below the
        // anchor, so when the anchor is painterView, the popup sits at the stroke's position.
        textInputPopup.showAsDropDown(anchor, stroke.posX, stroke.posY
                - painterView.getHeight());
        textInputPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        textInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Both style fields are updated before notifying, so a listener that reads them back sees the
     * new values.
     */
    private void saveStrokeStyle(int color, float size) {
        strokeColor = color;
        strokeSize = size;
        if (eventListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("stoke_color_key", strokeColor);
            bundle.putFloat("stoke_size_key", strokeSize);
            eventListener.onPaintEvent(bundle);
        }
    }

    public boolean isPainterVisible() {
        return visible;
    }

    /**
     * Needs the view to exist, since painterContainer is set only in onCreateView;
     * setOverlayVisible checks for null instead.
     */
    public void setPainterVisible(boolean visible) {
        this.visible = visible;
        painterContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOverlayVisible(boolean visible) {
        if (painterContainer != null) {
            // The painter shows only when it is visible and no overlay is. Visible true with
            // overlay true gives INVISIBLE, and visible false hides it whatever the overlay.
            painterContainer.setVisibility(this.visible && !visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * While the editor captures the drawing into its overlay picture, the operation panel is
     * hidden, so only the strokes are captured.
     */
    public void setCapturing(boolean capturing) {
        if (operationPanel != null) {
            operationPanel.setVisibility(capturing ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Read when the preview is tapped, so it can be set before or after the view exists.
     */
    public void setStrokeListener(OnStrokeChangedListener strokeListener) {
        this.strokeListener = strokeListener;
    }

    /**
     * Read at each event, so a listener set after onCreateView misses any size report from the
     * initial radio check.
     */
    public void setEventListener(OnPaintEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * These are assigned in bindViews.
     */
    private RelativeLayout paintContainer;
    private FrameLayout topCover;
    private FrameLayout bottomCover;
    private ColorPickerView colorPicker;
    private ColorBrushView brushPreview;
}
