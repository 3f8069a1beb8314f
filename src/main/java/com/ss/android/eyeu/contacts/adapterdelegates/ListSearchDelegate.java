/*
 * Renders a TitleItem as a tappable search row whose text comes from a string resource with the
 * item's title filled in. A tap forwards the title to FriendsActivity.searchFriends. The search
 * therefore runs only when the delegate was built with that activity.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.FriendsActivity;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.ListSearchViewHolder;
import com.ss.android.eyeu.contacts.model.TitleItem;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

import java.util.List;

public class ListSearchDelegate extends AdapterDelegate<List<DisplayableItem>> {
    /**
     * Used for string resources and, when it is a FriendsActivity, as the target of the search.
     */
    private Activity activity;
    private LayoutInflater inflater;

    public ListSearchDelegate(Activity activity)
    {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int pos) {
        return items.get(pos) instanceof TitleItem;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ListSearchViewHolder(inflater.inflate(R.layout.contact_item_search, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int pos, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull  List<Object> payloads) {
        ListSearchViewHolder holder = (ListSearchViewHolder) viewHolder;
        final TitleItem title = (TitleItem) items.get(pos);
        // The title fills the resource's format argument, so the row text changes with each item
        // while the wording stays in resources.
        holder.searchTitle.setText(activity.getString(R.string.contacts_item_search, title.title));
        holder.searchTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other activity the row does nothing on tap. The instanceof check keeps
                // the cast below from throwing.
                if(activity instanceof FriendsActivity)
                    ((FriendsActivity) activity).searchFriends(title.title);
            }
        });
    }
}
