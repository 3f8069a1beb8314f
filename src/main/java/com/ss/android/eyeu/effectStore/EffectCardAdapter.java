package com.ss.android.eyeu.effectStore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.model.EffectShowCard;

import java.util.List;

/**
 * The cards of one effect store category, each with its cover, name and a use button, and a last
 * row that shows the load status of the next page (a tap on it after an error loads again). Covers
 * load only while the category's page is the one the user sees.
 */
public class EffectCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CARD = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private List<EffectShowCard> cards;
    private EffectLoadMoreStatus loadMoreStatus;
    private boolean userVisible;
    private OnCardListener listener;

    public EffectCardAdapter(Context context, String categoryName) {
        this.context = context;
    }

    public void setData(List<EffectShowCard> cards, EffectLoadMoreStatus status) {
        this.cards = cards;
        this.loadMoreStatus = status;
        notifyDataSetChanged();
    }

    public void setUserVisible(boolean visible) {
        if (visible != userVisible) {
            userVisible = visible;
            notifyDataSetChanged();
        }
    }

    public void setOnCardListener(OnCardListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    private int cardCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemCount() {
        return cardCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < cardCount() ? TYPE_CARD : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CARD) {
            return new CardHolder(inflater.inflate(R.layout.item_effect_card, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_effect_load_more, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardHolder) {
            final EffectShowCard card = cards.get(position);
            CardHolder cardHolder = (CardHolder) holder;
            cardHolder.name.setText(card.name);
            if (userVisible) {
                Glide.with(context).load(card.cover_url).into(cardHolder.cover);
            } else {
                cardHolder.cover.setImageDrawable(null);
            }
            cardHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardUsed(card, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }
        TextView text = (TextView) holder.itemView.findViewById(R.id.effect_load_more_text);
        EffectLoadMoreStatus.Status status = loadMoreStatus == null ? EffectLoadMoreStatus.Status.idle : loadMoreStatus.status;
        text.setText(status == EffectLoadMoreStatus.Status.error ? R.string.effect_load_more_error
                : status == EffectLoadMoreStatus.Status.over ? R.string.effect_load_more_over : R.string.effect_load_more_loading);
        holder.itemView.setOnClickListener(status != EffectLoadMoreStatus.Status.error ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final View use;

        CardHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.effect_card_cover);
            name = (TextView) itemView.findViewById(R.id.effect_card_name);
            use = itemView.findViewById(R.id.effect_card_use);
        }
    }

    public interface OnCardListener {
        void onCardUsed(EffectShowCard card, int position);

        void onLoadMore();
    }
}
