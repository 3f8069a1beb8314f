/*
 * Shows one recommended effect as a tappable icon inside an EffectsLayout, with a mark when the
 * effect is collected and indicators for download progress or failure. bind stores the EffectInfo,
 * id and position, loads the icon, and routes taps and long presses to an ItemActionListener. The
 * download listener from getDownloadStatusChangedLsn and both update methods write into the
 * EffectInfo stored by bind, so bind must run first; updateCollection reads that EffectInfo
 * without a null check.
 */
package com.lemon.faceu.effect.panel.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lemon.faceu.uimodule.view.CollectionImageView;

public class EffectRecommendItemView extends FrameLayout {

    /**
     * Receivers get the id and position stored at the latest bind, and on long press the bound
     * EffectInfo itself.
     */
    interface ItemActionListener {
        void onItemClick(long effectId, int position);
        void onItemLongPress(EffectInfo effectInfo);
    }

    private FuImageView effectIcon;
    private ProgressBar downloadProgress;
    private ImageView downloadFailedIcon;
    private EffectsLayout effectLayout;

    private CollectionImageView collectionIcon;
    private long mEffectId;
    private EffectInfo mEffectInfo;
    private int mPosition;

    public EffectRecommendItemView(@NonNull Context context) {
        this(context, null);
    }

    public EffectRecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectRecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view itself, so the children below are found directly
        // on it.
        LayoutInflater.from(context).inflate(R.layout.layout_rec_effect_item_view, this);
        effectIcon = findViewById(R.id.iv_effect_icon);
        downloadProgress = findViewById(R.id.ivDownloadingIcon);
        downloadFailedIcon = findViewById(R.id.iv_download_failed);
        effectLayout = findViewById(R.id.ly_effect_view);
        collectionIcon = findViewById(R.id.iv_collection_icon);
    }

    public void bind(EffectInfo effectInfo, int position, ItemActionListener lsn) {
        // The icon URI is the string stored under config key 20207 followed by the effect's icon
        // path, joined as plain text.
        final String string = KVSysConfigStorage.getInstance().getString(20207);
        this.mEffectInfo = effectInfo;
        this.mEffectId = effectInfo.getEffectId();
        this.mPosition = position;
        // The placeholder is set before the URI so it shows while the icon loads.
        effectIcon.getHierarchy().setPlaceholderImage(R.drawable.sns_ic_sticker_n);
        effectIcon.setImageURI(string + effectInfo.getIcon());
        // Each bind installs a new gesture callback on the inner layout, replacing the one from
        // the previous bind.
        setUpClick(lsn);
        // bind shows or hides the collection mark by the effect's collection time.
        if (effectInfo.getCollectionTime() > 0) {
            collectionIcon.setVisibility(VISIBLE);
        } else {
            collectionIcon.setVisibility(GONE);
        }
    }

    public long getEffectId() {
        return mEffectId;
    }

    public EffectRecommendView.DownloadStatusListener getDownloadStatusChangedLsn () {
        return downloadStatusListener;
    }

    EffectRecommendView.DownloadStatusListener downloadStatusListener =
        new EffectRecommendView.DownloadStatusListener() {
            @Override
            public void onDownloadStatusChanged(int downloadStatus, EffectInfo effectInfo) {
                // Status 1 shows the spinner, 2 the failure icon, and 3 hides both; any other
                // value leaves both indicators as they are but is still stored in the EffectInfo
                // below.
                if (downloadStatus == 1) {
                    downloadFailedIcon.setVisibility(GONE);
                    downloadProgress.setVisibility(VISIBLE);
                } else if (downloadStatus == 2) {
                    downloadFailedIcon.setVisibility(VISIBLE);
                    downloadProgress.setVisibility(GONE);
                } else if (downloadStatus == 3) {
                    downloadFailedIcon.setVisibility(GONE);
                    downloadProgress.setVisibility(GONE);
                }

                if (mEffectInfo != null) {
                    mEffectInfo.setDownloadStatus(downloadStatus);
                }
            }
        };

    /**
     * The callbacks read mEffectId, mPosition and mEffectInfo when the gesture happens, not when
     * they are installed, so a rebound view reports its current item.
     */
    private void setUpClick(final ItemActionListener lsn) {
        if (effectLayout != null) {
            effectLayout.setGestureLsn(new EffectsLayout.GestureCallback() {
                @Override
                public boolean onSingleTap() {
                    if (lsn != null) {
                        lsn.onItemClick(mEffectId, mPosition);
                    }
                    // EffectsLayout discards this return value.
                    return false;
                }

                @Override
                public void onLongPressed() {
                    if (lsn != null) {
                        lsn.onItemLongPress(mEffectInfo);
                    }
                }
            });
        }
    }

    public EffectInfo getEffectInfo() {
        return mEffectInfo;
    }

    public void updateCollection(EffectInfo ei) {

        // Animation is needed when either the old or the new time is not positive: old 0 and new 5
        // animates the mark in, old 3 and new 5 just keeps it visible, and any new value of 0 or
        // less hides it.
        boolean needAnim = mEffectInfo.getCollectionTime() <= 0 || ei.getCollectionTime() <= 0;

        mEffectInfo.setCollectionTime(ei.getCollectionTime());
        if (ei.getCollectionTime() <= 0) {
            collectionIcon.setVisibility(GONE);
        } else {
            if (needAnim) {
                collectionIcon.animateIn();
            } else {
                collectionIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only the stored EffectInfo changes; the progress and failure indicators keep their state
     * until the download listener is called.
     */
    public void updateDownloadState(EffectInfo ei) {
        if (mEffectInfo != null) {
            mEffectInfo.setDownloadStatus(ei.getDownloadStatus());
            mEffectInfo.setDownloadTime(ei.getDownloadTime());
        }
    }
}
