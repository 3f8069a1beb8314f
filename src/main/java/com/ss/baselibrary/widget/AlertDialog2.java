/*
 * Shows a bottom-anchored confirm dialog. Its title, message, buttons, listeners and cancelability
 * are gathered first in the nested Builder and read only when the framework runs onCreate. The
 * Builder offers most setters in two forms: a chaining one that returns Builder, and an
 * IAlertDialogBuilder one that delegates to it, so code using the interface can drive the dialog.
 * Every button tap goes through one shared click listener, which dismisses the dialog before
 * calling the matching builder listener.
 */
package com.ss.baselibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.common.download.IAlertDialog;
import com.ss.android.common.download.IAlertDialogBuilder;
import com.ss.baselibrary.R;

/**
 * 警告对话框
 */
public class AlertDialog2 extends Dialog implements IAlertDialog {
    /**
     * Holds every setting of the dialog; it is read in onCreate and again on each button click to
     * find the listeners.
     */
    private Builder builder;
    private boolean showCancelButton = false;

    /**
     * The builder's context is passed to Dialog, so the dialog belongs to whatever context the
     * Builder was given.
     */
    public AlertDialog2(@NonNull Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added, which is why it
        // comes before super.onCreate and setContentView; requesting it later makes the framework
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        // The window's y offset is set to the full display height and its height to match the
        // parent, then applied through onWindowAttributesChanged along with the custom animation
        // style and transparent background.
        attributes.y = window.getWindowManager().getDefaultDisplay()
                .getHeight();
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(attributes);
        window.setWindowAnimations(R.style.dialog_animstyle);
        window.setBackgroundDrawableResource(R.color.transparent);
        final View container = findViewById(R.id.container);
        View innerContainer = findViewById(R.id.inner_container);
        TextView cancel = (TextView) findViewById(R.id.btn_cancel);
        TextView ok = (TextView) findViewById(R.id.btn_ok);
        TextView title = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.alert_message);

        // One listener serves every clickable view by id; inner_container matches no branch, so
        // taps on it are absorbed instead of reaching the outer container and dismissing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    onPositiveClicked(v);
                } else if (v.getId() == R.id.btn_cancel) {
                    onNegativeClicked(v);
                } else if (v.getId() == R.id.container) {
                    dismiss();
                }
            }
        };

        innerContainer.setOnClickListener(clickListener);
        // Taps outside the panel dismiss only when cancelable; otherwise the container gets no
        // listener.
        if (builder.cancelable) {
            container.setOnClickListener(clickListener);
        }
        container.setBackgroundColor(0);
        cancel.setOnClickListener(clickListener);
        ok.setOnClickListener(clickListener);


        // The Dialog's own title is set even when null, but the visible title view keeps its
        // layout text unless a title was given.
        setTitle(builder.title);
        if (builder.title != null) {
            title.setText(builder.title);
        }
        if (showCancelButton)
            cancel.setVisibility(View.VISIBLE);

        // An empty or null message hides the message view entirely rather than leaving a blank
        // line.
        if (!TextUtils.isEmpty(builder.message)) {
            message.setText(builder.message);
        } else {
            message.setVisibility(View.GONE);
        }

        // Without positive text the OK button keeps the text from the layout.
        if (!TextUtils.isEmpty(builder.positiveText)) {
            ok.setText(builder.positiveText);
        }
        // The cancel button shows only with non-empty negative text; setNegativeButtonRes stores
        // an empty string for a non-positive id, so setNegativeButton(0, l) hides the button and l
        // is never reached through it.
        if (!TextUtils.isEmpty(builder.negativeText)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(builder.negativeText);
        } else {
            cancel.setVisibility(View.GONE);
        }

        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }

        // The same flag controls cancelling with the back button and cancelling by touching
        // outside.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    /**
     * Dismisses first, then passes which as 0 to the positive listener, not
     * DialogInterface.BUTTON_POSITIVE.
     */
    private void onPositiveClicked(View view) {
        dismiss();
        if (builder.positiveListener != null) {
            builder.positiveListener.onClick(this, 0);
        }
    }

    /**
     * Same order as the positive path; the negative listener receives which as 1.
     */
    private void onNegativeClicked(View view) {
        dismiss();
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(this, 1);
        }
    }

    @Override
    public void dissmiss() {
        dismiss();
    }

    /**
     * Resource-id setters resolve their strings at once through context.getString, so only the
     * resolved text is kept.
     */
    public static class Builder implements IAlertDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private String negativeText;
        /**
         * Defaults to true, so the dialog can be cancelled by back press and by outside taps
         * unless setCancelable2(false) is called.
         */
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleRes(@StringRes int stringRes) {
            title = context.getString(stringRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Interface form of setTitleRes; returns the same builder, typed as IAlertDialogBuilder.
         */
        @Override
        public IAlertDialogBuilder setTitle(@StringRes final int titleId) {
            return setTitleRes(titleId);
        }


        public Builder setMessage(@StringRes int stringRes) {
            message = context.getString(stringRes);
            return this;
        }

        public Builder setMessageText(String message) {
            this.message = message;
            return this;
        }

        @Override
        public IAlertDialogBuilder setMessage(final String message) {
            return setMessageText(message);
        }

        public Builder setPositiveButtonRes(@StringRes int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getString(textId);
            positiveListener = listener;
            return this;
        }

        @Override
        public IAlertDialogBuilder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
            return setPositiveButtonRes(textId, listener);
        }

        /**
         * Only textId > 0 is resolved; 0 or a negative id gives an empty negativeText, which hides
         * the cancel button in onCreate even though the listener is still stored.
         */
        public Builder setNegativeButtonRes(@StringRes int textId, DialogInterface.OnClickListener listener) {
            if (textId > 0)
                negativeText = context.getString(textId);
            else
                negativeText = "";
            negativeListener = listener;
            return this;
        }

        @Override
        public IAlertDialogBuilder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener) {
            return setNegativeButtonRes(textId, listener);
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        @Override
        public IAlertDialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener listener) {
            return setCancelListener(listener);
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Creates the dialog without showing it; onCreate runs on the first show().
         */
        public AlertDialog2 build() {
            return new AlertDialog2(this);
        }

        public AlertDialog2 createAndShow() {
            AlertDialog2 alertDialog2 = new AlertDialog2(this);
            alertDialog2.show();
            return alertDialog2;
        }

        /**
         * Interface entry point that makes and shows a new dialog on every call, so calling it
         * twice shows two dialogs.
         */
        @Override
        public IAlertDialog show() {
            return createAndShow();
        }
    }
}
