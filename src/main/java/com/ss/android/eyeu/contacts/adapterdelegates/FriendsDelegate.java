/*
 * Draws EyeuFriends rows with an avatar, a name and a radio button. The behaviour depends on the
 * selectable flag given at construction. When selectable, the radio button shows, and a tap
 * toggles it after the host SendActivity accepts or refuses the change through selectFriend.
 * Otherwise the button is hidden and a tap opens a FriendToChatDialog for that friend. Selection
 * state lives in each friend's isSelect field, so it survives when rows are recycled.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.FriendToChatDialog;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.FriendsViewHolder;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.ss.baselibrary.image.FrescoHelper;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

public class FriendsDelegate extends AdapterDelegate<List<DisplayableItem>> {

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Fixed for the delegate's lifetime. It decides the radio button's visibility and which click
     * listener every row gets.
     */
    private boolean selectable = false;

    public FriendsDelegate(Activity activity, boolean selectable) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.selectable = selectable;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
        return items.get(position) instanceof EyeuFriends;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new FriendsViewHolder(inflater.inflate(R.layout.contact_item_friend, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final FriendsViewHolder viewHolder = (FriendsViewHolder) holder;
        final EyeuFriends friends = (EyeuFriends) items.get(position);
        // A user_id of -1 gets the bundled icon instead of a remote image.
        if (friends.user_id == -1) {
            viewHolder.icon.setImageResource(R.drawable.eyeuwe_icon);
        } else {
            FrescoHelper.loadImage(viewHolder.icon, friends.image_url);
        }
        viewHolder.name.setText(friends.name);

        viewHolder.nameDes.setVisibility(View.GONE);
        viewHolder.radioButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The selection state is reapplied on every bind from friends.isSelect, so a recycled row
        // does not keep an old row's state.
        if (selectable) {
            viewHolder.radioButton.setSelected(friends.isSelect);
        }

        if (selectable) {
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new state is the opposite of what the button shows now. For example, an
                    // unselected button gives select = true.
                    final boolean select = !viewHolder.radioButton.isSelected();
                    if (activity instanceof SendActivity) {
                        SendActivity sendActivity = (SendActivity) activity;
                        // isSelect is set before selectFriend is called, so SendActivity sees the
                        // requested state.
                        friends.isSelect = select;
                        // If selectFriend returns false the button goes back to its previous look.
                        // With select = true, a refusal leaves it unselected.
                        if (sendActivity.selectFriend(friends)) {
                            viewHolder.radioButton.setSelected(select);
                        } else {
                            viewHolder.radioButton.setSelected(!select);
                        }

                    }
                }
            });
        } else {
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new FriendToChatDialog(activity, friends).show();
                }
            });
        }

    }

}
