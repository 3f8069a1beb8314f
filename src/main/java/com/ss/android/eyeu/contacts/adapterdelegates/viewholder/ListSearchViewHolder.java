/*
 * Holds the one text view of a search row. ButterKnife.bind assigns it in the constructor, and
 * ListSearchDelegate later gives it text and a click listener.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ListSearchViewHolder extends RecyclerView.ViewHolder{
    public ListSearchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Bind(R.id.list_search)
    public TextView searchTitle;
}
