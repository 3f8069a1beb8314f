/*
 * Confirmation dialog for the rating prompt that reuses ConfirmActionDialog. After the parent's
 * onCreate it sets the content, negative and positive texts from string resources, and it supplies
 * its own layout. Button handling is left to the listeners the caller sets.
 */
package com.lemon.faceu.business.notification;

import android.content.Context;
import android.os.Bundle;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;

public class ScoreGuideConfirmDialog extends ConfirmActionDialog {
    public ScoreGuideConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentText(getContext().getResources().getString(R.string.score_guide_dialog_content));
        setNegativeText(getContext().getResources().getString(R.string.score_guide_dialog_cancel));
        setPositiveText(getContext().getResources().getString(R.string.score_guide_dialog_to_store));
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_score_guide_confirm_dialog;
    }
}
