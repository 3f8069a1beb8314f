/*
 * Activity base with a back toolbar and a title; once the views are bound, subclasses call
 * setToolbarTitle to set the title and make the navigation icon act as back.
 */
package com.ss.android.eyeu.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.ss.android.eyeu.R;

public class BackActivity extends BaseActivity {
    @Bind(R.id.toolbar_back)
    Toolbar toolbarBack;
    @Bind(R.id.bar_title)
    TextView barTitle;

    protected void setToolbarTitle(String title) {
        // Both fields stay null until ButterKnife binding has run, so an earlier call silently
        // does nothing.
        if (toolbarBack != null && barTitle != null) {
            barTitle.setText(title);
            toolbarBack.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }
}
