/*
 * Holds the icon, title and progress bar views of one share item, found by id once per holder so
 * ShareAdapter can bind them directly through package-private fields.
 */
package com.lm.share.pojo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lm.share.R;

public class ShareViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;
    View itemView;
    ProgressBar progressBar;
    public ShareViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        icon = itemView.findViewById(R.id.share_app_icon);
        title = itemView.findViewById(R.id.share_app_title);
        progressBar = itemView.findViewById(R.id.pb_share_to);
    }
}
