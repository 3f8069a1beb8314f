package com.lemon.faceu.uimodule.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;

/**
 * Two-button confirm dialog: a title (hidden when none is set), a message, a positive and a
 * negative button. Texts and listeners may be set before or after show(). A button's listener gets
 * the dialog and DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE; the dialog is dismissed after
 * the listener runs. Subclasses may return another layout holding the same view ids.
 */
public class ConfirmActionDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;

    private String titleText;
    private String contentText;
    private String positiveText;
    private String negativeText;
    private int negativeVisibility = View.VISIBLE;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        titleView = findViewById(R.id.textview_confirm_dialog_title);
        contentView = findViewById(R.id.textview_confirm_dialog_content);
        positiveButton = findViewById(R.id.btn_confirm_dialog_ok);
        negativeButton = findViewById(R.id.btn_confirm_dialog_cancel);

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(ConfirmActionDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(ConfirmActionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
        }
        bindTexts();
    }

    /**
     * The layout shown; it holds the title, content and the two button ids.
     */
    public int getContentLayout() {
        return R.layout.layout_confirm_action_dialog;
    }

    public void setTitleText(String title) {
        titleText = title;
        bindTexts();
    }

    public void setContentText(String content) {
        contentText = content;
        bindTexts();
    }

    public void setPositiveText(String text) {
        positiveText = text;
        bindTexts();
    }

    public void setNegativeText(String text) {
        negativeText = text;
        bindTexts();
    }

    public void setNegativeVisibility(int visibility) {
        negativeVisibility = visibility;
        bindTexts();
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    private void bindTexts() {
        if (titleView != null) {
            titleView.setText(titleText);
            titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        }
        if (contentView != null && contentText != null) {
            contentView.setText(contentText);
        }
        if (positiveButton != null && positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeButton != null) {
            if (negativeText != null) {
                negativeButton.setText(negativeText);
            }
            negativeButton.setVisibility(negativeVisibility);
        }
    }
}
