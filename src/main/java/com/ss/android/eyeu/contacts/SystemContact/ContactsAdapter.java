/*
 * Backs a ListView of phone contacts grouped by the first character of each contact's sortLetters,
 * with an invite button on every row. getView reuses rows through ContactViewHolder and shows the
 * catalog header only on the first row of each group, which it finds by comparing
 * getSectionForPosition with getPositionForSection. The grouping only works if the list is already
 * sorted by sortLetters, because getPositionForSection returns the first match from the top. The
 * invite button sends an invite request and then opens an SMS composer prefilled with shareText.
 */
package com.ss.android.eyeu.contacts.SystemContact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<EyeuPhoneContact> contacts;
    private String shareText;
    /**
     * A null list becomes an empty list, so getCount and getView never see null. A non-null list
     * is stored as given rather than copied.
     */
    public void setContacts(List<EyeuPhoneContact> items){
        if(null==items){
            this.contacts=new ArrayList<>();
        }
        else{
            this.contacts=items;
        }
        notifyDataSetChanged();
    }

    public ContactsAdapter(Context context, List<EyeuPhoneContact> items,String shareText) {
        this.context = context;
        if(null==items){
            this.contacts=new ArrayList<>();
        }
        else{
            this.contacts=items;
        }
        this.shareText = shareText;
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a contact after setContacts changes
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EyeuPhoneContact item=contacts.get(position);
        ContactViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_system, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.listAction = (TextView) convertView.findViewById(R.id.list_action);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        // 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(item.sortLetters);
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        // This is the same object as item. It is declared final so the click listener below can
        // capture it.
        final EyeuPhoneContact phoneContact = contacts.get(position);

        viewHolder.title.setText(phoneContact.name);
        viewHolder.listAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite request is sent without waiting for a result. The SMS screen opens
                // either way, even when api is null.
                ContactsApi api = ApiFactory.create(ContactsApi.class);
                if (null != api) {
                    api.inviteFriend(phoneContact.phone).enqueue(new ResponseCallback<Void>());
                }
                Intent sendIntent =new Intent("android.intent.action.SENDTO",Uri.parse("smsto:" + phoneContact.phone));
                sendIntent.putExtra("sms_body",shareText);
                // NEW_TASK is needed when context is not an Activity; startActivity from a
                // non-Activity context fails without it.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
            }
        });

        return convertView;

    }

    public static class ContactViewHolder {
        public TextView title;
        public TextView catalog;
        public TextView listAction;

    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, for example 65 for "A". This throws
        // if sortLetters is empty.
        return contacts.get(position).sortLetters.charAt(0);
    }


    @Override
    public int getPositionForSection(int section) {
        // Linear scan over all contacts, so each getView call costs O(n). Returns -1 when no
        // contact starts with that section character.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).sortLetters;
            char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section array is provided.
        return null;
    }

}
