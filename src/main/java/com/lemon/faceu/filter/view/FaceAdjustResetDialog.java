/*
 * A confirm dialog that swaps in a layout with a title area, and fills its title and body text
 * from string resources after the base onCreate has run.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.os.Bundle;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;

public class FaceAdjustResetDialog extends ConfirmActionDialog {

    public FaceAdjustResetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getContext().getString(R.string.str_conform_face_adjust_reset_title));
        setContentText(getContext().getString(R.string.str_conform_recover_normal));
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_contains_title_confirm_dialog;
    }
}
