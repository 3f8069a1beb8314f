/* Stand-in for the download SDK's dialog builder interface (com.ss.android.common.download, not
 * served): how the SDK builds a dialog through the host's own dialog class. */
package com.ss.android.common.download;

import android.content.DialogInterface;

public interface IAlertDialogBuilder {

    IAlertDialogBuilder setTitle(int titleId);

    IAlertDialogBuilder setMessage(String message);

    IAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    IAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    IAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    IAlertDialog show();
}
