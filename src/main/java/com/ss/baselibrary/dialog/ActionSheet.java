package com.ss.baselibrary.dialog;

import android.content.Context;

import com.ss.baselibrary.widget.ListDialog;

/**
 * The pull-up list menu (ListDialog) under the names its older callers use: a title and subtitle
 * set on the sheet, and the tapped item's index reported to the listener.
 */
public class ActionSheet extends ListDialog {

    public ActionSheet(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    public void setTitle(CharSequence title) {
        setDialogTitle(title == null ? null : title.toString());
    }

    public void setSubTitle(String subTitle) {
        setDialogMessage(subTitle);
    }

    public void setSubtitle(String subtitle) {
        setSubTitle(subtitle);
    }

    public void setData(Object data) {
        setTag(data);
    }

    public Object getData() {
        return getTag();
    }

    public interface OnItemClickListener extends ItemClickListener {
    }

    public interface ActionSheetListener extends ItemClickListener {
    }

    public static class Builder extends ListDialog.Builder {
        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setItems(String[] items) {
            super.setItems(items);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            setItemClickListener(listener);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            setItemClickListener(listener);
            return this;
        }

        public ActionSheet build(Context context) {
            return new ActionSheet(context, this);
        }
    }
}
