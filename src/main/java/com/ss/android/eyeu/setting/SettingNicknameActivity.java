/*
 * Lets the user edit a single text value and hand it back to the caller. The caller supplies the
 * initial text and a title in the `content_text` and `title_text` extras. Save returns the edited
 * text under `content_text` with `RESULT_OK` and finishes; the back button calls `onBackPressed`.
 * While the user types, a clear button shows only when there is text, and a remaining-character
 * counter appears near the length limit.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;

public class SettingNicknameActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.back_btn)
    ImageView backBtn;
    @Bind(R.id.setting_edit)
    EditText settingEdit;
    @Bind(R.id.clean_setting_edit)
    View cleanText;
    @Bind(R.id.setting_title)
    TextView titleView;
    @Bind(R.id.setting_save)
    TextView titleSave;
    @Bind(R.id.setting_max_num)
    TextView maxNum;

    private String contentText;
    private String titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_editor);
        ButterKnife.bind(this);
        // A missing extra yields null, which `setText` shows as empty text.
        contentText = getIntent().getStringExtra("content_text");
        titleText = getIntent().getStringExtra("title_text");
        initViews();
        initListeners();
    }

    private void initViews() {
        // The text is set before the watcher is added, so the initial value does not show the
        // clear button or counter; they first update on the user's first edit.
        settingEdit.setText(contentText);
        titleView.setText(titleText);

        settingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while there is text to clear.
                cleanText.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

                int maxLen = 30; // 最大输入的字符长度;
                int warnLen = 25; // 提示输入的字符长度;
                // The counter appears once the text is longer than 25 characters. Typing the
                // 26th character gives length 26 and shows 30 - 26 = 4.
                if (s.length() > warnLen) {
                    maxNum.setVisibility(View.VISIBLE);
                    maxNum.setText(String.valueOf(maxLen - s.length()));
                } else {
                    maxNum.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Three click targets, all handled by `onClick` below.
     */
    private void initListeners() {
        backBtn.setOnClickListener(this);
        titleSave.setOnClickListener(this);
        cleanText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.back_btn:
                    onBackPressed();
                    break;
                case R.id.setting_save:
                    // The text is returned exactly as typed, including an empty string.
                    Intent intent = new Intent();
                    intent.putExtra("content_text", settingEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.clean_setting_edit:
                    // Emptying the field fires the watcher, which hides both `cleanText` and
                    // `maxNum`.
                    settingEdit.setText("");
                    break;
            }
        }
    }
}
