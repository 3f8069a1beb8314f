/*
 * Binds a list of AudioCategory entries to rows that show each category's localized name, and
 * marks the row at selectedIndex with the index image and the main text color. A click on a name
 * reports that row's position to OnTypeSelectedListener. The adapter does not move the highlight
 * itself, so the owner must call setSelectedIndex. items and itemCount are replaced together on
 * the main thread, and itemCount starts at 0 so no row is bound before the first list arrives.
 */
package com.lemon.faceu.audiochoose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.libmusicselect.R;
import com.lemon.faceu.common.settings.AppSettings;
import com.lm.components.utils.DimenUtils;

import java.util.List;

public class AudioTypeAdapter extends RecyclerView.Adapter {
    /**
     * Row height of 70 dp, converted to pixels once when the class loads.
     */
    public static final int itemHeight = DimenUtils.dpToPx(70f);
    interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }

    Context mContext;
    OnTypeSelectedListener listener;
    List<AudioCategory> items;
    int itemCount = 0;
    int selectedIndex = 0;

    Handler mUiHandler = new Handler(Looper.getMainLooper());

    public AudioTypeAdapter(Context context,
                            OnTypeSelectedListener listener){
        mContext = context;
        this.listener = listener;
    }

    public void setItems(final List<AudioCategory> items){
        // Posting to the main looper lets callers pass a list from any thread, while the swap and
        // notifyDataSetChanged still run on the main thread as RecyclerView requires.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioTypeAdapter.this.items = items;
                itemCount = AudioTypeAdapter.this.items.size();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * This is not posted, so it must be called on the main thread; all rows are rebound so both
     * the old and the new highlight update.
     */
    public void setSelectedIndex(int position){
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemClp = View.inflate(mContext, R.layout.choose_audio_type_item, null);
        // Width wraps the name, and height fills the list's height.
        itemClp.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        return new TypeViewHolder(itemClp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AudioCategory item = items.get(position);
        final TypeViewHolder typeHolder = (TypeViewHolder) holder;
        typeHolder.nameText.setText(AudioNameLocalizer.getLocalizedName(AppSettings.getInstance().getContext(), item.getName()));
        // The listener keeps the position from bind time; every data change rebinds all rows,
        // which keeps that position current.
        typeHolder.nameText.setOnClickListener(new ItemClickListener(position));
        if(position == selectedIndex){
            typeHolder.indexImage.setVisibility(View.VISIBLE);
            typeHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.app_text));
        }else {
            typeHolder.indexImage.setVisibility(View.GONE);
            typeHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.app_text_hint));
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class ItemClickListener implements View.OnClickListener{
        int index;

        ItemClickListener(int index){
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onTypeSelected(index);
            }
        }
    }

    class TypeViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        ImageView tipImage;
        ImageView indexImage;
        RelativeLayout itemLayout;

        public TypeViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_choose_audio_type_item_name);
            tipImage = (ImageView) itemView.findViewById(R.id.iv_choose_audio_type_item_tip);
            indexImage = (ImageView) itemView.findViewById(R.id.iv_choose_audio_type_item_index);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_choose_audio_type_item);
        }
    }
}
