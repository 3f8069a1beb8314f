/*
 * Shows a confirm dialog asking the user to enable auto-save and reports its impression and clicks
 * as analytics events on the TOUTIAO platform. Each button notifies the optional
 * SaveDialogListener, then dismisses the dialog, then reports "open" or "cancel". The impression
 * event is sent right after show is called.
 */
package com.lm.share;

import android.app.Activity;
import android.content.DialogInterface;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lm.share.view.ShareConfirmDialog;

import java.util.HashMap;

public class ShareSaveHelper {


    /**
     * 显示自动保存诱导弹窗
     */
    public static void showAutoSaveDialog(final Activity ctx, String content
            , String cancelTxt, String openTxt, final SaveDialogListener saveDialogListener) {
        ShareConfirmDialog dialog = new ShareConfirmDialog(ctx);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener may be null; the dialog still dismisses and the click is still
                // reported.
                if (saveDialogListener != null) {
                    saveDialogListener.onSaveConfirmed();
                }
                dialogInterface.dismiss();
                reportClick("open");
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (saveDialogListener != null) {
                    saveDialogListener.onSaveCancelled();
                }
                dialogInterface.dismiss();
                reportClick("cancel");
            }
        });
        dialog.setPositiveText(openTxt);
        dialog.setContentText(content);
        dialog.setNegativeText(cancelTxt);
        dialog.show();
        // Reported once per call, after show, independent of which button is later pressed.
        reportPopupShown();
    }

    private static void reportPopupShown() {
        ReportManager.getInstance().reportEvent("show_share_auto_save_popup", StatsPltf.TOUTIAO);
    }

    /**
     * The single "click" key carries the button, either "open" for the positive or "cancel" for
     * the negative one.
     */
    private static void reportClick(String click) {
        HashMap<String, String> map = new HashMap<>();
        map.put("click", click);
        ReportManager.getInstance().reportEvent("click_share_auto_save_popup", map, StatsPltf.TOUTIAO);
    }

    /**
     * Callbacks run inside the button click handler, before the dialog is dismissed.
     */
    public interface SaveDialogListener {
        void onSaveConfirmed();

        void onSaveCancelled();
    }
}
