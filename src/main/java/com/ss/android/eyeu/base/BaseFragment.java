package com.ss.android.eyeu.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.ss.android.eyeu.common.utils.DialogUtils;

/**
 * Base of the older app's fragments (the main screen's pages and the send pages).
 */
public class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    /** the progress dialog, made once and reused, as BaseActivity.showProgress shows it */
    protected void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(getActivity());
        }
        progressDialog.show();
    }

    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
