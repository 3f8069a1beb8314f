/*
 * A settings row with a title, an optional subtitle, an arrow and a loading spinner, built from
 * layout_tips_preference. Flags and fields record arrow and subtitle state so that each onBindView
 * can apply them to the newly created views. hideArrow, resetSize and showProgress post their view
 * changes to the main looper, so they can be called from any thread. They change the views only if
 * the row has been bound. TipPreference extends this class.
 */
package com.lemon.faceu.setting.general.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.uimodule.R;

public class CacheSizePreference extends Preference {

    private static final String TAG = "a";
    private TextView titleView;
    private TextView subTitleView;
    private View mView;
    ProgressBar progressBar;
    private String subTitle;
    private int titleColor = -1;
    ImageView arrowView;
    private Context mContext;
    boolean arrowHidden = false;
    boolean subTitleShown = false;
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    public CacheSizePreference(Context context) {
        this(context, null);
    }

    public CacheSizePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CacheSizePreference(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created and then discarded. The row's view is the one inflated
        // from layout_tips_preference.
        super.onCreateView(parent);
        LayoutInflater ltInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = ltInflater.inflate(R.layout.layout_tips_preference, parent,
                false);
        return mView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        titleView = (TextView) view.findViewById(android.R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        // The subtitle is cleared first. It is set again only when subTitleShown is true.
        subTitleView.setText("");

        // The title first gets the app_text color. A titleColor other than -1 then overrides it.
        titleView.setTextColor(mContext.getResources().getColor(com.lemon.faceu.setting.R.color.app_text));
        if (titleView != null && titleColor != -1) {
            titleView.setTextColor(titleColor);
        }
        arrowView = (ImageView) view.findViewById(R.id.iv_next);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        // The stored flags are applied on every bind, because the row's views can be recreated and
        // would otherwise lose changes made directly to them.
        if (arrowHidden) {
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
        }
        if (subTitleShown) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        view.setVisibility(View.VISIBLE);

        AccessibilityUtil.setContentDescription(view, titleView.getText().toString());
    }

    /**
     * The flag is set right away so that a later bind keeps the arrow hidden. The posted runnable
     * changes only a view that is already bound.
     */
    public void hideArrow() {
        arrowHidden = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (arrowView != null) {
                    arrowView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * notifyChanged makes the list rebind the row, and onBindView then shows subTitle.
     */
    public void setSubTitle(String sub) {
        subTitleShown = true;
        subTitle = sub;
        this.notifyChanged();
    }

    /**
     * This runs only if the row has been bound. It hides the spinner and sets the subtitle to
     * "0.0M". subTitle is also updated, but a later bind shows it only if subTitleShown is true.
     */
    public void resetSize() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    subTitle = "0.0M";
                    subTitleView.setText(subTitle);
                }
            }
        });
    }

    public void showProgress() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
