/*
 * A settings row with an optional subtitle and an arrow, inflated from
 * layout_text_arrow_preference. setSubTitle stores the text and triggers a rebind, and onBindView
 * copies it into the new view. setDescription sets the accessibility description on the view
 * returned by the latest onCreateView.
 */
package com.lemon.faceu.setting.general.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.uimodule.R;

public class TextArrowPreference extends Preference {

    private View mView;
    private String subTitle;
    private ImageView arrowView;
    private Context mContext;
    private boolean mShowArrow = true;
    private TextView subTitleView;

    public TextArrowPreference(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TextArrowPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextArrowPreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mView = super.onCreateView(parent);
        LayoutInflater ltInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the superclass view is used instead of the custom layout.
        if (ltInflater == null) {
            return mView;
        }
        mView = ltInflater.inflate(R.layout.layout_text_arrow_preference,
                parent, false);

        return mView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // subTitleView is looked up in the view being bound.
        if(view != null) {
            subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        }
        // A null subtitle leaves whatever text the layout already has.
        if (subTitle != null && subTitleView != null) {
            subTitleView.setText(subTitle);
        }

        arrowView = (ImageView) view.findViewById(R.id.iv_next);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(mShowArrow ? View.VISIBLE : View.GONE);

    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        this.notifyChanged();
    }

    /**
     * mView is null until onCreateView has run. After a new view is created, the description has
     * to be set again.
     */
    public void setDescription(String str) {
        AccessibilityUtil.setContentDescription(mView, str);
    }


}
