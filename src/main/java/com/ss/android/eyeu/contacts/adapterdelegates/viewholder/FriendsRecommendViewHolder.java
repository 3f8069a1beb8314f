/*
 * Holds the views of a contact-recommendation row. The constructor calls ButterKnife.bind, which
 * fills the annotated fields from the row view, so they are set before any delegate writes data
 * into them.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class FriendsRecommendViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.list_icon)
    public SimpleDraweeView icon;

    /**
     * The tappable label that FriendsRecommendDelegate2 uses to start an invitation.
     */
    @Bind(R.id.list_action)
    public TextView actionText;

    @Bind(R.id.list_name)
    public TextView name;

    @Bind(R.id.list_name_des)
    public TextView nameDes;

    public FriendsRecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
