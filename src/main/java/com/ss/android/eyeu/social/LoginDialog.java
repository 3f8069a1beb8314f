/*
 * Shows the social login choices and forwards a tap on Facebook, Twitter or Google to the
 * LoginListener that has been set. The close icon only dismisses the dialog. ButterKnife connects
 * the clicks to onViewClicked after onCreate inflates the layout.
 */
package com.ss.android.eyeu.social;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;

public class LoginDialog extends Dialog {

    public interface LoginListener {
        void onFacebookClick();

        void onTwitterClick();

        void onGoogleClick();
    }

    LoginListener listener = null;

    @OnClick({R.id.iv_close, R.id.rl_facebook, R.id.rl_twitter, R.id.rl_google})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_facebook:
                if (listener != null) {
                    listener.onFacebookClick();
                }
                break;
            case R.id.rl_twitter:
                if (listener != null) {
                    listener.onTwitterClick();
                }
                break;
            case R.id.rl_google:
                if (listener != null) {
                    listener.onGoogleClick();
                }
                break;
        }
    }

    public LoginDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // Must follow setContentView, because binding needs the inflated views before it can
        // attach the click handler.
        ButterKnife.bind(this);
    }

    /**
     * Can be called before show, because the listener is read only when a view is clicked.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

}
