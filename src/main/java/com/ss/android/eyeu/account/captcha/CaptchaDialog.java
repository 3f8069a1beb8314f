package com.ss.android.eyeu.account.captcha;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.eyeu.R;

/**
 * The captcha the account host asks for: its picture (base64 in the answer), a field for what it
 * shows, a refresh button that asks for a new one and OK that hands the typed text on.
 */
public class CaptchaDialog extends DialogFragment {

    public interface OnCaptchaActionListener {
        void onSolved(String captchaText, int from);

        void onRefresh();
    }

    private String captcha;
    private int from;
    private OnCaptchaActionListener listener;
    private ImageView imageView;
    private EditText input;

    public static CaptchaDialog newInstance(String captcha, int from, OnCaptchaActionListener listener) {
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.captcha = captcha;
        dialog.from = from;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made anew by the system after its screen was recreated: the captcha and the screen's
        // listener are gone, so OK and refresh could not work. It closes, and the screen's next
        // request shows a new one.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(getActivity());
        imageView.setId(R.id.captcha_image);
        input = new EditText(getActivity());
        input.setId(R.id.captcha_input);
        layout.addView(imageView);
        layout.addView(input);
        showCaptcha();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.captcha_title)
                .setView(layout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSolved(input.getText().toString(), from);
                        }
                    }
                })
                .setNeutralButton(R.string.captcha_refresh, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh button keeps the dialog open while a new captcha is fetched.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                });
    }

    /** Shows a new captcha; the typed text is cleared. */
    public void updateCaptcha(String captcha, String captchaToken) {
        this.captcha = captcha;
        if (input != null) {
            input.setText("");
        }
        showCaptcha();
    }

    public String getCaptcha() {
        return captcha;
    }

    private void showCaptcha() {
        if (imageView == null || TextUtils.isEmpty(captcha)) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(captcha, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            imageView.setImageDrawable(null);
        }
    }
}
