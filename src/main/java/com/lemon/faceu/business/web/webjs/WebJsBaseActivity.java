/*
 * Base activity for in-app web pages, with a title bar, a share button, a reload view and a share
 * panel over a fade overlay. onContentReady finds the views, sets up the share button and wires
 * the clicks. onCreate registers with the JS dispatcher and EventBus, and onDestroy cancels tasks
 * and undoes those registrations. Subclasses supply the back, reload and fade-click behaviour. The
 * share button stays hidden until a ShareOptionEvent asks for it, and animatePanel slides a panel
 * in or out by changing its bottom margin.
 */
package com.lemon.faceu.business.web.webjs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.business.web.webjs.task.ShareManager;
import com.lemon.faceu.common.events.ShareOptionEvent;
import com.lemon.faceu.common.events.ShootParamsEvent;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.share.view.ChooseShareLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web页面
 */
public abstract class WebJsBaseActivity extends BaseFuActivity implements View.OnClickListener {

    protected ProgressBar progressBar = null;
    protected TextView titleView;
    protected String webUrl;

    private EffectsButton backButton;
    private EffectsButton closeButton;
    private TextView shareView;
    private TextView reloadingView;
    private ChooseShareLayout shareLayout;
    private View fadeView;
    /**
     * True while animatePanel runs. It returns to false when the animation ends, unless the
     * activity is finishing.
     */
    protected boolean animating = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_web_js_layout;
    }

    @Override
    protected void onContentReady(FrameLayout frameLayout, Bundle savedInstanceState) {
        // initViews must run first, because the other two steps use the views it finds.
        initViews();
        initShareButton();
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jsListener is a field initialiser, so it already exists before onCreate registers it.
        WebJsDispatcher.Companion.getInstance().setCallback(jsListener);
        EventBus.getInstance().subscribe("ShareResultEvent", shareResultListener);
        EventBus.getInstance().subscribe("ShareOptionEvent", shareOptionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running task and all queued tasks, then releases sharing and detaches the
        // dispatcher. Unsubscribing uses the same listener instances that onCreate subscribed.
        WebJsDispatcher.Companion.getInstance().cancelCurrentTask();
        WebJsDispatcher.Companion.getInstance().cancelAllTasks();
        ShareManager.getInstance().release();
        WebJsDispatcher.Companion.getInstance().detach();
        EventBus.getInstance().unsubscribe("ShareResultEvent", shareResultListener);
        EventBus.getInstance().unsubscribe("ShareOptionEvent", shareOptionListener);
    }

    @Override
    public void onClick(View v) {
        int hitButtonId = v.getId();
        if (hitButtonId == R.id.tv_web_share) {
            WebJsDispatcher.Companion.getInstance().openShareMenu(this);
            ShareManager.getInstance().reportClickShareOption(webUrl);
        } else if (hitButtonId == R.id.tv_reloading) {
            onReloadClicked();
        }
    }

    protected JsBridgeSender jsListener = new JsBridgeSender();

    private EventListener shareResultListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Assumes events on "ShareResultEvent" are ShootParamsEvent; only a shootType of 1 is
            // reported, together with its path.
            ShootParamsEvent shootEvent = (ShootParamsEvent) event;
            if (shootEvent.shootType == 1) {
                ShareManager.getInstance().reportFinishShareSocial(shootEvent.shootPath);
            }
        }
    };

    private EventListener shareOptionListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // handleShareOptions changes view visibility, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareOptionEvent shareEvent = (ShareOptionEvent)event;
                    if (!TextUtils.isEmpty(shareEvent.getParams())) {
                        handleShareOptions(shareEvent.getParams());
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel and its overlay, and only otherwise runs the
        // subclass's back handling.
        if (isShareLayoutShowing()) {
            shareLayout.setVisibility(View.GONE);
            fadeView.setVisibility(View.GONE);
        } else {
            onBackClicked();
        }
    }

    protected void setReloadingVisible(boolean show) {
        reloadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void initViews() {
        backButton = ((EffectsButton) findViewById(R.id.iv_web_back));
        closeButton = ((EffectsButton) findViewById(R.id.iv_web_close));
        titleView = ((TextView) findViewById(R.id.tv_web_title));
        shareView = ((TextView) findViewById(R.id.tv_web_share));
        closeButton.setVisibility(View.GONE);
        fadeView = findViewById(R.id.bg_fade_view);
        progressBar = ((ProgressBar) findViewById(R.id.pb_head_title));
        reloadingView = ((TextView) findViewById(R.id.tv_reloading));
        shareLayout = (ChooseShareLayout) findViewById(R.id.share_items_container);
    }

    protected void initShareButton() {
        shareView.setVisibility(View.GONE);
        shareView.setTextColor(Color.BLACK);
        shareView.setText(getString(R.string.str_share));
        shareView.setOnClickListener(this);
    }

    protected void bindListeners() {
        reloadingView.setOnClickListener(this);
        backButton.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                onBackClicked();
            }
        });

        closeButton.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                WebJsBaseActivity.this.finish();
            }
        });

        fadeView.setOnClickListener(createFadeClickListener());
    }

    private void setShareVisible(boolean show) {
        shareView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract void onBackClicked();

    protected abstract void onReloadClicked();

    protected abstract View.OnClickListener createFadeClickListener();

    /**
     * For example, {"isShow":true} shows the share button. A missing key makes optBoolean return
     * false, which hides it. Malformed JSON is logged and leaves visibility unchanged.
     */
    public void handleShareOptions(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            boolean isShow = jsonObject.optBoolean("isShow");
            setShareVisible(isShow);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    protected boolean isShareLayoutShowing() {
        // Null-checked because the panel exists only after onContentReady.
        return shareLayout != null && shareLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening the panel cancels a current task of type 2, except when the panel is opened from a
     * fade click.
     */
    public void showShareLayout(boolean fadeClick) {
        shareLayout.show();
        Integer taskType = WebJsDispatcher.Companion.getInstance().getCurrentTaskType();
        if (!fadeClick && taskType != null && taskType.intValue() == 2) {
            WebJsDispatcher.Companion.getInstance().cancelCurrentTask();
        }
    }

    /**
     * With reverse true the panel slides in: its bottom margin runs from -panelHeight to 0.
     * Otherwise it slides out from 0 to -panelHeight and is then hidden. For example, with
     * panelHeight 300 an animated value of 150 gives a margin of -150 either way. The panel needs
     * RelativeLayout params.
     */
    protected void animatePanel(final boolean reverse, final int panelHeight, final View panelView) {

        ValueAnimator animator = ValueAnimator.ofFloat(0, panelHeight);
        animator.setTarget(panelView);
        animating = true;
        if (reverse) {
            panelView.setVisibility(View.VISIBLE);
            fadeView.setVisibility(View.VISIBLE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (reverse) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    layoutParams.bottomMargin = (int) ((float) animation.getAnimatedValue() - panelHeight);
                    panelView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    layoutParams.bottomMargin = -((int) ((float) animation.getAnimatedValue()));
                    panelView.setLayoutParams(layoutParams);
                }

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips end handling while finishing, so views are not touched and animating stays
                // true.
                if (isFinishing()) {
                    return;
                }
                animating = false;
                if (reverse) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    panelView.setLayoutParams(layoutParams);
                } else {
                    panelView.setVisibility(View.GONE);
                    fadeView.setVisibility(View.GONE);
                }
            }
        });
        // Runs for 200 ms.
        animator.setDuration(200).start();
    }

    protected void setCloseVisible(Boolean show) {
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
