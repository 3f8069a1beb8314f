package com.ss.android.eyeu.edit;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text labels (e.g. the GIF speeds). A tap tells the listener the label's index and the
 * left edge of its view on screen; the selected label is drawn opaque, the others faded.
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyViewHolder> {

    public interface ClassifySelectListener {
        void onItemSelected(int index, int left);
    }

    private final Context context;
    private final List<String> labels;
    private final ClassifySelectListener listener;
    private int textSize = 14;
    private float unselectedAlpha = 1f;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int selectedPosition;

    public ClassifyAdapter(Context context, List<String> labels, ClassifySelectListener listener) {
        this.context = context;
        this.labels = labels;
        this.listener = listener;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(context);
        label.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return new ClassifyViewHolder(label);
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        holder.labelView.setText(labels.get(position));
        holder.labelView.setAlpha(position == selectedPosition ? 1f : unselectedAlpha);
        holder.labelView.setOnClickListener(v -> {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            listener.onItemSelected(holder.getAdapterPosition(), rect.left);
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public static class ClassifyViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;

        ClassifyViewHolder(TextView labelView) {
            super(labelView);
            this.labelView = labelView;
        }
    }
}
