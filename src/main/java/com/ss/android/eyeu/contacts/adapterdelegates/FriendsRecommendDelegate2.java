/*
 * Renders phone-contact rows in a mixed list and turns a tap on the row's action text into an
 * invitation. isForViewType claims any item that is an EyeuPhoneContact, onCreateViewHolder
 * inflates the recommend layout, and onBindViewHolder fills in the name, an optional phone line
 * and the invite action. A tap first sends the invite through ContactsApi and then opens an SMS
 * composer addressed to the contact's phone with a prefilled body.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.contacts.FriendsAdapter;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.FriendsRecommendViewHolder;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import java.util.List;

public class FriendsRecommendDelegate2 extends AdapterDelegate<List<DisplayableItem>> {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Checked at bind time for search mode. It may be null, and then the phone line stays hidden.
     */
    private FriendsAdapter contactsCallback;

    public FriendsRecommendDelegate2(Activity activity, FriendsAdapter contactsCallback)
    {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.contactsCallback = contactsCallback;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int pos) {
        return items.get(pos) instanceof EyeuPhoneContact;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FriendsRecommendViewHolder(inflater.inflate(R.layout.contact_item_friend_recommend, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull  List<DisplayableItem> items, int pos, @NonNull  RecyclerView.ViewHolder viewHolder, @NonNull  List<Object> payloads) {
        FriendsRecommendViewHolder holder = (FriendsRecommendViewHolder) viewHolder;
        final EyeuPhoneContact contact = (EyeuPhoneContact) items.get(pos);
        holder.name.setText(contact.name);
        // The phone number shows under the name only while the adapter is searching. Every other
        // bind sets it GONE, which also clears a VISIBLE left over from a recycled row.
        if(contactsCallback != null && contactsCallback.isSearchMode())
        {
            holder.nameDes.setVisibility(View.VISIBLE);
            holder.nameDes.setText(contact.phone);
        }
        else
            holder.nameDes.setVisibility(View.GONE);
        // The action text is a fixed label set on every bind, so a recycled row never keeps
        // another label.
        holder.actionText.setText("邀请");
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ContactsApi api = ApiFactory.create(ContactsApi.class);
                // When the factory returns no API object, the server call is skipped but the SMS
                // composer still opens. The callback passed to the call is created without any
                // handling of its own here.
                if(api != null)
                    api.inviteFriend(contact.phone).enqueue(new ResponseCallback<>());

                // The smsto: URI carries the recipient, and the sms_body extra fills the message
                // text from a string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.phone));
                intent.putExtra("sms_body", activity.getString(R.string.sms_share));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device can handle smsto:, so there is no composer to open.
                }
            }
        });
    }
}
