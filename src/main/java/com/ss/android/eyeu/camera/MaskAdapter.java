package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's mask strip: position 0 is the "none" entry, drawn with the none drawable of the
 * current shelter style; the others show their icons, faded while not downloaded. A tap reports the
 * position and the item's left edge on screen.
 */
public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskViewHolder> {

    public interface MaskSelectListener {
        void onMaskSelected(int pos, int scroll);
    }

    private static final int DOWNLOADING = 1, DOWNLOADED = 2, FAILED = 3;

    private final LayoutInflater inflater;
    private final int itemSize;
    private final MaskSelectListener listener;
    private final List<MaskItem> masks = new ArrayList<>();
    private final Map<Integer, Integer> states = new HashMap<>();
    private int noneDrawable = R.drawable.none_white;

    public MaskAdapter(Context context, int itemSize, MaskSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
        this.listener = listener;
    }

    public void setMasks(List<MaskItem> items) {
        masks.clear();
        states.clear();
        if (items != null) {
            masks.addAll(items);
        }
    }

    public List<MaskItem> getMasks() {
        return masks;
    }

    public void setNoneDrawable(int drawable) {
        noneDrawable = drawable;
        notifyItemChanged(0);
    }

    public void setDownloading(int position) {
        setState(position, DOWNLOADING);
    }

    public void setDownloaded(int position) {
        setState(position, DOWNLOADED);
    }

    public void setDownloadFailed(int position) {
        setState(position, FAILED);
    }

    private void setState(int position, int state) {
        states.put(position, state);
        notifyItemChanged(position);
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaskViewHolder(inflater.inflate(R.layout.item_mask, parent, false));
    }

    @Override
    public void onBindViewHolder(MaskViewHolder holder, int position) {
        MaskItem item = masks.get(position);
        ViewGroup.LayoutParams params = holder.maskView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.maskView.setLayoutParams(params);
        if (position == 0) {
            holder.maskView.setImageURI("res:///" + noneDrawable);
            holder.maskView.setAlpha(1f);
        } else {
            holder.maskView.setImageURI(item.getMaskInfo().icon);
            Integer state = states.get(position);
            boolean ready = item.isReady() || (state != null && state == DOWNLOADED);
            holder.maskView.setAlpha(ready ? 1f : state != null && state == DOWNLOADING ? 0.7f : 0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return masks.size();
    }

    public class MaskViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView maskView;

        MaskViewHolder(View itemView) {
            super(itemView);
            maskView = (SimpleDraweeView) itemView.findViewById(R.id.mask_icon);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rect r = new Rect();
                    maskView.getGlobalVisibleRect(r);
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMaskSelected(getAdapterPosition(), r.left);
                    }
                }
            });
        }
    }
}
