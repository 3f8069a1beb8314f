package com.ss.baselibrary.dialog.alert;

import android.content.Context;

import com.ss.baselibrary.widget.AlertDialog2;

/**
 * The alert dialog's builder (AlertDialog2.Builder) under the name the contact screen uses.
 */
public class AlertDialogBuilder extends AlertDialog2.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
