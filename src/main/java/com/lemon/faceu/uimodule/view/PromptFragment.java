/*
 * Builds a popup dialog as a transparent fragment. onCreateView inflates a fixed frame with a
 * title, a subtitle, a content area and a negative/positive button bar, fills them from the
 * fragment arguments, and then lets the subclass inflate and fill its own content. Subclasses
 * supply the content layout id and react to the two button clicks through abstract callbacks. The
 * protected setters rewrite the frame and rely on the views bound in onCreateView. The root
 * swallows touches, so the screen underneath cannot be tapped while the prompt shows.
 */
package com.lemon.faceu.uimodule.view;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.fragment.FuFragment;

public abstract class PromptFragment extends FuFragment {

    protected LinearLayout contentLayout;

    RelativeLayout fragmentContainer;
    RelativeLayout titleContainer;
    TextView titleView;
    TextView subtitleView;
    ProgressBar progressBar;
    FrameLayout contentFrame;
    RelativeLayout okContainer;
    Button negativeButton;
    Button positiveButton;
    LinearLayout buttonBar;
    View divider;
    View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNegativeClick();
        }
    };

    /**
     * Bolds, labels and colors the cancel button. The color argument only picks the selector: a
     * value equal to app_color gets text_color_selector and any other value gets the hint
     * selector. The raw color is used only if loading that selector throws. Null or empty text
     * hides both the button and the divider beside it.
     */
    protected void setNegativeButton(String text, Boolean fakeBoldText, @ColorInt int color){
        if(negativeButton != null) {
            negativeButton.getPaint().setFakeBoldText(fakeBoldText);
            negativeButton.setText(text);
            if (color == getResources().getColor(R.color.app_color)) {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                } catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            } else {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.hint_text_color_selector));
                } catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            }

            negativeButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            divider.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Null or empty text hides the whole OK container, not only the button, and every call resets
     * the progress bar to invisible.
     */
    protected void setPositiveButton(String text){
        if (positiveButton != null) {
            positiveButton.setText(text);
            okContainer.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPositiveClick();
        }
    };

    /**
     * An empty title hides the whole title container, subtitle included, even when a subtitle is
     * given; an empty subtitle hides only the subtitle line.
     */
    protected void setTitle(String title, String subTitle){
        if(titleContainer != null) {
            titleView.setText(title);
            subtitleView.setText(subTitle);
            subtitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            titleContainer.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Unlike the button and title setters this has no null guard, so it must run after
     * onCreateView has bound buttonBar.
     */
    protected void setButtonBarVisible(boolean isVisible) {
        buttonBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs the root container bound in onCreateView; true applies the translucent dim color and
     * false a transparent background.
     */
    public void setBackgroundDim(boolean needDim) {
        if (needDim) {
            fragmentContainer.setBackgroundColor(getResources().getColor(R.color.prompt_translucent_background));
        } else {
            fragmentContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    abstract protected void onNegativeClick();

    abstract protected void onPositiveClick();

    /**
     * Called once per onCreateView with the content frame, after the layout from
     * getContentLayoutId has been inflated into it, or with the frame left empty when that id is
     * not positive.
     */
    protected abstract void onContentReady(FrameLayout content);

    @Override
    protected boolean isTransparent() {
        return true;
    }

    protected abstract int getContentLayoutId();

    /**
     * Consumes every touch on the root container, so events do not fall through to views behind
     * the transparent prompt.
     */
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_prompt_fragment, container, false);
        titleContainer = view.findViewById(R.id.rl_prompt_dialog_title_ctn);
        fragmentContainer = view.findViewById(R.id.rl_prompt_fragment_ctn);
        titleView = view.findViewById(R.id.tv_prompt_dialog_title);
        subtitleView = view.findViewById(R.id.tv_prompt_dialog_subtitle);
        contentFrame = view.findViewById(R.id.fl_prompt_content);
        negativeButton = view.findViewById(R.id.btn_negative);
        positiveButton = view.findViewById(R.id.btn_positive);
        divider = view.findViewById(R.id.v_prompt_divider);
        okContainer = view.findViewById(R.id.rl_prompt_ok_container);
        contentLayout = view.findViewById(R.id.ll_prompt_fragment_content);
        progressBar = view.findViewById(R.id.pb_progressing);
        buttonBar = view.findViewById(R.id.ll_negative_and_positive);
        // Listeners are attached only after all views are found, and the argument setters below
        // also need these fields bound.
        fragmentContainer.setOnTouchListener(blockTouchListener);
        negativeButton.setOnClickListener(negativeClickListener);
        positiveButton.setOnClickListener(positiveClickListener);
        // The popup animation defaults to on, both when no arguments are passed and when the
        // needanim key is absent.
        boolean needAnim = true;
        Bundle data = getArguments();
        if (data != null) {
            setTitle(data.getString("prompfragment:title"), data.getString("prompfragment:sub_title"));
            // A missing bold flag reads as false and a missing color as 0, which then takes the
            // hint selector unless app_color is also 0.
            setNegativeButton(data.getString("promptfragment:negative"), data.getBoolean("promptfragment:cancel_bold"),
                    data.getInt("promtfragment:cancel_color"));
            setPositiveButton(data.getString("promptfragment:positive"));
            needAnim = data.getBoolean("promptfragment:needanim", true);
            // The button bar stays visible unless the arguments set needshowbottom to false.
            setButtonBarVisible(data.getBoolean("promptfragment:needshowbottom", true));
        }

        if(getContentLayoutId() > 0) {
            // The layout is attached straight into the content frame, so the subclass finds its
            // views inside the frame passed to onContentReady.
            inflater.inflate(getContentLayoutId(), contentFrame, true);
        }
        onContentReady(contentFrame);

        if(needAnim) {
            view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_dialog_popup_in));
        }
        return view;
    }
}
