/*
 * A settings row built from an inflated layout whose title, subtitle, tip text, trailing control
 * and divider are set from XML attributes when the view is constructed. The two shorter
 * constructors delegate to the three-argument one, which inflates the row, looks up its child
 * views and then applies the styled attributes. Exactly one trailing control is shown: a choose
 * button, a toggle switch or an arrow. After construction, the setters change the toggle's checked
 * state, the choose button's selected state, their listeners, and the tip text and colour.
 */
package com.lemon.faceu.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingItem extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ToggleButton toggleButton;
    private Button chooseButton;
    private ImageView dividerView;
    private ImageView arrowView;

    private String mTitle;
    private ImageView tipIconView;
    private TextView tipsView;
    private boolean mIsSelected;
    private boolean toggleChecked;
    private String subTipsText;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, so every findViewById below searches that inflated content.
        LayoutInflater.from(context).inflate(R.layout.item_cameara_setting, this);

        this.titleView = ((TextView) findViewById(R.id.tv_item_title));
        this.subtitleView = ((TextView) findViewById(R.id.tv_item_subtitle));
        this.toggleButton = ((ToggleButton) findViewById(R.id.toggle_btn_switch));
        this.chooseButton = ((Button) findViewById(R.id.btn_choose_item));
        this.dividerView = ((ImageView) findViewById(R.id.iv_divider_line));
        this.arrowView = ((ImageView) findViewById(R.id.iv_item_arrow));
        this.tipIconView = findViewById(R.id.iv_tip);
        this.tipsView = findViewById(R.id.tv_tips);


        // The TypedArray is recycled in the finally block even if a cast or attribute lookup below
        // throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem, defStyle, 0);
        try {
            this.mTitle = typedArray.getString(R.styleable.SettingItem_setting_item_title);
            this.subTipsText = typedArray.getString(R.styleable.SettingItem_setting_sub_tips);
            String subTitle = typedArray.getString(R.styleable.SettingItem_subtitle);
            boolean isCheck = typedArray.getBoolean(R.styleable.SettingItem_isCheck, false);
            boolean isDivider = typedArray.getBoolean(R.styleable.SettingItem_isDivider, true);
            boolean isSwitch = typedArray.getBoolean(R.styleable.SettingItem_isSwitch, false);
            int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.SettingItem_titleMarginLft, 0);
            // The fallback 6 is in raw pixels, not dp, because getDimensionPixelSize returns its
            // default unchanged when the attribute is absent.
            int subTitleMarginTop = typedArray.getDimensionPixelSize(R.styleable.SettingItem_subTitleMarginTop, 6);
            int rightMargin = typedArray.getDimensionPixelSize(R.styleable.SettingItem_toggleMarginRight, 0);
            // The arrow's params are cast to RelativeLayout.LayoutParams, and the subtitle's and
            // title's params to LinearLayout.LayoutParams. Those views must keep parents of these
            // types in the layout, or construction throws ClassCastException. The same
            // titleMarginLft value becomes the arrow's right margin and the title and subtitle
            // left margins.
            RelativeLayout.LayoutParams logoIconLayoutParams = (LayoutParams) this.arrowView.getLayoutParams();
            logoIconLayoutParams.setMargins(0, 0, paddingLeft, 0);
            this.arrowView.setLayoutParams(logoIconLayoutParams);

            if (!TextUtils.isEmpty(subTipsText)) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setText(subTipsText);
            } else {
                tipsView.setVisibility(GONE);
            }

            if (TextUtils.isEmpty(subTitle)) {
                this.subtitleView.setVisibility(GONE);
            } else {
                LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams) this.subtitleView.getLayoutParams();
                subtitleParams.setMargins(paddingLeft, subTitleMarginTop, 0, 0);
                this.subtitleView.setLayoutParams(subtitleParams);
                this.subtitleView.setVisibility(VISIBLE);
                this.subtitleView.setText("" + subTitle);
            }

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
            titleParams.setMargins(paddingLeft, 0, 0, 0);
            this.titleView.setLayoutParams(titleParams);
            // A missing title attribute makes getString return null, which is shown as empty text.
            this.titleView.setText(this.mTitle == null ? "" : this.mTitle);
            // isCheck takes priority over isSwitch. With both true only the choose button shows;
            // with neither, only the arrow shows.
            if (isCheck) {
                this.chooseButton.setVisibility(VISIBLE);
                this.toggleButton.setVisibility(GONE);
                this.arrowView.setVisibility(GONE);
            } else if (isSwitch) {
                this.chooseButton.setVisibility(GONE);
                this.toggleButton.setVisibility(VISIBLE);
                this.arrowView.setVisibility(GONE);
            } else {
                this.chooseButton.setVisibility(GONE);
                this.toggleButton.setVisibility(GONE);
                this.arrowView.setVisibility(VISIBLE);
            }
            if (isDivider) {
                this.dividerView.setVisibility(VISIBLE);
            } else {
                this.dividerView.setVisibility(GONE);
            }

        } finally {
            typedArray.recycle();
        }
    }


    /**
     * CompoundButton.setChecked notifies the OnCheckedChangeListener registered through
     * setOnToggleSwitchChangeListener when the state changes, so a programmatic update reaches the
     * same listener as a user tap.
     */
    public void setToggleChecked(boolean isChecked) {
        if (this.toggleButton != null) {
            this.toggleButton.setChecked(isChecked);
        }
        this.toggleChecked = isChecked;
    }

    /**
     * Only the button's selected state changes; no click listener is invoked.
     */
    public void setCheckButtonSelected(boolean isSelected) {
        if (this.chooseButton != null) {
            this.chooseButton.setSelected(isSelected);
        }
        this.mIsSelected = isSelected;
    }

    public void setOnToggleSwitchChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (this.toggleButton != null) {
            this.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    public void setOnSelectCheckListener(View.OnClickListener onClickListener) {
        if (this.chooseButton != null) {
            this.chooseButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Null or empty text is ignored rather than hiding the tip, so once shown the tip stays
     * visible.
     */
    public void setItemTipsText(String tipsText) {
        if (TextUtils.isEmpty(tipsText) || tipsView == null) {
            return;
        }
        tipsView.setVisibility(VISIBLE);
        tipsView.setText(tipsText);
    }

    /**
     * tipsView comes from the constructor's lookup, so the inflated layout must contain tv_tips.
     */
    public void setItemTipTextColor(int color) {
        tipsView.setTextColor(color);
    }
}
