/*
 * Renders LabelItem entries as plain section headers. isForViewType claims items of that type,
 * onCreateViewHolder inflates the title layout, and onBindViewHolder copies the label text. No
 * click handling is attached.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.ListTitleViewHolder;
import com.ss.android.eyeu.contacts.model.LabelItem;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

import java.util.List;

public class ListTitleDelegate extends AdapterDelegate<List<DisplayableItem>> {
    /**
     * Built once from the activity in the constructor; the activity itself is not kept.
     */
    private LayoutInflater inflater;

    public ListTitleDelegate(Activity activity)
    {
        super();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int pos) {
        // Only positions holding a LabelItem are routed here, so the cast in onBindViewHolder
        // cannot fail.
        return items.get(pos) instanceof LabelItem;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ListTitleViewHolder(inflater.inflate(R.layout.contact_item_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int pos, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        ListTitleViewHolder holder = (ListTitleViewHolder) viewHolder;
        LabelItem title = (LabelItem) items.get(pos);
        holder.titleView.setText(title.label);
    }
}
