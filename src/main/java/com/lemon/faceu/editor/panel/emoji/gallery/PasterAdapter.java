/*
 * Shows groups of pasters as a RecyclerView list in which each PasterPage contributes one title
 * row followed by rows of four image cells, and tapping a cell downloads that record's image.
 * Adapter positions are mapped to a page and a row inside it by walking the pages' row counts in
 * order, and itemCount caches their sum, so recountItems must run whenever pages change. One
 * download is tracked at a time through the pending fields. A record's enabled flag marks it as
 * loading, which binding shows as a spinner over a dimmed image. Finished bitmaps go to the
 * ImageLoadListener if one is set; otherwise the PasterLoadListener is told.
 */
package com.lemon.faceu.editor.panel.emoji.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PasterAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The constructor keeps the caller's list as given; setPages replaces it with a copy.
     */
    private List<PasterPage> pages;
    private String imageBaseUrl;
    private ImageLoadListener loadListener;
    private PasterLoadListener pasterListener;
    private int mode;
    /**
     * Cached sum of every page's row count, returned by getItemCount and refreshed only by
     * recountItems.
     */
    private int itemCount;
    /**
     * Full URL, record and adapter position of the one download in flight; startDownload sets all
     * three, and completion resets them, with -1 as the position meaning none.
     */
    private String pendingPath;
    private EmojiRecord pendingItem;
    private int pendingPosition;
    /**
     * When true, binding leaves every cell without a click listener; a successful load sets it
     * back to false.
     */
    private boolean clickDisabled = false;

    /**
     * Bound to the main looper so setPages can be called from any thread while the list itself
     * changes on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public PasterAdapter(Context context, List<PasterPage> pages, String imageBaseUrl, PasterLoadListener listener) {
        mContext = context;
        this.pages = pages;
        this.imageBaseUrl = imageBaseUrl;
        recountItems();
        setHasStableIds(true);
        this.pasterListener = listener;
    }

    /**
     * Sets how the group title rows are laid out.
     * @param mode 0 uses margins, 1 uses padding
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Clears the loading flag on the pending record and refreshes its row so the spinner goes
     * away; only the adapter's state is reset, and no call is made to stop the ImageCache load.
     */
    public void cancelPendingDownload() {
        if (pendingItem != null) {
            pendingItem.setEnabled(false);
            pendingItem = null;
        }
        pendingPath = null;
        if (pendingPosition >= 0) {
            notifyItemChanged(pendingPosition);
        }
    }

    public void setImageBaseUrl(String string) {
        this.imageBaseUrl = string;
    }

    public void setPages(final List<PasterPage> pages1) {

        // Posted rather than run directly so that pages, itemCount and the notify change together
        // on the main thread; until it runs, the adapter still reports the old pages.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                pages = new ArrayList<>(pages1);
                recountItems();
                notifyDataSetChanged();
            }
        });
    }


    interface PasterLoadListener {
        void onPasterDownloaded();
    }

    void setLoadListener(ImageLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public static class PasterHolder extends RecyclerView.ViewHolder {
        LinearLayout pasterContainer;
        RelativeLayout moreContainer;
        TextView titleText;
        RelativeLayout titleContainer;
        FuImageView[] imageViews = new FuImageView[4];
        RelativeLayout[] itemContainers = new RelativeLayout[4];
        ProgressBar[] progressBars = new ProgressBar[4];

        /**
         * Looks up only the views of the given type, so a type-0 holder leaves titleText and
         * moreContainer null, and the other types leave the arrays empty.
         */
        private PasterHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                pasterContainer = (LinearLayout)itemView.findViewById(R.id.ll_gallery_item_paster);
                imageViews[0] = (FuImageView) itemView.findViewById(R.id.iv_gallery_item_one);
                imageViews[1] = (FuImageView) itemView.findViewById(R.id.iv_gallery_item_two);
                imageViews[2] = (FuImageView) itemView.findViewById(R.id.iv_gallery_item_three);
                imageViews[3] = (FuImageView) itemView.findViewById(R.id.iv_gallery_item_four);
                itemContainers[0] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_one);
                itemContainers[1] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_two);
                itemContainers[2] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_three);
                itemContainers[3] = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_item_four);
                progressBars[0] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_one);
                progressBars[1] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_two);
                progressBars[2] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_three);
                progressBars[3] = (ProgressBar) itemView.findViewById(R.id.pb_gallery_item_four);
            } else if (type == 1) {
                moreContainer = (RelativeLayout) itemView.findViewById(R.id.ll_gallery_click_more);
            } else if (type == 2) {
                titleText = (TextView) itemView.findViewById(R.id.tv_gallery_paster_title);
                titleContainer = (RelativeLayout) itemView.findViewById(R.id.rl_gallery_paster_title);
            }
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Row heights are fixed here: 70dp for a paster row, 60dp for the more row and 50dp for a
        // title; any other type gives no holder.
        if (viewType == 0) {
            View view = View.inflate(mContext, R.layout.gallery_item_paster, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(70.0f)));
            return new PasterHolder(view, 0);
        } else if (viewType == 1) {
            View view = View.inflate(mContext, R.layout.gallery_click_more, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(60.0f)));
            return new PasterHolder(view, 1);
        } else if (viewType == 2) {
            View view = View.inflate(mContext, R.layout.gallery_paster_title, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(50.0f)));
            return new PasterHolder(view, 2);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // page is found by the same cumulative row walk that getPositionInPage uses, so both agree
        // on which page owns the position.
        PasterPage page = getPageForPosition(position);
        if (getItemType(position) == 0) {
            // Row index inside the page: row 1 holds records 0 to 3, row 2 records 4 to 7, as
            // PasterPage computes.
            int pasterPosition = getPositionInPage(position);
            for (int i=0; i < 4; i++) {
                ((PasterHolder) holder).itemContainers[i].setBackgroundResource(0);
                String path = page.getImagePath(pasterPosition, i, true);
                EmojiRecord item = page.getItem(pasterPosition, i);
                // An enabled record is one being downloaded, because PasterClickListener turns the
                // flag on and startDownload turns it off, so it shows a spinner over an image at
                // 10% opacity.
                if (item != null && item.isEnabled()) {
                    ((PasterHolder) holder).progressBars[i].setVisibility(View.VISIBLE);
                    ((PasterHolder) holder).imageViews[i].setAlpha(0.1f);
                } else {
                    ((PasterHolder) holder).progressBars[i].setVisibility(View.GONE);
                    ((PasterHolder) holder).imageViews[i].setAlpha(1f);
                }
                ((PasterHolder) holder).imageViews[i].setTag(path);
                if (clickDisabled) {
                    ((PasterHolder) holder).itemContainers[i].setOnClickListener(null);
                } else {
                    // The placeholder path marks a cell with no record, which gets no click
                    // listener; every other cell starts a download of its own record, passing the
                    // row's adapter position so only that row is refreshed.
                    if (!path.equals("image_white_background.png")) {
                        ((PasterHolder) holder).itemContainers[i].setOnClickListener(new PasterClickListener(path, item, position));
                    } else {
                        ((PasterHolder) holder).itemContainers[i].setOnClickListener(null);
                    }
                }
                ((PasterHolder) holder).imageViews[i].setImageURI(imageBaseUrl + path);
            }
        } else if (getItemType(position) == 2) {
            // Mode 0 insets the title with 24dp left and 50dp right margins, and mode 1 applies
            // the same amounts as padding; each branch zeroes the other's spacing, because holders
            // are reused after setMode rebinds them.
            if (mode == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((PasterHolder) holder).titleContainer.getLayoutParams();
                params.leftMargin = DimenUtils.dp2px(24.0f);
                params.rightMargin = DimenUtils.dp2px(50.0f);
                ((PasterHolder) holder).titleContainer.setLayoutParams(params);
                ((PasterHolder) holder).titleContainer.setPadding(0, 0, 0, 0);
            } else if (mode == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((PasterHolder) holder).titleContainer.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                ((PasterHolder) holder).titleContainer.setLayoutParams(params);
                ((PasterHolder) holder).titleContainer.setPadding(DimenUtils.dp2px(24.0f), 0, DimenUtils.dp2px(50.0f), 0);
            }
            ((PasterHolder) holder).titleText.setText(page.getGroupName());
        }

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    // 2 for a page's title row, 0 for a row of pasters, -1 when there are no pages.
    private int getItemType(int position) {
        if (pages != null && pages.size() > 0) {
            int pasterPosition = getPositionInPage(position);
            // Row 0 of every page is its title.
            if (pasterPosition == 0) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Row index of the adapter position inside the page that contains it.
    private int getPositionInPage(int position) {
        // Example with pages of 3 and 2 rows: for position 4 the first loop passes 3 rows and
        // stops inside page 1, the second loop sums the 3 rows before it, and 4 - 3 gives row 1, a
        // paster row.
        int totalRow = 0;
        int pageIndex = 0;
        for (PasterPage page : pages) {
            totalRow += page.getItemCount();
            if (position < totalRow) {
                break;
            }
            pageIndex += 1;
        }
        int positionInPage = 0;
        for (int i=0; i < pageIndex; i++) {
            positionInPage += pages.get(i).getItemCount();
        }
        positionInPage = position - positionInPage;
        return positionInPage;
    }

    /**
     * Uses the same cumulative walk as getPositionInPage and returns null when position is at or
     * beyond the total row count.
     */
    private PasterPage getPageForPosition(int position) {
        int totalRow = 0;
        int pageIndex = 0;
        for (PasterPage page : pages) {
            totalRow += page.getItemCount();
            if (position < totalRow) {
                return pages.get(pageIndex);
            }
            pageIndex += 1;
        }
        return null;
    }

    /**
     * Sums row counts, not paster counts, and stays 0 when pages is null or empty.
     */
    private void recountItems() {
        itemCount = 0;
        if (pages != null && pages.size() > 0) {
            for (PasterPage page : pages) {
                itemCount += page.getItemCount();
            }
        }
    }

    interface ImageLoadListener {
        void onLoaded(EmojiRecord record, Bitmap bitmap);
    }

    /**
     * Captures one cell's path, record and row position at bind time.
     */
    class PasterClickListener implements View.OnClickListener {

        String path;
        EmojiRecord item;
        int position;
        PasterClickListener(String path, EmojiRecord item, int position) {
            this.path = path;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Only one download shows as loading: a previous pending record loses its flag, and
            // its row is refreshed before the new one starts.
            if (!TextUtils.isEmpty(pendingPath) && pendingItem != null) {
                pendingItem.setEnabled(false);
                notifyItemChanged(pendingPosition);
            }
            // The flag is set and the row refreshed before startDownload, so the spinner shows
            // while the image is fetched.
            if (item != null) {
                item.setEnabled(true);
                PasterAdapter.this.notifyItemChanged(position);
                startDownload(item, position);
            }
        }
    }

    /**
     * Records the pending state first, then loads only short URLs containing .png; any other
     * record is reset at once without loading and without notifying either listener.
     */
    private void startDownload(final EmojiRecord record, final int position) {
        pendingPath = imageBaseUrl + record.getShortUrl();
        pendingItem = record;
        pendingPosition = position;
        if (record.getShortUrl().contains(".png")) {
            ImageCache.INSTANCE.loadString(mContext, imageBaseUrl + record.getShortUrl(), new ImageCache.ImageLoadListener() {
                @Override
                public void onLoaded(@NotNull String path, @NotNull Bitmap bitmap) {
                    // Success clears the loading flag, re-enables clicks and refreshes the row
                    // before handing out the bitmap; the listener call comes before the pending
                    // fields are reset.
                    record.setEnabled(false);
                    clickDisabled = false;
                    notifyItemChanged(position);
                    if (loadListener != null) {
                        loadListener.onLoaded(record, bitmap);
                    } else {
                        pasterListener.onPasterDownloaded();
                    }
                    pendingPath = null;
                    pendingItem = null;
                    pendingPosition = -1;
                }

                @Override
                public void onFailed() {
                    // Failure only refreshes the row; pending state is cleared only when this
                    // record is still the pending one, since a later click may already have
                    // replaced it.
                    record.setEnabled(false);
                    notifyItemChanged(position);
                    if (pendingItem == record) {
                        pendingPath = null;
                        pendingItem = null;
                        pendingPosition = -1;
                    }
                }
            });
        } else {
            record.setEnabled(false);
            notifyItemChanged(position);
            pendingPath = null;
            pendingItem = null;
            pendingPosition = -1;
        }
    }
}
