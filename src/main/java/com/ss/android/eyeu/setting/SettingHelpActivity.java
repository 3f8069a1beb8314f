/*
 * Collects a feedback text, an optional email and up to three picked images, then uploads the
 * images and posts the feedback. Typing in the feedback box enables the submit button. The add
 * button opens a media selector, and the first path it returns becomes a thumbnail that keeps the
 * file path as its tag. On submit, each tagged thumbnail is uploaded and a shared counter tracks
 * the pending children; when it reaches zero, `sendFeedback` posts the text, email and collected
 * URLs, then hides the progress indicator on a response or message. `ButterKnife.bind` must run
 * before `initData` and `initListeners`, because both use the bound views.
 */
package com.ss.android.eyeu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.mediaselector.MultiMediaSelectorActivity;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingHelpActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.back_btn)
    ImageView backBtn;
    @Bind(R.id.setting_help_email)
    EditText emailEdt;
    @Bind(R.id.setting_help_feedback)
    EditText feedBackEdt;
    @Bind(R.id.setting_help_add)
    View addView;
    @Bind(R.id.setting_help_group)
    LinearLayout addGroupView;
    @Bind(R.id.setting_help_submit)
    TextView submitView;

    /**
     * Created in `initData`; while it is null, `sendFeedback` sends nothing.
     */
    private SettingApi settingApi;
    /**
     * Latest text seen by the feedback watcher and the body sent to the API; it stays null until
     * the first edit.
     */
    private String feedbackText = null;
    /**
     * Passed to the media selector and matched in `onResultOk` to recognise its result.
     */
    private int imageRequestCode = 1000;
    /**
     * Thumbnail width and height in pixels, converted from 60dp in `initData`.
     */
    private int iconSize;
    /**
     * Left margin in pixels, converted from 10dp, placed before every thumbnail except the first.
     */
    private int itemMargin;


    /**
     * Upper limit on thumbnails in `addGroupView`; reaching it hides `addView`.
     */
    private int maxImageCount = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        ButterKnife.bind(this);
        initData();
        initListeners();
    }


    private void initData() {
        // Disables submit while the feedback box is still empty; the text colour changes with it,
        // because `setSubmitEnabled` acts only when the state differs.
        setSubmitEnabled(false);
        this.iconSize = (int) UIUtils.dip2Px(this, 60.0F);
        this.itemMargin = (int) UIUtils.dip2Px(this, 10.0F);
        settingApi = ApiFactory.create(SettingApi.class);
    }

    /**
     * Updates enabled state and text colour together, and only when the requested state differs
     * from the current one, so per-keystroke calls usually change nothing.
     */
    private void setSubmitEnabled(boolean enable) {
        if (submitView.isEnabled() != enable) {
            submitView.setEnabled(enable);
            submitView.setTextColor(getResources().getColor(enable ? R.color.zi15 : R.color.zi7));
        }
    }


    private void initListeners() {
        backBtn.setOnClickListener(this);
        submitView.setOnClickListener(this);
        addView.setOnClickListener(this);
        feedBackEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-null sequence replaces `feedbackText`; the button then follows
                // whether that text is empty, so deleting the last character disables submit
                // again.
                if (s != null) {
                    feedbackText = s.toString();
                }
                setSubmitEnabled(!TextUtils.isEmpty(feedbackText));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.back_btn:
                    onBackPressed();
                    break;
                case R.id.setting_help_submit:
                    submit();
                    break;
                case R.id.setting_help_add:
                    // The selection comes back through `onResultOk` with this request code.
                    MultiMediaSelectorActivity.start(this, imageRequestCode);
                    break;
            }
        }
    }


    /**
     * Shows progress, then sends at once if there are no thumbnails; otherwise it starts one
     * upload per tagged child. The counter starts at the child count, and each child lowers it
     * exactly once: on success, on error, or immediately if it has no String tag. Example: three
     * thumbnails with one failed upload go 3→2→1→0, and `sendFeedback` runs once with two URLs.
     */
    private void submit() {
        showProgress();
        final List<String> images = new ArrayList<>();
        if (addGroupView != null && addGroupView.getChildCount() > 0) {
            final int childCount = addGroupView.getChildCount();
            final AtomicInteger remaining = new AtomicInteger(childCount);
            for (int i = 0; i < childCount; i++) {
                View child = addGroupView.getChildAt(i);
                if (child != null && child.getTag() instanceof String) {
                    // the feedback is sent once every image's upload has finished
                    String url = (String) child.getTag();
                    UploadHelper.uploadImage(new File(url), 0, new UploadCallback.ImageCallbackAdapter() {
                        @Override
                        public void onSuccess(ImageMessage imageMessage) {
                            // URLs are added in the order uploads finish, which need not match
                            // thumbnail order.
                            images.add(imageMessage.url);
                            if (remaining.decrementAndGet() == 0) {
                                sendFeedback(images);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, String err) {
                            if (!TextUtils.isEmpty(err)) {
                                ToastUtils.showToast(SettingHelpActivity.this, err);
                            }
                            // A failed upload still counts as finished, so the feedback is sent
                            // with whatever URLs were collected.
                            if (remaining.decrementAndGet() == 0) {
                                sendFeedback(images);
                            }
                        }
                    }).execute2();
                } else if (remaining.decrementAndGet() == 0) {
                    sendFeedback(images);
                }
            }
        } else {
            sendFeedback(images);
        }
    }

    /**
     * Sends the current `feedbackText` and email text with the given URLs; the progress shown by
     * `submit` is dismissed in both `onSuccess` and `onMessage`.
     */
    private void sendFeedback(List<String> images) {
        if (settingApi != null) {
            settingApi.feedBack(feedbackText, emailEdt.getText().toString(), images)
                    .enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    dismissProgress();
                }

                @Override
                public void onMessage(ResponseMessage rspMsg) {
                    super.onMessage(rspMsg);
                    dismissProgress();
                }
            });
        }

    }

    @Override
    protected void onResultOk(int requestCode, Intent data) {
        super.onResultOk(requestCode, data);
        // Only results for the selector request with non-null data are handled, and only the first
        // returned path is added.
        if (imageRequestCode == requestCode && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("image_select_result");
            if (paths != null && !paths.isEmpty()) {
                addImage(paths.get(0));
            }
        }
    }

    /**
     * Ignored once `maxImageCount` thumbnails exist. The path is stored as the tag that `submit`
     * reads to find the file to upload, and Fresco loads it as a file URI. Example: adding the
     * third thumbnail makes the count 3, which is at least 3, so `addView` is hidden.
     */
    private void addImage(String path) {
        if (addGroupView != null && addGroupView.getChildCount() < maxImageCount) {
            SimpleDraweeView view = new SimpleDraweeView(this);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            if (addGroupView.getChildCount() > 0) {
                layoutParams.leftMargin = itemMargin;
            }
            view.setLayoutParams(layoutParams);
            addGroupView.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(view);
                }
            });
            view.setTag(path);
            FrescoHelper.loadImage(view, "file://" + path);

            if (addGroupView.getChildCount() >= maxImageCount) {
                addView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any removal drops the count below the limit, so `addView` is shown again without a check.
     */
    private void removeImage(View view) {
        if (addGroupView != null) {
            addGroupView.removeView(view);
            addView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-item list: choosing index 0 removes the tapped thumbnail, while the other item or
     * cancelling leaves it in place.
     */
    private void showDeleteDialog(final View view) {

        String delete = "删除";
        String cancel = "取消";

        String[] items = {delete, cancel};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    removeImage(view);
                }
            }
        });
        builder.show();
    }
}
