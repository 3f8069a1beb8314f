package com.lemon.faceu.uimodule.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.uimodule.fragment.FuFragment;

/**
 * Describes a plain prompt (content text, positive/negative buttons) that
 * startFragmentFromView / startFromRequest open; the result reaches onFragmentFinish with the
 * request code: RESULT_OK for positive, RESULT_CANCELED for negative.
 */
public class FragmentSpec {
    static final String KEY_CONTENT = "fragmentspec:content";

    private String content;
    private String positiveText;
    private String negativeText;
    private boolean cancelable = true;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Class<? extends FuFragment> getFragmentClass() {
        return ContentPromptFragment.class;
    }

    public Bundle getParams() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putString("promptfragment:positive", positiveText);
        bundle.putString("promptfragment:negative", negativeText);
        bundle.putBoolean("fragmentspec:cancelable", cancelable);
        return bundle;
    }

    public static class ContentPromptFragment extends PromptFragment {
        @Override
        protected void onNegativeClick() {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        protected void onPositiveClick() {
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        protected void onContentReady(FrameLayout content) {
            Bundle args = getArguments();
            setBackPressable(args == null || args.getBoolean("fragmentspec:cancelable", true));
            TextView text = new TextView(content.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(args != null ? args.getString(KEY_CONTENT) : null);
            content.addView(text);
        }

        @Override
        protected int getContentLayoutId() {
            return 0;
        }
    }
}
