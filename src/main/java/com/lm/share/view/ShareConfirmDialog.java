/*
 * A ConfirmActionDialog that only swaps in its own content layout and inherits all other
 * behaviour.
 */
package com.lm.share.view;

import android.content.Context;

import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lm.share.R;

public class ShareConfirmDialog extends ConfirmActionDialog {

    public ShareConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentLayout() {
        return R.layout.share_comfirm_dialog_layout;
    }
}
