/*
 * A fragment offering two choices, video and link, which it passes as codes 1001 and 1002 to
 * ShareTypeListener before removing itself. A tap on the outer root reports "back", removes the
 * fragment and then notifies BackClickListener, while the inner content area takes taps so they
 * never reach the root. finish pops the back stack and clears the flag that isCreated exposes, and
 * onViewCreated sets that flag again.
 */
package com.lm.share.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lm.share.R;
import com.lm.share.ShareHolder;
import com.lm.share.StringPredicate;

import java.util.HashMap;
import java.util.Map;

public class WeixinShareFragment extends Fragment {

    private ShareTypeListener shareTypeListener;

    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    RelativeLayout shareVideoButton;
    RelativeLayout shareLinkButton;

    private BackClickListener backClickListener;

    private boolean mIsCreated = false;

    public void setShareTypeListener(ShareTypeListener shareTypeListener) {
        this.shareTypeListener = shareTypeListener;
    }

    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    protected int getContentLayout() {
        return R.layout.frag_weixin_share_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the layout root's own layout params are not applied.
        return inflater.inflate(getContentLayout(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
        setCreated(true);
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        shareVideoButton = (RelativeLayout) view.findViewById(R.id.rl_weixin_share_video);
        shareLinkButton = (RelativeLayout) view.findViewById(R.id.rl_weixin_share_link);

        shareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringPredicate mStringPredicate = ShareHolder.getShareHandler().getActionListener();
                // A predicate that returns true for "other" stops the video choice entirely:
                // nothing is reported, no code is sent and the fragment stays.
                if (mStringPredicate != null && mStringPredicate.test("other")) {
                    return;
                }
                reportShareType("video");
                if (shareTypeListener != null) {
                    // 1001 stands for the video choice; the link button sends 1002.
                    shareTypeListener.onShareTypeSelected(1001);
                }
                WeixinShareFragment.this.finish();
            }
        });

        shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportShareType("link");
                if (shareTypeListener != null) {
                    shareTypeListener.onShareTypeSelected(1002);
                }
                WeixinShareFragment.this.finish();
            }
        });

        // Taking clicks here keeps taps inside the panel from reaching rootLayout, which would
        // close the fragment.
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportShareType("back");
                // The fragment is removed before the back listener is notified.
                WeixinShareFragment.this.finish();
                if (backClickListener != null) {
                    backClickListener.onBackClicked();
                }
            }
        });

        // Set in code, so the root is transparent whatever the layout declares.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * popBackStack is asynchronous, so the fragment can still be attached briefly while isCreated
     * already reports false.
     */
    public void finish() {
        setCreated(false);
        getFragmentManager().popBackStack();
    }

    //微信
    void reportShareType(String type) {
        Map<String, String> reportInfo = new HashMap<>();
        reportInfo.put("type", type);
        ShareHolder.getShareHandler().getPlatform().reportEventWithParams("share_to_wechat_type", reportInfo);
    }

    public boolean isCreated() {
        return mIsCreated;
    }

    private void setCreated(boolean created) {
        mIsCreated = created;
    }


    public interface ShareTypeListener {
        void onShareTypeSelected(int shareType);
    }

    public interface BackClickListener {
        void onBackClicked();
    }
}
