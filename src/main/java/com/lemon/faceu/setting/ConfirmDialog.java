/*
 * A dialog with one OK button, an optional title and optional content text. onCreate inflates the
 * layout from getContentLayout(), widens the window and shows the title or content only when
 * mTitle or contentText is non-empty. Those fields and clickListener are read there, so they must
 * be set before the dialog is first shown.
 */
package com.lemon.faceu.setting;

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

public class ConfirmDialog extends Dialog {

    Button okButton;
    String okText;
    String cancelText;

    TextView titleView;
    String mTitle;

    DialogInterface.OnClickListener clickListener;
    TextView contentView;
    String contentText;

    protected ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window spans the full screen width.
        layoutParams.width = -1;
        getWindow().setAttributes(layoutParams);

        okButton = findViewById(R.id.btn_confirm_dialog_ok);

        titleView = findViewById(R.id.textview_confirm_dialog_title);
        contentView = findViewById(R.id.textview_confirm_dialog_content);
        // Content stays hidden unless contentText is non-empty below. The title is only ever
        // forced visible here, never hidden.
        contentView.setVisibility(View.GONE);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Passes which = 0 and does not dismiss the dialog, so closing is left to the
                    // listener.
                    clickListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });


        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
            contentView.setVisibility(View.VISIBLE);
        }

        okText = getContext().getString(R.string.str_ok);
        cancelText = getContext().getString(R.string.str_cancel);

        okButton.setText(okText);

    }

    /**
     * Subclasses may return another layout, but it must contain the OK button, title and content
     * ids looked up in onCreate.
     */
    public int getContentLayout() {
        return R.layout.layout_only_confirm_dialog;
    }
}
