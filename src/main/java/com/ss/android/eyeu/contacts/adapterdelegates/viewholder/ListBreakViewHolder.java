/*
 * Holds the text view and its enclosing view for a list-break row, both filled by ButterKnife.bind
 * in the constructor.
 */
package com.ss.android.eyeu.contacts.adapterdelegates.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class ListBreakViewHolder extends RecyclerView.ViewHolder {
    public ListBreakViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Bind(R.id.content_text)
    public TextView contenText;

    @Bind(R.id.content)
    public View conten;
}
