/*
 * Shows a titled two-option choice and returns the label of the picked option to the caller. The
 * check_index and title_text extras set the starting selection and the title. Picking an option
 * returns its text under content_text with RESULT_OK and finishes, while the back button leaves
 * through onBackPressed.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;

public class SettingRadioActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.back_btn) ImageView backBtn;
    @Bind(R.id.setting_title) TextView titleView;
    @Bind(R.id.radioGroup) RadioGroup radioGroup;
    private String checkIndex;
    private String titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_radio);
        // Binding must come after setContentView and before initViews, which reads the bound
        // views.
        ButterKnife.bind(this);
        checkIndex = getIntent().getStringExtra("check_index");
        titleText = getIntent().getStringExtra("title_text");
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView.setText(titleText);
        // A null or empty check_index leaves nothing checked. Any non-empty value other than the
        // literal selects the female button.
        if (!TextUtils.isEmpty(checkIndex)){
            // The preset is applied before the listener is attached, so the initial check does not
            // return a result and close the screen.
            radioGroup.check("男".equals(checkIndex) ? R.id.radioMale : R.id.radioFemale);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the button just selected, so that button's text becomes the result.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                Intent intent = new Intent();
                intent.putExtra("content_text", radioButton.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.back_btn:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }
}
