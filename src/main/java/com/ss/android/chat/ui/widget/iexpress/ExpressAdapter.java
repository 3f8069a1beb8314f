/*
 * Feeds a horizontal strip of remote images, one ExpressViewHolder per IExpressBean, each loaded
 * at a fixed row height and widened to its own proportions. bind first requests a decode size from
 * the bean's width and height, then imageListener corrects the view's aspect ratio from the
 * decoded image. Taps travel from the holder's item view to the OnItemClickListener along with the
 * adapter position. getItemCount and binding read the list reference set by setItems directly.
 */
package com.ss.android.chat.ui.widget.iexpress;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ss.android.chat.R;
import com.bytedance.article.common.utility.DensityUtils;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter {


    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
    OnItemClickListener itemClickListener;

    List<IExpressBean> items = new ArrayList<>();

    public ExpressViewHolder createExpressViewHolder(ViewGroup parent, int viewType) {
        return new ExpressViewHolder(parent);
    }

    public void bindViewHolder(ExpressViewHolder holder, int position) {
        holder.bind(items.get(position), position == items.size() - 1);
    }

    public IExpressBean getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the caller must call
     * notifyDataSetChanged, as IExpressView.setData does.
     */
    public void setItems(List<IExpressBean> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ExpressViewHolder.
        bindViewHolder((ExpressViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExpressViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ExpressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final int itemHeight;
        private final int spacing;
        private final int lastSpacing;
        SimpleDraweeView image;

        public ExpressViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iexpress, parent, false));
            // Pixel sizes are computed once per holder from dp values: a 70 dp row height, 2 dp
            // spacing between items and 48 dp after the last item.
            itemHeight = DensityUtils.dp2px(parent.getContext(), 70.0F);
            spacing = DensityUtils.dp2px(parent.getContext(), 2.0F);
            lastSpacing = DensityUtils.dp2px(parent.getContext(), 48.0F);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the item has no current
                // position, so listeners check for it, as IExpressView does.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        private void updateAspectRatio(int width, int height) {
            // Skips images of unknown size, which also keeps the ratio from dividing by zero.
            if (width != 0 && height != 0) {
                // Fixing the height and leaving the width to wrap lets the drawee derive its width
                // from the aspect ratio.
                image.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                image.getLayoutParams().height = itemHeight;
                image.setAspectRatio((float) width / (float) height);
            }
        }

        /**
         * One listener per holder, reused across binds; it reacts only to the final image of each
         * request.
         */
        private BaseControllerListener<ImageInfo> imageListener =
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String s, Object o, Animatable animatable) {
                        onImageInfoSet(s, (ImageInfo) o, animatable);
                    }

                    public void onImageInfoSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        updateAspectRatio(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                };

        public void bind(IExpressBean bean, boolean isLastItem) {
            // Scales the bean's size to the row height for the decode request; for itemHeight 210
            // and a 400 by 200 bean, width is 210 / 200 * 400 = 420.
            int width = (int)((float) itemHeight / bean.height * bean.width);
            ResizeOptions resizeOptions = new ResizeOptions(width, itemHeight);
            ImageLoader.displayWithListener(bean.url, image, resizeOptions, imageListener);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            if (!isLastItem) {
                params.rightMargin = spacing;
            } else {
                params.rightMargin = lastSpacing;
            }
            // The left margin is half the spacing, rounded down by integer division; for example,
            // 5 px spacing gives 2 px.
            params.leftMargin = spacing / 2;
            image.setLayoutParams(params);
        }
    }
}
