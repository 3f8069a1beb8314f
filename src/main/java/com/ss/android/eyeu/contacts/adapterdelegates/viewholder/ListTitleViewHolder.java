/*
 * Holds the single header text view, bound by ButterKnife in the constructor. ListTitleDelegate
 * writes each label's text into it.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ListTitleViewHolder extends RecyclerView.ViewHolder{
    @Bind(R.id.list_title)
    public TextView titleView;

    public ListTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
