/*
 * Feeds a grid of sketch pages. The list passed in is kept by reference, and the grid shows one
 * cell per SketchData plus a trailing loading cell. bindItem chooses between the loading and
 * content states and fills the background image, badge and 1-based index. It then sets the cell
 * height from the cell's measured width and the screen's aspect ratio, and remembers the last
 * computed height for cells not yet measured.
 */
package com.ss.android.medialib.illustrator.grid;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.medialib.illustrator.model.SketchData;

import java.util.List;

public class PainterGridAdapter extends BaseAdapter {

    String tag = "PainterDataGridAdapter";
    private LayoutInflater inflater;
    private GridListener listener;
    private Context context;
    List<SketchData> items;
    /**
     * The last height computed from a measured cell; it stays 0 until one is measured.
     */
    int cachedHeight;
    float aspectRatio;
    public interface GridListener {
    }

    class GridViewHolder {
        ImageView loadingView;
        View contentView;
        View itemContainer;
        ImageView imageView;
        TextView indexText;
        ImageView badge;
    }

    public PainterGridAdapter(Context context, List<SketchData> items, GridListener listener) {
        this.context = context;
        // Screen width over height, e.g. 1080 / 1920 = 0.5625.
        aspectRatio = ((float) ScreenUtils.getScreenSize(context).x / ScreenUtils.getScreenSize(context).y);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        // One more than the list size, for the trailing loading cell, so an empty list still
        // yields 1.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Valid only for 0 to items.size() - 1; the loading position has no entry.
     */
    public SketchData getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = new GridViewHolder();
        bindItem(holder, position);
        return null;
    }

    private void bindItem(GridViewHolder holder, final int position) {
        // The last cell is always the loading cell; it has no entry in items.
        if (position == getCount() - 1) {
            setLoadingState(holder, true);
        } else {
            setLoadingState(holder, false);

            // getCount() above 2 means at least two sketches, so the badge shows only then.
            if(getCount() > 2)
                holder.badge.setVisibility(View.VISIBLE);
            else
                holder.badge.setVisibility(View.GONE);

            if(getItemAt(position) != null ) {
                BitmapDrawable d = new BitmapDrawable(context.getResources(), getItemAt(position).background);
                holder.imageView.setImageDrawable(d);
            }
            holder.indexText.setText((position + 1) + "");
        }

        ViewGroup.LayoutParams lp = holder.itemContainer.getLayoutParams();
        // A cell not yet laid out measures 0 wide, so it borrows the last computed height.
        if (holder.itemContainer.getMeasuredWidth() == 0) {
            lp.height = cachedHeight;
        } else {
            // For example, width 270 / 0.5625 = 480, which gives the cell the screen's
            // proportions.
            lp.height = (int) (holder.itemContainer.getMeasuredWidth() / aspectRatio);
            cachedHeight = lp.height;
        }

    }

    void setLoadingState(GridViewHolder holder, boolean loading) {
        holder.contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
        holder.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
