/*
 * Shows a bottom-sliding menu of text rows with an optional title and message, set up through the
 * nested Builder. Rows are inflated from the builder's items when onCreate runs, and each row
 * reports its index to the builder's ItemClickListener without dismissing the dialog. Title and
 * message are applied in show() rather than onCreate, so setDialogTitle and setDialogMessage,
 * which write into the builder, take effect on the next show(). The tag field is a free slot for
 * caller data.
 */
package com.ss.baselibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.utility.UIUtils;
import com.ss.baselibrary.R;

/**
 * 上拉列表菜单
 */

public class ListDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private LinearLayout itemLayout;

    /**
     * Shared with the Builder that created the dialog; setDialogTitle and setDialogMessage change
     * it, which also affects any other dialog made from the same builder.
     */
    private final Builder builder;
    private Object tag;

    public ListDialog(Context context, @NonNull Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before content is set, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        // Same window placement as AlertDialog2: y offset at the display height, full height,
        // custom animation and transparent background.
        attributes.y = window.getWindowManager().getDefaultDisplay()
                .getHeight();
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(attributes);
        window.setWindowAnimations(R.style.dialog_animstyle);
        window.setBackgroundDrawableResource(R.color.transparent);
        final View container = findViewById(R.id.container);
        View innerContainer = findViewById(R.id.inner_container);
        itemLayout = (LinearLayout) findViewById(R.id.item_layout);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);

        // Dismissing by tapping outside is wired only when items were set; with no items the
        // container has no listener.
        if (builder.items != null) {
            // Only the outer container dismisses; inner_container shares this listener but matches
            // no id, so it absorbs taps inside the panel.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.container) {
                        dismiss();
                    }
                }
            };
            container.setOnClickListener(clickListener);
            innerContainer.setOnClickListener(clickListener);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for (int i = 0; i < builder.items.length; i++) {
                String itemText = builder.items[i];
                // Inflating with a root attaches the new row to itemLayout, which is why
                // getChildAt(i) finds it; this needs item_layout to start empty and each row
                // layout to add exactly one TextView.
                layoutInflater.inflate(R.layout.item_list_dialog, itemLayout);
                TextView itemView = (TextView) itemLayout.getChildAt(i);
                itemView.setText(itemText);
                // Every item after the first gets a top margin derived from 20 dp.
                if (i != 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    lp.topMargin = (int) UIUtils.dip2Px(getContext(), 20);
                    itemView.setLayoutParams(lp);
                }
                // Captures the index for the click callback, so the row at position 2 reports the
                // third string in items.
                final int position = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (builder.itemClickListener != null) {
                            builder.itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    public void setItemText(String text, int position) {
        // getChildAt gives null for an out-of-range position, which fails the instanceof check, so
        // such calls are ignored; itemLayout exists only after onCreate, so call this only after
        // the dialog has been shown.
        View childAt = itemLayout.getChildAt(position);
        if (childAt instanceof TextView) {
            ((TextView) childAt).setText(text);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first use, which creates titleView and messageView before
        // they are used below.
        super.show();
        // Empty or null text hides the view, so the layout closes up around missing text.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
        }

        if (TextUtils.isEmpty(builder.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder.message);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Fields are package-private so the dialog reads them directly; leaving items null gives a
     * dialog with no rows.
     */
    public static class Builder {
        String title;
        String message;
        String[] items;
        ItemClickListener itemClickListener;

        public Builder setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setItems(@NonNull String[] items) {
            this.items = items;
            return this;
        }

        public Builder setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        /**
         * The context passed here becomes the dialog's context, since the builder stores none of
         * its own.
         */
        public ListDialog create(Context context) {
            return new ListDialog(context, this);
        }
    }

    /**
     * Writes into the builder; the change shows only after the next show().
     */
    public void setDialogTitle(String title) {
        builder.setTitle(title);
    }

    public void setDialogMessage(String message) {
        builder.setMessage(message);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
