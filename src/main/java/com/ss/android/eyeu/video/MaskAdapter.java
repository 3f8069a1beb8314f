package com.ss.android.eyeu.video;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The video screen's mask strip: one icon per cloud mask, keyed by its icon url; position 0 (an
 * empty url) is "no mask". Masks not downloaded yet are drawn faded. A tap reports the position
 * and the item's left edge on screen.
 */
public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskViewHolder> {

    public interface MaskSelectListener {
        void onMaskSelected(int faceIndex, int itemCenter);
    }

    /** Static, as the screen re-registers itself on every resume. */
    private static MaskSelectListener listener;

    private final LayoutInflater inflater;
    private final int itemSize;
    private final List<String> icons = new ArrayList<>();
    private final Set<String> downloaded = new HashSet<>();

    public MaskAdapter(Context context, List<String> icons, int itemSize, int columnCount, MaskSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
        MaskAdapter.listener = listener;
        setData(icons);
    }

    public static void setMaskSelectListener(MaskSelectListener listener) {
        MaskAdapter.listener = listener;
    }

    public void setData(List<String> icons) {
        this.icons.clear();
        if (icons != null) {
            this.icons.addAll(icons);
        }
        notifyDataSetChanged();
    }

    public void markDownloaded(String icon) {
        downloaded.add(icon);
    }

    public void markNotDownloaded(String icon) {
        downloaded.remove(icon);
    }

    public void removeIcon(String icon) {
        icons.remove(icon);
    }

    public int getPosition(String icon) {
        return icons.indexOf(icon);
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaskViewHolder(inflater.inflate(R.layout.item_mask, parent, false));
    }

    @Override
    public void onBindViewHolder(MaskViewHolder holder, int position) {
        String icon = icons.get(position);
        ViewGroup.LayoutParams params = holder.maskView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.maskView.setLayoutParams(params);
        if (position == 0) {
            holder.maskView.setImageURI("res:///" + R.drawable.empty);
            holder.maskView.setAlpha(1f);
        } else {
            holder.maskView.setImageURI(icon);
            holder.maskView.setAlpha(downloaded.contains(icon) ? 1f : 0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public static class MaskViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView maskView;

        MaskViewHolder(View itemView) {
            super(itemView);
            maskView = (SimpleDraweeView) itemView.findViewById(R.id.mask_icon);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rect r = new Rect();
                    maskView.getGlobalVisibleRect(r);
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMaskSelected(getAdapterPosition(), r.left);
                    }
                }
            });
        }
    }
}
