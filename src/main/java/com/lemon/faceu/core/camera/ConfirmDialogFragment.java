/*
 * Full-screen, transparent confirmation dialog with an optional title and a content text.
 * initContent binds the views from the layout, wires the buttons and fills the texts from the
 * "title" and "content" arguments. The OK and cancel buttons set RESULT_OK or RESULT_CANCELED and
 * then call finish, while clicks on the backdrop are consumed and do nothing.
 */
package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;

/**
 * 带标题和内容的确认对话框
 */
public class ConfirmDialogFragment extends FullScreenFragment {
	
	private RelativeLayout rootLayout;
	private TextView cancelButton;
	private TextView okButton;
	private TextView titleView;
	private TextView contentTextView;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Setting the result before finish lets the caller read RESULT_CANCELED once the
            // fragment closes.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

	@Override
	protected int getBackgroundColor() {
		return R.color.transparent;
	}

	@Override
	protected int getContentLayout() {
		return R.layout.layout_title_content_dialog;
	}

	@Override
	protected void initContent(View contentView, Bundle arguments) {
		
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_add_user_plan_dialog);
		cancelButton = (TextView) contentView.findViewById(R.id.btn_confirm_dialog_cancel);
		okButton = (TextView) contentView.findViewById(R.id.btn_confirm_dialog_ok);
		titleView = (TextView) contentView.findViewById(R.id.textview_confirm_dialog_title);
		contentTextView = (TextView) contentView.findViewById(R.id.textview_confirm_dialog_content);
		// 拦截点击空白处的事件
		rootLayout.setOnClickListener(emptyClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		okButton.setOnClickListener(okClickListener);

		// Without arguments, the layout's own title and content stay untouched.
		if(getArguments() != null) {
			String title = getArguments().getString("title");
			// When "content" is absent, the layout's current text is the default, so the content
			// view keeps the text it already shows.
			String content = getArguments().getString("content", contentTextView.getText().toString());
		
		
			// A null or empty title leaves titleView at whatever visibility the layout gives it.
			// Only a non-empty title makes it visible.
			if(!TextUtils.isEmpty(title)){
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
			contentTextView.setText(content);
		}	
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected String getName() {
        // A fixed string is returned, so renaming the class does not change the name the base
        // fragment reports.
        return "ConfirmDialogFragment";
    }
}
