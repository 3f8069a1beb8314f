/*
 * Runs the art filter chooser: a style list under a preview image, with back and apply buttons.
 * The mode is fixed at construction. In the editor it checks which face-only filters the media
 * allows, slides its bottom bar with the host EditController's layer progress, and applies by
 * emitting the preview bitmap. Standalone, it applies by emitting the media paired with the chosen
 * style name. Choosing a style emits its style_name on mStyleSubject, and the rendered result
 * comes back through showBitmap. mCanApply is cleared by showNoNetwork and set again by showBitmap
 * or reset.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.ToastUtils2;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.screen.BaseScreen;
import com.ss.android.eyeu.edit.activity.EditActivityHost;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.controller.EditController;
import com.ss.android.eyeu.edit.controller.LayerListener;
import com.ss.android.eyeu.edit.controller.LayerState;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.util.List;

import rx.subjects.PublishSubject;

public class ArtFilterScreen extends BaseScreen {

    /**
     * Raw type because it carries either a Bitmap or a media/style pair, depending on the
     * constructor used.
     */
    private PublishSubject<Void> mCloseSubject;
    private PublishSubject mApplySubject;
    @BindView(R.id.iv_back)
    View mBackView;
    @BindView(R.id.iv_art_filter)
    ImageView mArtFilterImageView;
    @BindView(R.id.rv_filter)
    RecyclerView mFilterRv;
    @BindView(R.id.iv_apply)
    View mApplyView;
    @BindView(R.id.layout_bottom)
    View mBottomLayout;
    private Context mContext;

    private ArtFilterAdapter mAdapter;
    private MediaInfo mMediaInfo;
    private List<ArtFilter> mFilters;
    private boolean mFromEditor;
    private LayerListener mLayerListener;

    private Bitmap mOriginalBitmap;
    /**
     * mSelectedPosition is the highlighted row; mSelectedIndex is what apply and
     * getSelectedStyleName read. Both start at 1, the first filter after the original, and every
     * setter here moves them together.
     */
    private int mSelectedPosition = 1;
    private boolean mActive;
    private boolean mCanApply = true;
    private int mSelectedIndex = 1;


    /**
     * Each emission is the style_name of a filter to render into the preview.
     */
    public PublishSubject<String> mStyleSubject = PublishSubject.create();

    public ArtFilterScreen(Context context, View root, PublishSubject<Void> closeSubject,
            PublishSubject<Bitmap>
                    applySubject, List<ArtFilter> filters, MediaInfo mediaInfo, boolean fromEditor) {
        super();
        ButterKnife.bind(this, root);
        mContext = context;
        mMediaInfo = mediaInfo;
        mFromEditor = fromEditor;
        mFilters = filters;
        mCloseSubject = closeSubject;
        mApplySubject = applySubject;
        setupViews(context);
    }

    /**
     * Leaves mMediaInfo null; with fromEditor false, an apply click then emits nothing until a
     * MediaInfo is supplied.
     */
    public ArtFilterScreen(Context context, View root, PublishSubject<Void> closeSubject,
            PublishSubject<Pair<MediaInfo, String>> applySubject, List<ArtFilter> filters, boolean fromEditor) {
        super();
        ButterKnife.bind(this, root);
        mContext = context;
        mFromEditor = fromEditor;
        mFilters = filters;
        mCloseSubject = closeSubject;
        mApplySubject = applySubject;
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Standalone, the bottom bar sits flush at the bottom; in the editor its margin follows
        // layer progress below.
        if (!mFromEditor) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mBottomLayout.setLayoutParams(layoutParams);
        }
        // 160dp converted to pixels, the distance the bottom bar slides.
        final int margin = DisplayUtils.dip2px(context, 160f);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloseSubject.onNext(null);
            }
        });

        mApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the original, or having apply disabled, just closes. Otherwise the
                // bitmap currently in the preview is applied, and a missing or non-bitmap drawable
                // also closes.
                if (mSelectedPosition == 0 || !mCanApply) {
                    mCloseSubject.onNext(null);
                    return;
                }

                Drawable drawable = mArtFilterImageView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        //编辑模式下filter的本质是根据imageview的bitmap来进行编辑
                        if (mFromEditor) {
                            mApplySubject.onNext(bitmap);
                        } else {
                            if (mMediaInfo != null) {
                                mApplySubject.onNext(new Pair<>(mMediaInfo, mFilters.get(mSelectedIndex).style_name));
                            }
                        }
                        return;
                    }
                }

                mCloseSubject.onNext(null);
            }
        });

        mActive = true;

        // Face checks run before the adapter exists, so the first bind already shows which filters
        // are unusable.
        if (mFromEditor) {
            updateFaceFilters();
        }

        mAdapter = new ArtFilterAdapter(context, mFilters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRv.setLayoutManager(layoutManager);
        mFilterRv.setAdapter(mAdapter);

        mAdapter.setOnFilterClickListener(new ArtFilterAdapter.FilterClickListener() {
            @Override
            public void onFilterClick(int position, ArtFilter filter) {
                // Re-tapping the current row is ignored, except while apply is disabled; then the
                // tap goes through and requests the style again.
                if (mCanApply && position == mSelectedPosition) {
                    return;
                }
                if (!filter.canUse) {
                    ToastUtils2.showToast(context, R.string.art_filter_need_face);
                    return;
                }
                // The old row is cleared before the new one is set, both rows are redrawn, and
                // mSelectedIndex follows.
                mFilters.get(mSelectedPosition).selected = false;
                filter.selected = true;
                mAdapter.notifyItemChanged(mSelectedPosition);
                mAdapter.notifyItemChanged(position);
                mSelectedPosition = position;
                mSelectedIndex = mSelectedPosition;

                // The original needs no rendering: the editor hides the preview, and standalone
                // mode shows the stored original bitmap. Any other row requests its style through
                // mStyleSubject.
                if (position == 0) {
                    if (mFromEditor) {
                        mArtFilterImageView.setImageBitmap(null);
                        mArtFilterImageView.setVisibility(View.INVISIBLE);
                    } else {
                        mArtFilterImageView.setImageBitmap(mOriginalBitmap);
                        mArtFilterImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mStyleSubject.onNext(filter.style_name);
                }
            }
        });
        if (mFromEditor) {
            mLayerListener = new LayerListener() {
                @Override
                public void onProgress(float progress) {
                    // mActive gates both callbacks, so nothing moves or re-renders while the
                    // preview is hidden.
                    if (!mActive) {
                        return;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
                    // With margin at 160dp: progress 1 gives 0, 0.5 gives -80dp, and 0 gives
                    // -160dp.
                    layoutParams.bottomMargin = (int) (margin * (progress - 1));
                    mBottomLayout.setLayoutParams(layoutParams);
                }

                @Override
                public void onFinish() {
                    if (!mActive) {
                        return;
                    }
                    // When a layer transition ends, the current style is requested again unless
                    // the original is selected.
                    if (mSelectedPosition != 0) {
                        mStyleSubject.onNext(mFilters.get(mSelectedPosition).style_name);
                    }
                }
            };

            // In editor mode mContext must be an EditActivityHost, or this cast throws.
            EditController controller = ((EditActivityHost) mContext).getEditController();
            if (controller != null) {
                controller.addLayerListener(mLayerListener);
            }
        }
    }

    //若返回true则需要刷新，引入这个机制是为了避免不必要的refresh
    private boolean updateFaceFilters() {
        // A face filter is usable only when the media is a person and stickerName is empty or
        // "none"; all other filters are usable. Returns true whenever any face filter is unusable,
        // even if it already was. mMediaInfo must be set if any face filter exists.
        boolean needUpdate = false;
        if (mFilters != null) {
            for (ArtFilter filter : mFilters) {
                if (filter.need_option != null && filter.need_option.face) {
                    filter.canUse = mMediaInfo.isPerson && (TextUtils.isEmpty(mMediaInfo.stickerName) ||
                            mMediaInfo.stickerName.equals("none"));
                    if (!filter.canUse) {
                        needUpdate = true;
                    }
                } else {
                    filter.canUse = true;
                }
            }
        }
        return needUpdate;
    }

    public void reset() {
        // Selects the original row and keeps the current media, since null is passed. Zeroing
        // mSelectedIndex makes getSelectedStyleName return null.
        mCanApply = true;
        mSelectedIndex = 0;
        setMediaInfoAndSelect(null, 0);
    }

    public void showNoNetwork() {
        if (mContext != null) {
            // With apply disabled, the apply button only closes until showBitmap or reset enables
            // it again.
            mCanApply = false;
            ToastUtils2.showToast(mContext, R.string.art_filter_no_network);
        }
    }

    public void close() {
        mCloseSubject.onNext(null);
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
        // Redraws only when the face check reports an unusable filter.
        if (updateFaceFilters()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setMediaInfoAndSelect(MediaInfo mediaInfo, int selectedPosition) {
        //先把上一张大图去掉
        mArtFilterImageView.setImageBitmap(null);
        mArtFilterImageView.setVisibility(View.INVISIBLE);

        // A null mediaInfo keeps the previous one and skips the face check.
        if (mediaInfo != null) {
            mMediaInfo = mediaInfo;
            updateFaceFilters();
        }
        // Guarded because with equal positions, setting true and then false would leave no row
        // selected.
        if (mSelectedPosition != selectedPosition) {
            mFilters.get(selectedPosition).selected = true;
            mFilters.get(mSelectedPosition).selected = false;
        }
        // A full refresh, since face checks may have changed any row; the list then scrolls back
        // to the start.
        mAdapter.notifyDataSetChanged();
        mFilterRv.scrollToPosition(0);

        mSelectedPosition = selectedPosition;
        mSelectedIndex = selectedPosition;
    }

    public String getSelectedStyleName() {
        // Returns the display name, not style_name. Returns null for the original row or while
        // apply is disabled.
        return mCanApply && mSelectedIndex > 0 ? mFilters.get(mSelectedIndex).name : null;
    }

    public void updateFirstThumbnail(String url) {
        mFilters.get(0).url = url;
        mAdapter.notifyItemChanged(0);
    }

    public void showBitmap(Bitmap bitmap) {
        mArtFilterImageView.setImageBitmap(bitmap);
        mArtFilterImageView.setVisibility(View.VISIBLE);
        // A rendered result re-enables apply, undoing showNoNetwork.
        mCanApply = true;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        // Stored for showing the original in standalone mode; the current selection's style is
        // then requested at once.
        mOriginalBitmap = originalBitmap;
        mArtFilterImageView.setImageBitmap(originalBitmap);
        mArtFilterImageView.setVisibility(View.VISIBLE);
        mStyleSubject.onNext(mFilters.get(mSelectedPosition).style_name);
    }

    public void setLayerState(LayerState layerState) {
        if (mFromEditor) {
            EditController controller = ((EditActivityHost) mContext).getEditController();
            if (controller != null) {
                controller.applyLayerState(mBottomLayout, layerState);
            }
        }
    }

    private void clearSelection() {
        if (mFilters != null) {
            for (ArtFilter filter : mFilters) {
                filter.selected = false;
            }
        }
    }

    @Override
    public void release() {
        // Clears the selected flags on the shared entries. The layer listener is removed while
        // mContext is still set, because the host lookup needs it; only then are references
        // dropped.
        clearSelection();
        mOriginalBitmap = null;
        if (mFromEditor) {
            EditController controller = ((EditActivityHost) mContext).getEditController();
            if (controller != null) {
                controller.removeLayerListener(mLayerListener);
            }
        }
        mContext = null;
        mFilters = null;
        mCloseSubject = null;
        mApplySubject = null;
    }

    @Override
    public void setPreviewHidden(boolean hidden) {
        // Hiding also marks the screen inactive, so layer callbacks stop moving the bar or
        // requesting styles.
        mActive = !hidden;
        mArtFilterImageView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

}
