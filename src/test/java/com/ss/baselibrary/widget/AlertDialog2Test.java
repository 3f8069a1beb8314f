package com.ss.baselibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The older app's alert dialog, as its screens open it through DialogUtils.createLoader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialog2Test {

    @Test
    public void showsTextAndHandsTheOkTapToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {-1};
        AlertDialog2 dialog = DialogUtils.createLoader(activity).setTitle("Session expired")
                .setMessageText("Please log in again")
                .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                    }
                }).createAndShow();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals("Please log in again", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
