/*
 * Draws recommended-user rows with an avatar, a name, an optional description and an add button.
 * The button's look depends on friend_state. Already-added users get a disabled "已添加" label in the
 * zi6 colour and the zi_size_5 size. Others get the add background with the button's
 * layout-default colour and size, captured from the first holder created. Tapping add sends an
 * addFriend request. On success it marks the model as added and restyles the button, but only if
 * the row still shows that user.
 */
package com.ss.android.eyeu.contacts.adapterdelegates;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.contacts.adapterdelegates.viewholder.FriendsRecommendViewHolder;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

import java.util.List;

public class FriendsRecommendDelegate extends AdapterDelegate<List<DisplayableItem>> {

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Captured once from the first inflated row and restored on not-yet-added rows. A recycled
     * holder may still carry the added styling.
     */
    private ColorStateList defaultActionColors;
    private float defaultActionSize;


    public FriendsRecommendDelegate(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<DisplayableItem> items, int position) {
        return items.get(position) instanceof EyeuFriendsRecommend;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        FriendsRecommendViewHolder viewHolder = new FriendsRecommendViewHolder(inflater.inflate(R.layout.contact_item_friend_recommend, viewGroup, false));
        // Only the first holder sets these, so bind always restores the layout's original styling.
        if (defaultActionColors == null) {
            defaultActionColors = viewHolder.actionText.getTextColors();
            defaultActionSize = viewHolder.actionText.getTextSize();
        }
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull List<DisplayableItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final FriendsRecommendViewHolder viewHolder = (FriendsRecommendViewHolder) holder;
        final EyeuFriendsRecommend recommend = (EyeuFriendsRecommend) items.get(position);
        FrescoHelper.loadImage(viewHolder.icon, recommend.image_url);
        viewHolder.name.setText(recommend.name);
        // A null or empty desc hides the line, so a recycled row does not show an earlier
        // description.
        if (!TextUtils.isEmpty(recommend.desc)) {
            viewHolder.nameDes.setVisibility(View.VISIBLE);
            viewHolder.nameDes.setText(recommend.desc);
        } else {
            viewHolder.nameDes.setVisibility(View.GONE);
        }
        final boolean friend = recommend.friend_state == 1;//1 代表已添加
        viewHolder.actionText.setText(friend ? "已添加" : "添加");
        // Resource 0 removes the background for added users.
        viewHolder.actionText.setBackgroundResource(friend ? 0 : R.drawable.bg_contacts_list_add);
        viewHolder.actionText.setEnabled(!friend);
        // The tag records which recommendation the button currently shows. The success callback
        // checks it before touching the view.
        viewHolder.actionText.setTag(recommend);
        if (friend) {
            viewHolder.actionText.setTextColor(activity.getResources().getColor(R.color.zi6));
            viewHolder.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.zi_size_5));
        } else {
            viewHolder.actionText.setTextColor(defaultActionColors);
            viewHolder.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultActionSize);
        }
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When api is null the tap does nothing.
                ContactsApi api = ApiFactory.create(ContactsApi.class);
                if (null != api) {
                    api.addFriend(recommend.user_id, recommend.source).enqueue(new ResponseCallback<Void>() {
                        @Override
                        public void onSuccess(Void resultObject) {
                            super.onSuccess(resultObject);
                            // The model is updated even if the row has been recycled, so the next
                            // bind of this user shows it as added.
                            recommend.friend_state = 1;
                            // The row may show another user by now.
                            if (viewHolder.actionText.getTag() != recommend) {
                                return;
                            }
                            // This repeats the added styling from onBindViewHolder, and the two
                            // places must stay in step. Clearing the drawable here matches
                            // setBackgroundResource(0) there.
                            final Resources resources = activity.getResources();
                            viewHolder.actionText.setTextColor(resources.getColor(R.color.zi6));
                            viewHolder.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.zi_size_5));
                            viewHolder.actionText.setBackgroundDrawable(null);
                            viewHolder.actionText.setText("已添加");
                            viewHolder.actionText.setEnabled(false);
                        }
                    });
                }
            }
        });
    }
}
