/*
 * Draws BreakItem rows, which have text and an optional left icon, and turns a tap into an action
 * on the host SendActivity. The item's action code picks what happens: 1 shows the friends list, 2
 * opens the system contacts, and 3 to 7 share to a social platform through SendActivity.share. Any
 * other code, or a host that is not a SendActivity, makes the tap do nothing.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.ListBreakViewHolder;
import com.ss.android.eyeu.contacts.model.BreakItem;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.eyeu.share.core.SocializeMedia;

import java.util.List;

public class BreakDelegate extends AdapterDelegate<List<DisplayableItem>> {

    private LayoutInflater inflater;
    private Activity activity;

    public BreakDelegate(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
        return items.get(position) instanceof BreakItem;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ListBreakViewHolder(inflater.inflate(R.layout.contact_item_break, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ListBreakViewHolder viewHolder = (ListBreakViewHolder) holder;
        final BreakItem item = (BreakItem) items.get(position);
        // Zero or a negative iconRes means no icon; BreakItem defaults it to -1. The else branch
        // must still clear the icon, because a recycled holder may carry the icon of an earlier
        // item.
        if (item.iconRes <= 0) {
            // Resource id 0 removes every compound drawable from the text view.
            viewHolder.contenText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            viewHolder.contenText.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        }
        viewHolder.contenText.setText(item.text);

        viewHolder.conten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes without a case, such as 0 or 8, fall through the switch with no effect.
                switch (item.action) {
                    case 1:
                        if (activity instanceof SendActivity) {
                            ((SendActivity) activity).showFriendsList();
                        }
                        break;
                    case 2:
                        if (activity instanceof SendActivity) {
                            ((SendActivity) activity).openSystemContacts();
                        }
                        break;
                    case 3://QQ
                        shareTo(SocializeMedia.QQ);
                        break;
                    case 4://微信
                        shareTo(SocializeMedia.WEIXIN);
                        break;
                    case 5://QQ空间
                        shareTo(SocializeMedia.QZONE);
                        break;
                    case 6://微信朋友圈
                        shareTo(SocializeMedia.WEIXIN_Timeline);
                        break;
                    case 7://新浪微博
                        shareTo(SocializeMedia.SINAWB);
                        break;
                }
            }
        });

    }

    /**
     * Shares only when the host is a SendActivity; otherwise nothing happens.
     */
    private void shareTo(SocializeMedia media) {
        if (activity instanceof SendActivity) {
            ((SendActivity) activity).share(media);
        }
    }
}
