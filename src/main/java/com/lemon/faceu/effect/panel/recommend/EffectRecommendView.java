/*
 * Shows the effects recommended for a source effect as rows stacked by top margin, with a dot icon
 * animated to the selected row. refreshRecommendations loads the source from EffectStorage,
 * rebuilds the rows from its recommendation ids and starts an EffectInfoManager in the background,
 * whose updates refresh each row's download and collection state. A tap downloads the effect if
 * needed and then applies it: it posts an EffectChangeEvent, moves the dot and stores the use time
 * off the main thread. A long press collects an uncollected effect. pickRecommendEffect posts its
 * view changes to the main-thread handler instead of touching views directly.
 */
package com.lemon.faceu.effect.panel.recommend;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectConfigData;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.events.EffectChangeEvent;
import com.lemon.faceu.common.events.EffectCollectionEvent;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.effect.executor.EffectUpdateExecutor;
import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;
import com.lemon.faceu.effect.panel.core.downloader.EffectZipInfo;
import com.lemon.faceu.effect.panel.data.EffectInfoListener;
import com.lemon.faceu.effect.panel.data.EffectInfoManager;
import com.lemon.faceu.effect.report.StickerStats;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 推荐效果面板
 *
 */
public class EffectRecommendView extends FrameLayout implements EffectInfoListener {

    private static final String TAG = EffectRecommendItemView.class.getSimpleName();

    // 推荐效果列表
    private List<EffectRecommendItemView> itemViews = new ArrayList<>();

    // 默认选中
    private ImageView selectedIcon;
    private int selectedIconSize;
    /**
     * Row index of the dot, matched against positions in itemViews.
     */
    private int selectedIndex;
    /**
     * Volatile, so a thread calling pickRecommendEffect sees the last value written by
     * moveSelection or setEffectInfos.
     */
    private volatile long selectedEffectId;
    /**
     * Set to the first recommendation's id, not to the effect that triggered the refresh, and
     * reported as source_id.
     */
    private long sourceEffectId;

    /**
     * Held weakly so this view does not keep the fragment alive. It is used only to reach an
     * activity for vibration.
     */
    private WeakReference<FuFragment> fragmentRef;
    /**
     * Created on the first download, and only once effectDataManager exists.
     */
    private EffectDownloader downloader;
    private volatile boolean recommendShown;
    private EffectInfoManager effectDataManager;

    /**
     * Row height from resources. Rows, the dot's offsets and getItemsHeight are all multiples of
     * it.
     */
    private int itemHeight;

    public EffectRecommendView(Context context) {
        this(context, null);
    }

    public EffectRecommendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        itemHeight = (int) context.getResources().getDimension(R.dimen.rec_effect_item_height);
        selectedIconSize = (int) context.getResources().getDimension(R.dimen.rec_effect_item_selected_icon_size);

        selectedIcon = new ImageView(context);
        selectedIcon.setImageResource(R.drawable.ic_select_effect_dot);
    }

    public void setFragment(FuFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Adds one row per effect at top margin i * itemHeight, then adds the dot last so it draws
     * above the rows. With itemHeight 60 and a 24-pixel icon, three rows sit at 0, 60 and 120, and
     * the dot is centered in row 0 at (60 - 24) / 2 = 18. Callers clear old rows first; an empty
     * or null list adds nothing.
     */
    private void setEffectInfos(List<EffectInfo> effectInfos) {
        if (effectInfos == null
                || effectInfos.size() <= 0) {
            return;
        }

        for (int i = 0; i < effectInfos.size(); ++i) {
            final EffectInfo effectInfo = effectInfos.get(i);

            EffectRecommendItemView itemView = new EffectRecommendItemView(getContext());
            itemView.bind(effectInfo, i, itemClickListener);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
            params.topMargin = i * params.height;
            addView(itemView, params);

            synchronized (itemViews) {
                itemViews.add(itemView);
            }
            setEffectNameAndIds(effectInfo);
        }

        LayoutParams params = new LayoutParams(selectedIconSize, selectedIconSize);
        params.gravity = Gravity.LEFT;
        params.topMargin = (itemHeight - selectedIconSize) / 2;
        selectedIcon.setTranslationY(0);
        addView(selectedIcon, params);

        // Selection state is reset to row 0, together with the dot's translation above.
        sourceEffectId = effectInfos.get(0).getEffectId();
        selectedEffectId = sourceEffectId;
        selectedIndex = 0;

        // The report strings get a trailing comma per effect, which is cut here: "a,b," becomes
        // "a,b".
        if (stickerNames != null && stickerNames.length() > 1) {
            stickerNames = stickerNames.substring(0, stickerNames.length() - 1);
        }

        if (stickerIds != null && stickerIds.length() > 1) {
            stickerIds = stickerIds.substring(0, stickerIds.length() - 1);
        }
    }

    /**
     * removeAllViews also removes the dot, which setEffectInfos adds back.
     */
    public void clearItems() {
        removeAllViews();
        synchronized (itemViews) {
            itemViews.clear();
        }
        stickerNames = "";
        stickerIds = "";
    }

    private void handleItemClick(EffectInfo effectInfo, EffectRecommendItemView itemView) {
        if (effectInfo == null) {
            return;
        }

        // Any status other than 3 starts a download, which applies the effect on success. Status 3
        // applies it straight away.
        if (effectInfo.getDownloadStatus() != 3) {
            startDownload(effectInfo, itemView);
        } else {
            // 如果已经下载，则直接应用
            markEffectUsed(effectInfo, itemView);
        }
    }

    private void startDownload(final EffectInfo effectInfo, final EffectRecommendItemView itemView) {
        if (effectInfo == null) {
            return;
        }

        // Without an EffectInfoManager (for example while initEffectInfoManager has not finished),
        // no downloader can be built, so the tap does nothing.
        if (downloader == null) {
            if (effectDataManager == null) {
                return;
            }

            downloader = new EffectDownloader(effectDataManager);
        }

        // The download runs on the io scheduler with callbacks on the main thread. Subscribing
        // reports status 1 to the row, success reports 3 and then applies the effect, and an error
        // reports 2.
        downloader.downloadEffect(effectInfo.getEffectId(), false, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {

                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        notifyDownloadStatus(1, effectInfo, itemView);
                    }
                }).subscribe(new Consumer<EffectZipInfo>() {

                    @Override
                    public void accept(EffectZipInfo effectZipInfo) throws Exception {
                        notifyDownloadStatus(3, effectInfo, itemView);
                        markEffectUsed(effectInfo, itemView);
                        Logger2.d(TAG, "download effect success:" + effectInfo.getEffectId());
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        notifyDownloadStatus(2, effectInfo, itemView);
                        Logger2.i(TAG, "download effect failed:" + effectInfo.getEffectId());
                    }
                });

        // The download click is reported as soon as the request is set up, with the row's current
        // index.
        int itemIndex = itemViews.indexOf(itemView);
        StickerStats.reportDownloadSticker(false, effectInfo.getName(), itemIndex, "item_rec", -1, effectInfo.getEffectId(), "");
    }

    /**
     * Rows whose context is gone are skipped; otherwise the status goes to the row's own listener.
     */
    private void notifyDownloadStatus(int downloadStatus,
                                      EffectInfo effectInfo,
                                      EffectRecommendItemView itemView) {
        // item无效时直接返回
        if (itemView == null || itemView.getContext() == null) {
            return;
        }

        //noinspection ConstantConditions
        itemView.getDownloadStatusChangedLsn().onDownloadStatusChanged(downloadStatus, effectInfo);
    }

    /**
     * 使用特效
     *
     * @param effectInfo 特效
     */
    private void markEffectUsed(final EffectInfo effectInfo, EffectRecommendItemView itemView) {

        // 广播部分
        EffectChangeEvent event = new EffectChangeEvent();
        // Order matters here: the change event is posted first, then the dot moves, then the use
        // time is written on a background thread.
        event.mEffectId = effectInfo.getEffectId();
        event.effectPath = effectInfo.getName();
        event.resourceUrl = "item_rec";
        event.effectName = "";
        event.needReload = true;
        event.isDefault = effectInfo.getIsGame() == 1;
        event.isCancel = effectInfo.getCollectionTime() > 0;
        event.status = effectInfo.getRatioLimited();
        event.isNew = ShareInfo.shouldShowShare(effectInfo);
        event.isCollected = effectInfo.isAr();
        event.source = effectInfo.getSmallIconType();
        EventBus.getInstance().post(event);

        // 移动选中标记
        moveSelection(effectInfo.getEffectId(), itemView);

        // 更新使用时间
        final EffectInfo infoToUpdate = new EffectInfo(effectInfo);
        // The mask is reset before the setters and read after them, so usedBitMask and values
        // describe only what the setters marked. The upsert then runs on a named background task.
        infoToUpdate.resetMask();
        infoToUpdate.setUseTime(System.currentTimeMillis());
        infoToUpdate.setGroupList(new ArrayList<>());
        final ContentValues values = infoToUpdate.getDatabaseContentValues();
        final long usedBitMask = infoToUpdate.getBitMask();
        infoToUpdate.resetMask();

        ThreadHelper.post(new Runnable() {

            @Override
            public void run() {
                EffectStorage.getInstance().upsertEffectValues(effectInfo.getEffectId(),
                        usedBitMask, values);
            }
        }, "update_use_effect");
    }

    private void moveSelection(long effectId, EffectRecommendItemView itemView) {
        // selectedEffectId is updated even when the row is unchanged; in that case only the dot's
        // movement is skipped.
        selectedEffectId = effectId;
        int index = itemViews.indexOf(itemView);

        if (selectedIndex == index) {
            return;
        }

        // Example: with itemHeight 60, moving from row 0 to row 2 animates translationY from 0 to
        // 120 over 150 ms.
        final int startY = selectedIndex * itemHeight;
        final int endY = index * itemHeight;

        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int curY = (int) animator.getAnimatedValue();
                selectedIcon.setTranslationY(curY);
            }
        });

        animator.setDuration(150);
        animator.start();
        // selectedIndex changes when the animation starts, so a following move starts from the new
        // row's offset.
        selectedIndex = index;
    }

    /**
     * Comma-joined effect names and ids of the current rows. setEffectNameAndIds fills them and
     * clearItems empties them.
     */
    private String stickerNames = "";
    private String stickerIds = "";

    /**
     * Sends the joined names and ids, the fixed bag value "item_rec", sourceEffectId and the given
     * tab as a show_sticker event.
     */
    public void reportRecommendShow(String recTab) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("stickers", stickerNames);
        params.put("sticker_id", stickerIds);
        params.put("sticker_bag", "item_rec");
        params.put("source_id", sourceEffectId);
        params.put("rec_tab", recTab);
        ReportManager.getInstance().reportEvent("show_sticker", params, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * A filter change leaves everything as is. For -413, or a source without node type 1, without
     * recommendation ids or whose ids are all missing from storage, only recommendShown is cleared
     * and the old rows stay. Otherwise the rows are rebuilt and the manager is created if absent.
     */
    public void refreshRecommendations(long effectId, boolean changeFilter) {
        if (changeFilter) {
            return;
        }

        if (effectId == -413L) {
            recommendShown = false;
            return;
        }

        EffectInfo effectInfo = EffectStorage.getInstance().getEffect(effectId);
        if (effectInfo == null || effectInfo.getNodeType() != 1 || effectInfo.getRecommendIds() == null
                || effectInfo.getRecommendIds().size() <= 0) {
            recommendShown = false;
            return;
        }

        List<EffectInfo> effectInfos = new ArrayList<>();
        for (long id : effectInfo.getRecommendIds()) {
            EffectInfo info = EffectStorage.getInstance().getEffect(id);
            if (info != null) {
                effectInfos.add(info);
            }
        }

        if (effectInfos.size() <= 0) {
            recommendShown = false;
            return;
        }

        clearItems();
        setEffectInfos(effectInfos);
        recommendShown = true;

        if (effectDataManager == null) {
            initEffectInfoManager();
        }
    }

    public boolean isRecommendShown() {
        return recommendShown;
    }

    /**
     * Example: three rows with itemHeight 60 give 180.
     */
    public int getItemsHeight() {
        return itemViews.size() * itemHeight;
    }

    /**
     * Returns null unless recommendations are shown. -413 hides them and clears the rows on the
     * main thread. When effectId equals selectedEffectId, the first row's effect is returned and
     * the dot moves back to row 0. Example: with rows 11, 12, 13 and 12 selected, pick(12) returns
     * effect 11 and pick(13) returns null.
     */
    @Nullable
    public EffectInfo pickRecommendEffect(long effectId) {
        if (!recommendShown) {
            return null;
        }

        if (effectId == -413L) {
            recommendShown = false;
            mUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    clearItems();
                }
            });
        } else if (effectId == selectedEffectId) {
            final EffectRecommendItemView itemView;
            synchronized (itemViews) {
                itemView = itemViews.isEmpty() ? null : itemViews.get(0);
            }
            if (itemView != null) {
                final EffectInfo effectInfo = EffectStorage.getInstance().getEffect(itemView.getEffectId());
                if (effectInfo != null) {
                    mUiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            moveSelection(effectInfo.getEffectId(), itemView);
                        }
                    });
                    return effectInfo;
                }
            }
        }

        return null;
    }

    /**
     * Main-looper handler that pickRecommendEffect uses for its view changes.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    EffectRecommendItemView.ItemActionListener itemClickListener = new EffectRecommendItemView.ItemActionListener() {

        @Override
        public void onItemClick(long effectId, int index) {
            // A tap on the already selected effect is ignored, so it is neither applied nor
            // reported twice.
            if (selectedEffectId == effectId) {// 重复点击直接返回
                return;
            }

            // The index passed by the row is used directly as its position in itemViews.
            EffectRecommendItemView itemView = itemViews.get(index);
            EffectInfo effectInfo = EffectStorage.getInstance().getEffect(effectId);
            if (itemView != null && effectInfo != null) {
                handleItemClick(effectInfo, itemView);
                StickerStats.reportClickSticker(false, effectInfo.getName(), index, "item_rec", -1,
                        effectInfo.getEffectId(),
                        "");
            }
        }

        @Override
        public void onItemLongPress(EffectInfo effectInfo) {
            // Only an uncollected effect (collection time 0 or less) is acted on; a long press on
            // a collected one does nothing.
            if (effectInfo.getCollectionTime() <= 0) {
                // 特效未被收藏
                if (fragmentRef != null && fragmentRef.get() != null) {
                    FragmentActivity activity = fragmentRef.get().getActivity();
                    if (activity != null) {
                        ViewUtils.vibratePattern(activity, new long[]{20, 30});
                    }
                }

                // Stores the collection time, sets the has-collected flag, posts
                // EffectCollectionEvent and reports it, in that order.
                markCollected(effectInfo);
                // 记录已收藏过特效
                KVSysConfigStorage.getInstance().setInt("sys_effect_has_collectted", 1);

                // 广播收藏更新事件
                EventBus.getInstance().post(new EffectCollectionEvent());
                // 上报收藏
                reportCollection(effectInfo);
            }
        }
    };

    /**
     * The local config is read on an io thread. The manager is built on the main thread only if
     * still null, so overlapping calls from repeated refreshes create just one, which then starts
     * listening and feeds onEffectInfoUpdated.
     */
    private void initEffectInfoManager() {
        Observable.create(new ObservableOnSubscribe<EffectConfigData>() {

            @Override
            public void subscribe(ObservableEmitter<EffectConfigData> emitter) {
                EffectUpdateExecutor executor = new EffectUpdateExecutor();
                emitter.onNext(executor.getLocalStruct());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EffectConfigData>() {

            @Override
            public void accept(EffectConfigData effectConfigData) throws Exception {
                if (effectConfigData != null && effectDataManager == null) {
                    effectDataManager = new EffectInfoManager(effectConfigData, EffectStorage.getInstance());
                    effectDataManager.startListening();
                    effectDataManager.addListener(EffectRecommendView.this);
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.i(TAG, "initEffectInfoManager failed");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the manager on detach. The next successful refreshRecommendations creates a new
        // one.
        if (effectDataManager != null) {
            effectDataManager.removeListener(this);
            effectDataManager.stopListening();
            effectDataManager = null;
        }
    }

    /**
     * Finds the first row with this id and ignores updates for ids not shown. The two bits are
     * tested separately, so one update can refresh both download and collection state.
     */
    @Override
    public void onEffectInfoUpdated(long effectId, @NotNull EffectInfo effectInfo, long bitMask) {
        // 在当前显示列表中查找effectId对应的item
        EffectRecommendItemView itemView = null;
        for (EffectRecommendItemView item : itemViews) {
            if (item.getEffectId() == effectId) {
                itemView = item;
                break;
            }
        }

        // 特效下载状态
        if ((bitMask & 0x10L) > 0
                && itemView != null) {
            itemView.updateDownloadState(effectInfo);
        }

        // 特效收藏状态
        if ((bitMask & 0x8000000000L) > 0
                && itemView != null) {
            itemView.updateCollection(effectInfo);
        }
    }

    /**
     * Uses the same reset, set, read-mask pattern as markEffectUsed, marking only the collection
     * time.
     */
    private void markCollected(EffectInfo effectInfo) {
        final EffectInfo infoToUpdate = new EffectInfo(effectInfo);
        infoToUpdate.resetMask();
        infoToUpdate.setCollectionTime(System.currentTimeMillis());
        final ContentValues values = infoToUpdate.getDatabaseContentValues();
        final long usedBitMask = infoToUpdate.getBitMask();
        infoToUpdate.resetMask();
        ThreadHelper.post(new Runnable() {

            @Override
            public void run() {
                EffectStorage.getInstance().upsertEffectValues(effectInfo.getEffectId(),
                        usedBitMask, values);
            }
        }, "colection_effect");
    }

    private void reportCollection(EffectInfo effectInfo) {
        // -1 is reported when the effect is not in the current rows.
        int itemIndex = -1;
        for (int i = 0; i < itemViews.size(); i++) {
            EffectRecommendItemView itemView = itemViews.get(i);
            if (itemView.getEffectId() == effectInfo.getEffectId()) {
                itemIndex = i;
                break;
            }
        }

        StickerStats.reportCollectSticker(effectInfo.getEffectId(), effectInfo.getName(), itemIndex, "item_rec", -1);
    }

    /**
     * A null name adds nothing to stickerNames while the id is still added, so the two lists can
     * differ in length. Example: names [a, null] with ids [1, 2] give "a," and "1,2,".
     */
    private void setEffectNameAndIds(EffectInfo effectInfo) {
        if (stickerNames == null) {
            stickerNames = "";
        }

        if (stickerIds == null) {
            stickerIds = "";
        }

        if (effectInfo.getName() != null) {
            stickerNames = stickerNames.concat(effectInfo.getName()).concat(",");
        }

        stickerIds = stickerIds.concat(String.valueOf(effectInfo.getEffectId())).concat(",");
    }

    /**
     * Receives the numeric download status from notifyDownloadStatus: 1 on subscribe, 3 on
     * success, 2 on error.
     */
    interface DownloadStatusListener {
        void onDownloadStatusChanged(int downloadStatus, final EffectInfo effectInfo);
    }
}
