/* Stand-in for the download SDK's dialog interface (com.ss.android.common.download, not served):
 * a dialog the SDK shows through the host's own dialog class. */
package com.ss.android.common.download;

public interface IAlertDialog {

    void dissmiss();
}
