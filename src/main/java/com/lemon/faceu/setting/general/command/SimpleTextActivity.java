/*
 * Displays the string passed as the "text" extra in one TextView; showTextInActivity opens this
 * screen for long output.
 */
package com.lemon.faceu.setting.general.command;

import android.os.Bundle;
import android.widget.TextView;

import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseActivity;

public class SimpleTextActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        TextView tvSimpleText = (TextView)findViewById(R.id.tv_simple_text);

        // When the intent has no extras, the TextView keeps its layout text.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String text = getIntent().getExtras().getString("text");
            tvSimpleText.setText(text);
        }
    }
}
