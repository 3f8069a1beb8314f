/*
 * Collects a phone number for password retrieval and keeps two controls in step with the text: a
 * clear icon shown only while there is text, and a confirm button enabled by a length check.
 * Confirm runs a full number check on the trimmed text. A valid number opens
 * AccountPasswordActivity with the number and a type value, and an invalid one shows an error
 * toast.
 */
package com.ss.android.eyeu.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.UIUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.utils.KeyboardUtils;
import com.ss.android.eyeu.common.utils.ValidationUtils;

public class AccountRetrieveActivity extends BackActivity {

    @Bind(R.id.edt_mobile_num)
    EditText edtMobileNum;

    @Bind(R.id.clean_mobile_num)
    ImageView cleanMobileNum;

    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Returns false because this screen is reached before the user has an account session.
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        // Binding must follow setContentView so the annotated views exist; before it, the three
        // fields are null.
        ButterKnife.bind(this);

        // Evaluates the button against empty text so it starts in the state an empty field gets,
        // before the user types anything.
        updateConfirmButton("");

        setupMobileWatcher();
    }

    private void setupMobileWatcher() {
        edtMobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds at least one character.
                cleanMobileNum.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // The length check runs on every keystroke on the raw, untrimmed text, so it only
                // gates the button; the full validation happens on confirm.
                updateConfirmButton(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The button is enabled exactly when isValidPhoneLength accepts the text.
     */
    private void updateConfirmButton(CharSequence s) {
        if (ValidationUtils.isValidPhoneLength(s)) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    @OnClick({R.id.clean_mobile_num,R.id.btn_confirm})
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.clean_mobile_num:
                // Clearing the text also fires the watcher, which re-runs the button check against
                // empty text.
                edtMobileNum.setText("");
                cleanMobileNum.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                // The keyboard is hidden first so it does not cover the toast or stay open over
                // the next screen.
                KeyboardUtils.hideSoftInput(this);
                // Trimming means leading or trailing spaces do not make an otherwise valid number
                // fail.
                String phoneNum = edtMobileNum.getText().toString().trim();
                if (ValidationUtils.isMobileNumber(phoneNum)) {
                    Intent activity = new Intent(this,AccountPasswordActivity.class);
                    activity.putExtra("account_phone_num",phoneNum);
                    // The password screen receives a fixed type value of 4 alongside the number.
                    activity.putExtra("password_type",4);
                    startActivity(activity);
                } else {
                    UIUtils.displayToastWithIcon(AccountRetrieveActivity.this,R.drawable.close_popup_textpage,"手机号错误");
                }
                break;
        }
    }
}
