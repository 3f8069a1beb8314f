/*
 * Holds the views of a friend-request row. ButterKnife.bind in the constructor assigns each
 * annotated field from the row before FriendsRequestDelegate uses them.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class FriendsRequestViewHolder extends  RecyclerView.ViewHolder{
    @Bind(R.id.list_icon)
    public SimpleDraweeView icon;

    @Bind(R.id.list_ignore)
    public TextView ignore;

    /**
     * Besides showing the accept action, its tag holds the request currently bound to the row.
     */
    @Bind(R.id.list_accept)
    public TextView accept;

    @Bind(R.id.list_name)
    public TextView name;

    @Bind(R.id.list_name_des)
    public TextView nameDes;

    /**
     * The row area that opens a chat once the request has been accepted.
     */
    @Bind(R.id.content)
    public View content;

    public FriendsRequestViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
