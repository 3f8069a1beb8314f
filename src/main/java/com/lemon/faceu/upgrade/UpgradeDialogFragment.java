package com.lemon.faceu.upgrade;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Upgrade dialog: title, version, what's new, "don't remind for this version" box, confirm and
 * cancel. A force update hides the cancel button and the box. A dialog restored after its activity
 * is recreated has lost its info and listeners, so it closes itself; UpgradeManager shows a new one
 * when the activity resumes.
 */
public class UpgradeDialogFragment extends DialogFragment {

    public interface SureClickListener {
        void onSureClick();
    }

    public interface CancelClickListener {
        void onCancelClick();
    }

    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    private UpgradeInfo info;
    private SureClickListener confirmListener;
    private CancelClickListener cancelListener;
    private CheckChangeListener checkListener;
    private boolean canceledOnTouchOutside = true;

    public static UpgradeDialogFragment newInstance(UpgradeInfo info) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        fragment.info = info;
        return fragment;
    }

    public void setConfirmListener(SureClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(CancelClickListener listener) {
        cancelListener = listener;
    }

    public void setCheckListener(CheckChangeListener listener) {
        checkListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_upgrade_dialog, container, false);
        TextView title = view.findViewById(R.id.tv_upgrade_title);
        TextView version = view.findViewById(R.id.tv_upgrade_version);
        TextView content = view.findViewById(R.id.tv_upgrade_content);
        CheckBox noRemind = view.findViewById(R.id.cb_upgrade_no_remind);
        View cancel = view.findViewById(R.id.btn_upgrade_cancel);
        View confirm = view.findViewById(R.id.btn_upgrade_confirm);

        if (info != null) {
            title.setText(info.title);
            version.setText(info.getDisplayVersion());
            content.setText(info.whatsNew);
            if (info.forceUpdate) {
                cancel.setVisibility(View.GONE);
                noRemind.setVisibility(View.GONE);
            }
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onSureClick();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
        noRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onCheckChanged(isChecked);
                }
            }
        });
        return view;
    }
}
