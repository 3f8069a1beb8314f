/*
 * Child fragment that passes tip requests up to its parent fragment. When attached, it keeps the
 * parent as a data listener and as a tip host if the parent implements those interfaces. Tip calls
 * then go straight through, and throw a RuntimeException if the parent is not a tip host.
 * onChildFragmentFinish only logs.
 */
package com.lemon.faceu.uimodule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lm.components.log.AppLogger;

public class FuChildFragment extends Fragment implements TipListener, ParentDataListener {
    ParentDataListener parentDataListener;
    TipListener parentTipsHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parentFragment = getParentFragment();
        // A fragment attached directly to an activity has no parent, so both references stay null.
        if (parentFragment != null) {
            if (parentFragment instanceof ParentDataListener) {
                parentDataListener = (ParentDataListener) parentFragment;
            }

            if (parentFragment instanceof TipListener) {
                parentTipsHost = (TipListener) parentFragment;
            }
        }
    }

    public void onChildFragmentFinish(int requestCode, int resultCode, Bundle data, Bundle extras) {
        AppLogger.d("FuChildFragment", "onFragmentFinish, reqCode: " + requestCode);
    }

    @Override
    public void onNotifyDismiss() {
        if (parentTipsHost == null) {
            // Calling this without a parent that implements TipListener is an error and ends in a
            // RuntimeException.
            throw new RuntimeException("Host not implements ICommonTips");
        }
        parentTipsHost.onNotifyDismiss();
    }

    @Override
    public void showTip(String message, int displayType, int importance, int showTimeMs) {
        if (parentTipsHost == null) {
            throw new RuntimeException("Host not implements ICommonTips");
        }
        parentTipsHost.showTip(message, displayType, importance, showTimeMs);
    }
}
