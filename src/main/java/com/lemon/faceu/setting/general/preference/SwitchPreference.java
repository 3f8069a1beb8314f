/*
 * A settings row with an on/off image button whose selected state means "on". The checked field
 * holds the state while the row is unbound, and onBindView copies it onto the button. Each tap
 * flips the button, records the new state and reports it to the listener given in bindListener.
 */
package com.lemon.faceu.setting.general.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.uimodule.R;

public class SwitchPreference extends Preference implements View.OnClickListener {

    public interface OnSwitchClickListener {
        void onSwitchClick(View view, boolean isOpen);
    }

    ImageButton switchButton;
    View.OnClickListener clickListener;
    /**
     * Holds the switch state while no button is bound. It is synced with the button by setChecked,
     * isChecked and each tap.
     */
    boolean checked = false;
    ImageView tipImage;
    boolean showTip;
    OnSwitchClickListener switchListener;
    String mTag;

    public SwitchPreference(Context context) {
        this(context, null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_switch_preference);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Each bind gets a fresh button, so the stored checked state and tag are applied to it
        // here.
        switchButton = (ImageButton) view.findViewById(R.id.switch_btn);
        switchButton.setSelected(checked);
        switchButton.setTag(mTag);
        switchButton.setOnClickListener(clickListener);
        view.setVisibility(View.VISIBLE);
        tipImage = (ImageView) view.findViewById(R.id.switch_pre_iv_tip);
        if (showTip) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.INVISIBLE);
        }

        // From here on the preference itself handles button taps, so onClick runs in place of the
        // listener set a few lines earlier.
        switchButton.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        AccessibilityUtil.setContentDescription(switchButton, title.getText().toString());
    }

    public void setChecked(boolean isChecked) {
        if (switchButton != null) {
            switchButton.setSelected(isChecked);
        }
        checked = isChecked;
    }

    /**
     * When a button is bound, its selected state is the value returned, and the field is refreshed
     * from it.
     */
    public boolean isChecked() {
        if (switchButton != null) {
            checked = switchButton.isSelected();
        }
        return checked;
    }

    /**
     * The tag is stored so that a bind happening after this call still puts it on the button.
     */
    public void bindListener(OnSwitchClickListener _clickListener, String tag) {
        if (switchButton != null) {
            switchButton.setTag(tag);
        }
        this.mTag = tag;
        switchListener = _clickListener;
    }

    @Override
    public void onClick(View view) {
        // The button is flipped, then the field is updated. For example, if the switch is off, a
        // tap selects the button, checked becomes true, and the listener receives true.
        switchButton.setSelected(!switchButton.isSelected());
        setChecked(switchButton.isSelected());
        if(switchListener != null) {
            switchListener.onSwitchClick(switchButton, switchButton.isSelected());
        }
    }
}
