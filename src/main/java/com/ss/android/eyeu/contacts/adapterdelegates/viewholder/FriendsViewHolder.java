/*
 * Holds the views of a friend row, including a radio button and a content area. The constructor
 * binds all five annotated fields through ButterKnife, so they are ready as soon as the holder
 * exists.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class FriendsViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.list_icon)
    public SimpleDraweeView icon;

    @Bind(R.id.list_name)
    public TextView name;

    @Bind(R.id.list_name_des)
    public TextView nameDes;

    @Bind(R.id.content_view)
    public View contentView;

    @Bind(R.id.radioButton)
    public RadioButton radioButton;

    public FriendsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
