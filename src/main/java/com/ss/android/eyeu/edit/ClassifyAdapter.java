package com.ss.android.eyeu.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A row of labels (the camera's categories, the GIF speeds): the selected one is drawn full size and
 * opaque, the others at the given scale and alpha. A tap tells the listener the position and the
 * item's left edge on screen (the camera hears onClassifySelected, the GIF editor onItemSelected).
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyViewHolder> {

    public interface ClassifySelectListener {
        default void onClassifySelected(int pos, int scroll) {
        }

        default void onItemSelected(int index, int left) {
        }
    }

    private final Context context;
    private final ClassifySelectListener listener;
    private List<String> names;
    private int textSize = 14;
    private float scale = 1f;
    private float unselectedAlpha = 1f;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int textColor = Color.WHITE;
    private int selectedPosition;

    public ClassifyAdapter(Context context, List<String> names, ClassifySelectListener listener) {
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return new ClassifyViewHolder(text);
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        holder.itemContent.setText(names.get(position));
        holder.itemContent.setTextColor(textColor);
        boolean selected = position == selectedPosition;
        holder.itemContent.setScaleX(selected ? 1f : scale);
        holder.itemContent.setScaleY(selected ? 1f : scale);
        holder.itemContent.setAlpha(selected ? 1f : unselectedAlpha);
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.size();
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemContent;
        public final TextView labelView;

        ClassifyViewHolder(TextView itemView) {
            super(itemView);
            itemContent = itemView;
            labelView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rect r = new Rect();
                    itemContent.getGlobalVisibleRect(r);
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClassifySelected(getAdapterPosition(), r.left);
                        listener.onItemSelected(getAdapterPosition(), r.left);
                    }
                }
            });
        }
    }
}
