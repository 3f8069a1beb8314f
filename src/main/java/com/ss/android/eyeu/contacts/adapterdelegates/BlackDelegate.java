/*
 * Draws EyeuFriends entries of a mixed DisplayableItem list as rows with an avatar and a name. The
 * adapterdelegates library calls isForViewType to choose a delegate for a position,
 * onCreateViewHolder to inflate a black_item_friend row, and onBindViewHolder to fill it. Tapping
 * a row asks the host BlackActivity to show its action dialog for that friend. Under any other
 * host activity the tap does nothing.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.BlackActivity;
import com.ss.baselibrary.image.FrescoHelper;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

public class BlackDelegate extends AdapterDelegate<List<DisplayableItem>> {

    private LayoutInflater inflater;
    private Activity activity;

    public BlackDelegate(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
        // FriendsDelegate matches the same EyeuFriends type, so the two delegates are not told
        // apart by item type.
        return items.get(position) instanceof EyeuFriends;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Passing the parent with attach=false applies the parent's layout params. RecyclerView
        // attaches the row itself.
        return new BlackHolder(inflater.inflate(R.layout.black_item_friend, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int
            position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        BlackHolder viewHolder = (BlackHolder) holder;
        final EyeuFriends friend = (EyeuFriends) items.get(position);
        FrescoHelper.loadImage(viewHolder.listIcon, friend.image_url);
        // The description line is always hidden in this list.
        viewHolder.listNameDes.setVisibility(View.GONE);
        viewHolder.listName.setText(friend.name);
        // The listener is replaced on every bind, so a recycled holder always acts on its current
        // friend.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof BlackActivity)
                    ((BlackActivity) activity).showActionDialog(friend);
            }
        });

    }

    class BlackHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.list_icon)
        SimpleDraweeView listIcon;
        @Bind(R.id.list_name)
        TextView listName;
        @Bind(R.id.list_name_des)
        TextView listNameDes;
        @Bind(R.id.content_view)
        View contentView;

        public BlackHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields through the generated BlackHolder ViewBinder. Those fields
            // are null until this runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
