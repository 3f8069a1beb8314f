/*
 * Shows the refund page: puts the string from the "extra_meng_dou" intent extra into a count text
 * view, and finishes when the title bar's left button is pressed. The count is shown exactly as
 * received, with no parsing.
 */
package com.lemon.faceu.setting.general;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;

public class RefundActivity
        extends BaseFuActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.activity_refund;
    }

    @Override
    protected void onContentReady(FrameLayout rootView, Bundle b) {
        // Null when the caller sent no such extra, which leaves the text view empty.
        String mendouCount = getIntent().getStringExtra("extra_meng_dou");
        TextView countTxt = rootView.findViewById(R.id.mendou_count);

        countTxt.setText(mendouCount);
        MaterialTilteBar bar = rootView.findViewById(R.id.title_bar);
        bar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }
}
