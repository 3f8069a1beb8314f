/*
 * Shows media items full screen in a pager, lets the user pick up to a limit, and returns the
 * picks to the caller. launch() puts the options in an Intent and the item list in a static field.
 * onCreate reads both, resets each item's select flag and re-marks it from the default or saved
 * picks, then builds the pager, bars and animations. Two records of the choice are kept:
 * selectedList and the select flag on each item, which toggleCurrentSelected changes together.
 * finishWithResult merges the flagged items into selectedList and sets it as the result along with
 * a send flag.
 */
package com.ss.android.mediaselector;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.mediaselector.adapter.MediaPagerAdapter;
import com.ss.android.mediaselector.overlay.DefaultPreviewOverlay;
import com.ss.android.mediaselector.overlay.PreviewBarListener;
import com.ss.android.mediaselector.overlay.PreviewOverlay;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.android.mediaselector.util.EmptyCheckUtils;
import com.ss.android.mediaselector.util.FileUtils;
import com.ss.android.mediaselector.widget.SelectorToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图展示
 */
public class MediaPreviewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, PreviewBarListener {
    private final static String TAG = MediaPreviewActivity.class.getSimpleName();

    private static final int[] DELETE_TEXT_IDS = {R.string.imageselector_delete};

    /**
     * Hands the list from launch() to onCreate outside the Intent. Only one pending list fits here
     * at a time. onDestroy clears it once the screen finishes, so a recreated screen (after a
     * rotation) reads it again.
     */
    private static ArrayList<SelectorMediaBase> previewMediaList;

    /**
     * The items shown in the pager; onCreate replaces this with previewMediaList, or with a copy
     * of the picks when no preview list was handed over.
     */
    private ArrayList<SelectorMediaBase> mediaList = new ArrayList<SelectorMediaBase>();
    /**
     * The current picks, appended as they are made; this list is written to the saved state and to
     * the result.
     */
    private ArrayList<SelectorMediaBase> selectedList = new ArrayList<SelectorMediaBase>();

    private int startIndex = 0;
    /**
     * The page on screen, updated by onPageSelected; every per-item action indexes mediaList with
     * it.
     */
    private int currentIndex = 0;
    /**
     * The limit checked by toggleCurrentSelected; it falls back to 30 when the Intent lacks it.
     */
    private int maxSelectCount = 0;
    /**
     * launch() always passes 0; onCreate sets up the bars one way for 2, another for 0, and a
     * third way for any other value.
     */
    private int startFrom = 0;
    private boolean previewOnly = false;
    /**
     * A value of 2 switches the title to the video text; launch() never sets it, so screens
     * started there stay at 1.
     */
    private int mediaType = 1;

    private TextView countIndicator;
    private TextView commitText;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private View originLayout;
    private View originSelect;
    private View commitLayout;
    private TextView originText;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private ViewPagerFixed pager;
    private MediaPagerAdapter pagerAdapter;
    private PreviewOverlay overlay;
    private View backButton;
    private TextView titleText;	
    private ImageView selectButton;

    /**
     *
     * @param context
     * @param mediaList 所有可预览的图片列表
     * @param defaultSelected 默认勾选的图片列表
     * @param maxSelectCount 最大可选图片数
     * @param startIndex 开始预览的图片位置
     * @param previewOnly true-只能预览，false-可以预览之后选择
     * @param requestCode startActivityForResult使用的请求码，>0有效
     */
    public static void launch(Context context, ArrayList<SelectorMediaBase> mediaList,
            @Nullable ArrayList<? super SelectorMediaBase> defaultSelected, int maxSelectCount, int startIndex,
            boolean previewOnly, int requestCode) {

        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("selected_media_mode", true);
        if (!EmptyCheckUtils.isEmptyCollection(defaultSelected)) {
            // Only a non-empty list is put, so otherwise onCreate reads null and falls back to an
            // empty list.
            intent.putParcelableArrayListExtra("default_multi_choice_list", (ArrayList) defaultSelected);
        }
        intent.putExtra("max_select_count", maxSelectCount);
        // 预览列表通过静态字段传递，不放入Intent
        previewMediaList = mediaList;
        intent.putExtra("preview_media_index", startIndex);
        intent.putExtra("start_preview_from", 0);
        intent.putExtra("preview_only", previewOnly);
        // From an Activity, the screen joins that task, and a requestCode above 0 gets a result;
        // any other Context needs FLAG_ACTIVITY_NEW_TASK and cannot receive a result.
        if (context instanceof Activity) {
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaselector_activity_picture_preview);
        Intent intent = getIntent();
        if (intent != null) {
            mediaType = intent.getIntExtra("select_media_type", 1);
            selectedList = intent.getParcelableArrayListExtra("default_multi_choice_list");
            mediaList = previewMediaList;
            startIndex = intent.getIntExtra("preview_media_index", 0);
            maxSelectCount = intent.getIntExtra("max_select_count", 30);
            startFrom = intent.getIntExtra("start_preview_from", 0);
            previewOnly = intent.getBooleanExtra("preview_only", false);
        }
        // A screen recreated after a rotation takes the picks it had, not the launch's defaults.
        if (savedInstanceState != null) {
            selectedList = savedInstanceState.getParcelableArrayList("default_multi_choice_list");
        }

        if (selectedList == null) {
            selectedList = new ArrayList<SelectorMediaBase>();
        }

        // 标记被选中的图片,防止mediaList和选中列表中实例不一致或上次选中列表未及时清空
        if (selectedList.size() > 0) {
            if (mediaList != null) {
                setAllSelected(mediaList, false);
                markSelectedFrom(mediaList, selectedList);
            } else {
                // Without a preview list, the picks themselves become the pages, and all of them
                // are shown as selected.
                copyMediaList(selectedList);
                setAllSelected(mediaList, true);
            }
        } else if (mediaList != null) {
            setAllSelected(mediaList, false);
        }
        overlay = new DefaultPreviewOverlay(this);
        overlay.setBarListener(this);
        topBar = (RelativeLayout)findViewById(R.id.imageselector_top_bar);
        bottomBar = (RelativeLayout)findViewById(R.id.multi_preview_bottom);
        backButton = findViewById(R.id.multi_choice_back);
        backButton.setOnClickListener(this);
        commitText = (TextView) findViewById(R.id.multi_choice_commint);
        commitLayout = findViewById(R.id.commit_layout);
        commitLayout.setOnClickListener(this);		
        titleText =  (TextView)findViewById(R.id.multi_choice_title_text);
        originLayout = findViewById(R.id.origin_layout);
        originLayout.setOnClickListener(this);
        originSelect = findViewById(R.id.origin_select);
        originText = (TextView) findViewById(R.id.origin_text);
        countIndicator = (TextView) findViewById(R.id.count_indicator);
        if (mediaType == 2) {
            titleText.setText(R.string.imageselector_video_choice_title);
        }
        selectButton = (ImageView) findViewById(R.id.multi_preview_select);
        selectButton.setOnClickListener(this);
        pager = (ViewPagerFixed) findViewById(R.id.preview_view_pager);
        pager.setOnPageChangeListener(this);
        // startFrom 2 is passed to the adapter as its boolean flag.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), mediaList,
                (startFrom == 2));
        pagerAdapter.setListener(overlay);
        pager.setAdapter(pagerAdapter);
        // currentIndex starts at 0, so opening on page 0 fires no page change; onPageSelected is
        // called by hand to set the select button, original check and title, while other pages
        // reach it through the listener when setCurrentItem moves the pager.
        if (startIndex != currentIndex) {
            pager.setCurrentItem(startIndex);
        } else {
            onPageSelected(startIndex);
        }
        // Value 2 labels the commit button with the done text, 0 shows the count indicator, and
        // any other value hides both the commit text and the bottom bar.
        if (startFrom == 2) {
            commitText.setText(getResources().getString(R.string.imageselector_done));
        } else if (startFrom == 0) {
            updateCountIndicator();
        } else {
            commitText.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        setupAnimations();
        // This runs after the startFrom setup, so preview-only mode hides the bottom bar and
        // select button whatever branch ran above.
        if (previewOnly) {
            bottomBar.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }

        updateTitle(startIndex);	
    }

    /**
     * Builds the show and hide sets once. Each moves the top bar by the title bar height and the
     * bottom bar by the foot bar height over 300 ms, in opposite directions.
     */
    private void setupAnimations() {
        int offset = getResources().getDimensionPixelSize(R.dimen.imageselector_title_bar_height);
        int bottomOffset = getResources().getDimensionPixelSize(R.dimen.imageselector_foot_bar_height);
        ObjectAnimator animTopIn = ObjectAnimator.ofFloat(topBar, "TranslationY", new float[] {-offset, 0.0F});
        ObjectAnimator animBottomIn = ObjectAnimator.ofFloat(bottomBar, "TranslationY", new float[] {bottomOffset, 0.0F});
        ObjectAnimator animTopOut = ObjectAnimator.ofFloat(topBar, "TranslationY", new float[] {0.0F, -offset});
        ObjectAnimator animBottomOut = ObjectAnimator.ofFloat(bottomBar, "TranslationY", new float[] {0.0F, bottomOffset});
        showAnimator = new AnimatorSet();
        showAnimator.setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.play(animTopIn).with(animBottomIn);
        hideAnimator = new AnimatorSet();
        hideAnimator.setDuration(300L).setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.play(animTopOut).with(animBottomOut);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The new list holds the same item instances as the picks, so later flag changes show through
     * both lists.
     */
    private void copyMediaList(ArrayList<SelectorMediaBase> selectedList2) {
        mediaList = null;
        mediaList = new ArrayList<SelectorMediaBase>();
        for (SelectorMediaBase item : selectedList2) {
            mediaList.add(item);
        }
    }

    /**
     * 把选中列表的标记传递到mmediaList，兼容不同实例，结果在mmediaList中
     */
    private void markSelectedFrom(ArrayList<SelectorMediaBase> mmediaList, ArrayList<SelectorMediaBase> defaultSelected) {
        for (SelectorMediaBase image : defaultSelected) {
            markSelected(mmediaList, image);
        }
    }

    /**
     * 在指定列表中标记指定项
     *
     * @param mmediaList
     * @param picture
     */
    private void markSelected(ArrayList<SelectorMediaBase> mmediaList, SelectorMediaBase picture) {
        for (SelectorMediaBase image : mmediaList) {
            // Matching by equals or by an equal path lets a pick held as another instance of the
            // same file still mark the shown item; picture.path must not be null here.
            if (picture.equals(image) || picture.path.equals(image.path)) {
                image.select = true;
            }
        }
    }

    private void setAllSelected(ArrayList<SelectorMediaBase> list, boolean value) {
        for (SelectorMediaBase item : list) {
            // Null entries are skipped.
            if (item != null) {
                item.select = value;
            }
        }
    }

    /**
     * 更新被选中图片列表
     *
     * @param image
     * @return TRUE -- 已被选中
     *         FALSE -- 被移出选中列表
     */
    private boolean toggleSelection(SelectorMediaBase image) {
        for (SelectorMediaBase img : selectedList) {
            // Returning right after remove ends the loop, so removing inside the for-each does not
            // throw ConcurrentModificationException.
            if (image.equals(img) || image.path.equals(img.path)) {
                selectedList.remove(img);
                return false;
            }
        }
        selectedList.add(image);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the launch defaults, which onCreate reads back in place of
        // the Intent's list.
        outState.putParcelableArrayList("default_multi_choice_list", selectedList);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            previewMediaList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finishWithResult(false);
        } else if (v == selectButton) {
            toggleCurrentSelected();
        } else if (v == commitLayout) {
            finishWithResult(true);
        } else if (v == originLayout) {
            // Checking the original option on an item that is not yet picked first tries to pick
            // it.
            if (!selectButton.isSelected()) {
                toggleCurrentSelected();
            }
            setOriginChecked(!originSelect.isSelected());
        }
    }

    private void setOriginChecked(boolean checked) {
        // The original flag is stored on the current item, and onPageSelected reads it back each
        // time that page is shown.
        if (checked) {
            originSelect.setSelected(checked);
            mediaList.get(currentIndex).original = true;
            File file = new File(mediaList.get(currentIndex).path);
            // File.length() gives 0 for a missing file, so the label then shows a zero size.
            long length = file.length();
            String message = getString(R.string.imageselector_origin) + "(" + FileUtils.formatFileSize(length) + ")";
            originText.setText(message);
        } else {
            originSelect.setSelected(checked);
            mediaList.get(currentIndex).original = false;
            originText.setText(R.string.imageselector_origin);
        }
    }

    private void toggleCurrentSelected() {
        // Below the limit any toggle is allowed; at the limit only a deselect passes. With
        // maxSelectCount 3 and three picks, picking a fourth shows the limit toast.
        if (selectedList.size() < maxSelectCount || (selectedList.size() == maxSelectCount && selectButton.isSelected())) {
            toggleSelection(mediaList.get(currentIndex));
            // The item flag is flipped on its own rather than from toggleSelection's return, so
            // the flag and the list agree only as long as they agreed before.
            mediaList.get(currentIndex).select = !mediaList.get(currentIndex).select;
            selectButton.setSelected(mediaList.get(currentIndex).select);
            updateCountIndicator();
            // Deselecting also clears the original option for that item.
            if (!mediaList.get(currentIndex).select) {
                originSelect.setSelected(false);
                mediaList.get(currentIndex).original = false;
            }
        } else {
            SelectorToast.makeText(this, R.string.imageselector_msg_amount_limit, 0).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first brings hidden bars back; only a press with the bars shown leaves,
                // returning the picks unsent.
                if (overlay != null && overlay.isBarsHidden()) {
                    overlay.setBarsHidden(false);
                } else {
                    finishWithResult(false);
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void updateCountIndicator() {
        // With no picks, the count hides and the commit label shows the continue text; when there
        // are picks, the label is left as it was.
        if (selectedList != null && selectedList.size() > 0) {
            countIndicator.setVisibility(View.VISIBLE);
            countIndicator.setText(String.valueOf(selectedList.size()));
        } else {
            countIndicator.setVisibility(View.GONE);
            commitText.setText(getResources().getString(R.string.imageselector_continue));
        }
    }

    private void updateTitle(int position) {
        titleText.setText(pagerAdapter.getPageTitle(position));
    }

    private void finishWithResult(boolean send) {
        // Items flagged in the list but missing from selectedList are added; addToSelected skips
        // duplicates by equals or path.
        for (SelectorMediaBase image : mediaList) {
            if (image.select) {
                addToSelected(image);
            }
        }
        // Committing with nothing chosen adds the current item, so the sent list has at least one
        // item. Leaving with nothing chosen returns an empty list.
        if (send && selectedList.size() == 0) {
            toggleSelection(mediaList.get(currentIndex));
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("preview_select_result", selectedList);
        intent.putExtra("preview_select_send", send);
        // RESULT_OK is set for both back and commit; the caller tells them apart by
        // preview_select_send.
        setResult(RESULT_OK, intent);
        closePreview();
    }

    private void addToSelected(SelectorMediaBase image) {
        for (SelectorMediaBase pic : selectedList) {
            // Uses the same equals-or-path match as toggleSelection, so the same file is never
            // added twice.
            if (pic.equals(image) || pic.path.equals(image.path)) {
                return;
            }
        }
        selectedList.add(image);
    }

    private void closePreview() {
        onFinishing();
        finish();
    }

    private void onFinishing() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The select button, original check and title are shared by all pages, so each page change
        // reloads them from the item at that position.
        currentIndex = position;
        selectButton.setSelected(mediaList.get(currentIndex).select);
        setOriginChecked(mediaList.get(currentIndex).original);
        updateTitle(position);	
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBarsToggled(boolean isGone) {
        // The overlay calls this through the PreviewBarListener set in onCreate; true slides both
        // bars out, false slides them back in.
        if (isGone) {
            hideAnimator.start();
        } else {
            showAnimator.start();
        }
    }
}
