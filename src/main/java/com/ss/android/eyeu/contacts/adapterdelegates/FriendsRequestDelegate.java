/*
 * Renders incoming friend requests with accept and ignore buttons, and shows each answer in place
 * of the buttons once it succeeds. onCreateViewHolder takes the buttons' default colours and text
 * size from the first inflated row. onBindViewHolder restores those defaults on every bind,
 * because a recycled row may still show an earlier request's result. A tap on either button sends
 * the answer to FriendManager through respondToRequest. The accept button's tag holds the bound
 * request, so the asynchronous result can tell whether the row still shows the same request.
 * Accepting also makes the row's content open a chat with the requester.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.FriendsRequestViewHolder;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRequest;

import java.util.List;

public class FriendsRequestDelegate extends AdapterDelegate<List<DisplayableItem>> {
    private LayoutInflater inflater;
    private FriendsDao friendsService = (FriendsDao) DatabaseManager.getInstance().getDao(FriendsDao.class);
    private Activity activity;
    /**
     * Filled once, by the first onCreateViewHolder call, and reused by every later bind to reset
     * rows. These stay null until a view holder has been created.
     */
    private ColorStateList defaultAcceptColors;
    private ColorStateList defaultIgnoreColors;
    private float defaultTextSize;

    public FriendsRequestDelegate(Activity activity)
    {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int pos) {
        return items.get(pos) instanceof EyeuFriendsRequest;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FriendsRequestViewHolder holder = new FriendsRequestViewHolder(inflater.inflate(R.layout.contact_item_friend_request, parent, false));
        // Only the first holder is sampled. Every row inflates the same layout, so its defaults
        // stand for all rows.
        if (defaultAcceptColors == null) {
            // Both buttons have the layout's default text size.
            defaultAcceptColors = holder.accept.getTextColors();
            defaultIgnoreColors = holder.ignore.getTextColors();
            defaultTextSize = holder.accept.getTextSize();
        }
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull  List<DisplayableItem> items, int pos, @NonNull final RecyclerView.ViewHolder viewHolder, @NonNull  List<Object> payloads) {
        final FriendsRequestViewHolder holder = (FriendsRequestViewHolder) viewHolder;
        final EyeuFriendsRequest request = (EyeuFriendsRequest) items.get(pos);
        FrescoHelper.loadImage(holder.icon, request.image_url);
        holder.name.setText(request.name);
        holder.nameDes.setVisibility(View.VISIBLE);
        holder.nameDes.setText(request.desc);
        holder.accept.setText("接受");
        // The look a success gave an earlier request on this row is undone here.
        holder.accept.setTextColor(defaultAcceptColors);
        holder.accept.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        // Restores the accept background that a successful accept removes from this button.
        holder.accept.setBackgroundResource(R.drawable.bg_contacts_list_add);
        holder.accept.setVisibility(View.VISIBLE);
        holder.accept.setEnabled(true);
        // The tag marks which request this row currently shows. respondToRequest compares it by
        // identity before changing the row, so it must be set on every bind.
        holder.accept.setTag(request);
        // A recycled row may still carry the chat listener from an accepted request, so it is
        // cleared before the new request is bound.
        holder.content.setOnClickListener(null);
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respondToRequest(true, request, holder);
                // The chat listener is attached as soon as the answer is sent, before its result
                // is known. The numeric user id is turned into text for the chat call.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SSChatActivity.startChatByUid(activity, "" + request.user_id);
                    }
                });
                // Disabling the button blocks a second accept while this one is pending. The next
                // bind enables it again.
                holder.accept.setEnabled(false);
            }
        });
        holder.ignore.setText("忽略");
        holder.ignore.setTextColor(defaultIgnoreColors);
        holder.ignore.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        holder.ignore.setVisibility(View.VISIBLE);
        holder.ignore.setEnabled(true);
        holder.ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respondToRequest(false, request, holder);
                // Ignoring removes any chat listener, so tapping the content no longer opens a
                // chat.
                holder.content.setOnClickListener(null);
                // Disabling ignore blocks a repeated tap on the same row until it is bound again.
                holder.ignore.setEnabled(false);
            }
        });
    }


    // Sends the accept/ignore answer and, on success, shows the result in place of the two buttons.
    private void respondToRequest(final boolean accepted, final EyeuFriendsRequest request, final FriendsRequestViewHolder holder)
    {
        // The API object is only checked for null. When it is null, no answer is sent and the row
        // keeps both buttons, while the tapped button stays disabled from its click handler.
        final ContactsApi contactsApi = ApiFactory.create(ContactsApi.class);
        if(contactsApi != null)
        {
            // FriendManager performs the request and reports success through the callback, which
            // then changes the holder's views.
            FriendManager.getInstance().handleFriendRequest(request, accepted, new FriendManager.ResultCallback()
            {
                @Override
                public void onResult(boolean success)
                {
                    // On failure, or when the row shows another request by now, the row is left
                    // unchanged.
                    if(success && holder.accept.getTag() == request)
                    {
                        TextView one;
                        TextView other;
                        String text;
                        // one is the tapped button and gets the result text; other is the opposite
                        // button and is hidden. For example, an ignore restyles the ignore button
                        // with its result label and hides accept.
                        if(accepted)
                        {
                            one = holder.accept;
                            other = holder.ignore;
                            text = "已接受";
                        }
                        else
                        {
                            one = holder.ignore;
                            other = holder.accept;
                            text = "已忽略";
                        }
                        Resources res = activity.getResources();
                        one.setTextColor(res.getColor(R.color.zi6));
                        one.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.zi_size_5));
                        one.setText(text);
                        // Removing the background leaves only styled text, so the answered button
                        // no longer looks like a button.
                        one.setBackgroundDrawable(null);
                        other.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
