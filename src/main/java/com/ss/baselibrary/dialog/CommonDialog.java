package com.ss.baselibrary.dialog;

import android.content.Context;

import com.ss.baselibrary.widget.AlertDialog2;

/**
 * The alert dialog's builder (AlertDialog2.Builder) under the name the settings screen builds it by.
 */
public class CommonDialog {

    public static class Builder extends AlertDialog2.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
