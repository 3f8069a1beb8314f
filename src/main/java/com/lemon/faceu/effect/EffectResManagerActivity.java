/*
 * Lists removable downloaded stickers in a grid, lets the user select some or all, and after
 * confirmation resets them in EffectStorage. loadData runs on a ThreadHelper thread and hands
 * finished items to the main thread. Deletion also runs off the UI thread and posts its list
 * updates back. resItems and the selection state change only on the main thread, and isDeleting
 * blocks selection and new deletions while a delete runs. The activity posts
 * EffectResManagerExitEvent when it is destroyed.
 */
package com.lemon.faceu.effect;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.events.ClearCurrentEffectEvent;
import com.lemon.faceu.common.events.EffectResManagerExitEvent;
import com.lemon.faceu.common.events.EffectDeletedEvent;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.effect.report.StickerStats;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class EffectResManagerActivity extends BaseFuActivity implements View.OnClickListener {
    private static final String TAG = "EffectResManagerActivity";

    View contentLayout;
    View mEmptyView;
    GridView resGridView;
    TextView deleteButton;

    EffectResAdapter resAdapter;
    ArrayList<EffectResItem> resItems;

    Handler mUiHandler;

    boolean deleteInProgress = false;
    /**
     * Set on the main thread when deletion is confirmed and cleared by the runnable that
     * deleteSelectedEffects posts back; while true, item taps, select-all and delete are ignored.
     */
    boolean isDeleting;

    boolean allSelected = false;
    /**
     * Number of items flagged selected; the click handlers keep it in step with the flags, and it
     * is reset to 0 after a delete.
     */
    int selectedCount;

    /**
     * Effect ids already added by loadData, used to skip duplicates across its two source lists.
     */
    HashSet<Long> effectIdSet;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_effect_res_manger_layout;
    }

    @Override
    protected void onContentReady(FrameLayout rootLayout, Bundle savedInstanceState) {
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.select_all_btn).setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        resGridView = (GridView) findViewById(R.id.res_list);
        contentLayout = (View) findViewById(R.id.content_layout);
        mEmptyView = (View) findViewById(R.id.empty_view);

        resItems = new ArrayList<>();
        resAdapter = new EffectResAdapter();
        mUiHandler = new Handler(Looper.getMainLooper());
        // selectedCount is still 0 here, so the delete button starts disabled.
        updateDeleteButton();
        // Storage is read off the UI thread; loadData posts its results back through mUiHandler.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, "effect_loadData");

        resGridView.setAdapter(resAdapter);
        resGridView.setSelector(new ColorDrawable(0x00000000));

        resGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isDeleting) {
                    return;
                }

                EffectResItem item = resItems.get(position);
                if (item.selected) {
                    // Floored at 0, so the count never goes negative.
                    selectedCount = (selectedCount > 0) ? selectedCount - 1 : 0;
                } else {
                    selectedCount++;
                }

                // Example: with 3 items and 2 selected, tapping the third makes the count 3, which
                // equals the size, so allSelected becomes true and the next select-all tap clears
                // everything.
                allSelected = selectedCount == resItems.size();
                item.selected = item.selected ? false : true;
                updateDeleteButton();
                resAdapter.notifyDataSetChanged();
            }
        });
    }

    public void updateEmptyState() {
        // An empty list hides the grid and shows the empty view instead.
        if (resItems.size() < 1) {
            contentLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public void updateDeleteButton() {
        if (selectedCount == 0) {
            int disabledChar = getResources().getColor(R.color.effect_delete_color);
            deleteButton.setTextColor(disabledChar);
            deleteButton.setText(R.string.str_delete);
            deleteButton.setEnabled(false);
        } else {
            int activeColor = getResources().getColor(R.color.app_color);
            deleteButton.setTextColor(activeColor);
            // Example: with 3 selected, the label is the delete text followed by "(3)";
            // Locale.CHINESE fixes how the number is formatted.
            deleteButton.setText(String.format(Locale.CHINESE, getString(R.string.str_delete) + "(%d)", selectedCount));
            deleteButton.setEnabled(true);
        }
    }

    /**
     * Runs on a ThreadHelper thread. Items are built into a local list and added to resItems only
     * on the main thread, where the adapter reads it.
     */
    public void loadData() {
        effectIdSet = new HashSet<>();
        final ArrayList<EffectResItem> loadedItems = new ArrayList<>();

        // Dirty effects are added first, so when an id appears in both lists the dirty entry is
        // the one kept.
        List<EffectInfo> dirtyEffects = EffectStorage.getInstance().getDirtyEffects2();
        List<EffectInfo> models = EffectStorage.getInstance().getAllEffects();
        List<EffectInfo> modelInfos = new ArrayList<>();

        if (dirtyEffects != null) {
            modelInfos.addAll(dirtyEffects);
        }

        for (EffectInfo model : models) {
            // Only never-collected effects are taken from the full list, so a collected effect
            // appears only if it is also among the dirty ones.
            if (model.getCollectionTime() <= 0) {
                modelInfos.add(model);
            }
        }

        if (modelInfos.size() > 0) {
            for (EffectInfo model : modelInfos) {
                // Example: effect 42 in the dirty list and again as uncollected yields one item,
                // built from the dirty entry.
                if (!effectIdSet.contains(model.getEffectId())) {
                    EffectResItem item = new EffectResItem();
                    item.effectInfo = model;
                    item.iconUrl = model.getIcon();
                    item.selected = false;
                    loadedItems.add(item);
                    effectIdSet.add(model.getEffectId());

                    EffectResInfo resInfo = new EffectResInfo();
                    resInfo.effectId = model.getEffectId();
                    resInfo.effectName = model.getName();
                    item.resInfo = resInfo;
                }
            }
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                resItems.addAll(loadedItems);
                resAdapter.notifyDataSetChanged();
                // 更新 empty state
                updateEmptyState();
            }
        });
    }

    /**
     * Runs on a ThreadHelper thread after confirmation. Each selected effect is reset in storage;
     * list changes are posted back to the main thread, which also clears isDeleting.
     */
    public void deleteSelectedEffects() {
        Logger2.d(TAG, "deleteEffect");
        deleteInProgress = true;

        ArrayList<EffectResItem> removedItems = new ArrayList<>();
        ArrayList<String> removedNames = new ArrayList<>();
        ArrayList<EffectResItem> resCopyList = new ArrayList<>();
        // Iterates a copy, so resItems itself is changed only later on the main thread.
        resCopyList.addAll(resItems);

        int deletedCount = 0;

        for (EffectResItem item : resCopyList) {
            if (!item.selected) {
                continue;
            }

            // When the effect matches CaptureSettings.getTimeA, a ClearCurrentEffectEvent is
            // posted before its files are touched.
            if (item.effectInfo.getEffectId() == CaptureSettings.getTimeA()) {
                EventBus.getInstance().post(new ClearCurrentEffectEvent());
            }

            EffectInfo model = item.effectInfo;
            // Unzipped files are deleted only for download status 3; every selected effect is then
            // reset to status 0 with use time 0.
            if (model.getDownloadStatus() == 3) {
                FileUtils.safeDeleteFileOrDir(model.getUnzipPath());
            }

            model.setDownloadStatus(0);
            model.setUseTime(0L);
            // deletedCount counts only effects whose collection time was set. Example: 3 selected
            // with 1 collected gives 3 names but a count of 1 for the report.
            if (model.getCollectionTime() > 0) {
                model.setCollectionTime(0L);
                deletedCount++;
            }
            EffectStorage.getInstance().saveEffect(model);

            // An EffectDeletedEvent carrying the id is posted when it matches either getTimeA or
            // getTimeB.
            if (CaptureSettings.getTimeA() == model.getEffectId()
                    || CaptureSettings.getTimeB() == model.getEffectId()) {
                EffectDeletedEvent onDeleteEffectEvent = new EffectDeletedEvent();
                onDeleteEffectEvent.mEffectId = model.getEffectId();
                EventBus.getInstance().post(onDeleteEffectEvent);
            }

            removedItems.add(item);
            removedNames.add(item.resInfo.effectName);
        }

        final int finalDeletedCount = deletedCount;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // EffectResItem does not override equals, so removeAll matches the same objects
                // that were taken from the snapshot.
                resItems.removeAll(removedItems);

                // All selected items are gone, so the count returns to 0 and the delete button is
                // disabled again.
                selectedCount = 0;
                updateDeleteButton();

                StickerStats.reportDeleteSticker(removedNames, finalDeletedCount);
                EffectResManagerActivity.this.showTip(EffectResManagerActivity.this.getString(R.string.str_del_succ), -13444413, 1500, 0);
                resAdapter.notifyDataSetChanged();
                updateEmptyState();
                isDeleting = false;
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return android.R.color.transparent;
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy, so listeners learn the manager is closing.
        EffectResManagerExitEvent statusEvent = new EffectResManagerExitEvent();
        EventBus.getInstance().post(statusEvent);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish_btn) {
            this.finish();
        } else if (id == R.id.select_all_btn) {
            // Select-all is ignored while a deletion runs.
            if (isDeleting) {
                return;
            }

            //全选或者取消全选
            if (allSelected) {
                // The count is set to 0 or to the list size, so it matches the flags written by
                // the loops.
                allSelected = false;
                selectedCount = 0;
                updateDeleteButton();
                for (EffectResItem item : resItems) {
                    item.selected = false;
                }
            } else {
                allSelected = true;
                selectedCount = resItems.size();
                updateDeleteButton();
                for (EffectResItem item : resItems) {
                    item.selected = true;
                }
            }
            resAdapter.notifyDataSetChanged();
        } else if (id == R.id.delete_btn) {
            // Needs at least one selected item and no deletion already running.
            if (selectedCount < 1 || isDeleting) {
                return;
            }

            final ConfirmActionDialog confirmActionDialog = new ConfirmActionDialog(this);
            confirmActionDialog.setPositiveText(getString(R.string.str_ok));
            confirmActionDialog.setNegativeText(getString(R.string.str_cancel));

            confirmActionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger2.i(TAG, "delete effect count:%d", selectedCount);
                    EffectResManagerActivity.this.showTip(EffectResManagerActivity.this.getString(R.string.str_del_progress), -13444413, 3600000, -2);
                    // Set before the background work is posted, so taps in the meantime are
                    // already ignored.
                    isDeleting = true;

                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            deleteSelectedEffects();
                        }
                    }, "delete_effect");
                    dialog.dismiss();
                }
            });

            confirmActionDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The confirmation text's placeholder receives the selected count.
            confirmActionDialog.setContentText(String.format(Locale.CHINESE, getString(R.string.str_del_confirm_placeholder), selectedCount));
            confirmActionDialog.show();
        }
    }

    class EffectResAdapter extends BaseAdapter {
        @Override
        public Object getItem(int pos) {
            return getItemAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0; rows are addressed by their position in resItems.
            return 0;
        }

        @Override
        public int getCount() {
            return resItems == null ? 0 : resItems.size();
        }

        public EffectResItem getItemAt(int position) {
            return resItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectResItem resItem = getItemAt(position);

            ResViewHolder holder;

            // Rows are recycled: a view is inflated only when none is passed in, and its
            // ResViewHolder is kept as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(EffectResManagerActivity.this).inflate(R.layout.effect_res_manager_item, null);

                holder = new ResViewHolder();
                holder.resImage = (FuImageView) convertView.findViewById(R.id.res_img);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
                holder.collectionIcon = (ImageView) convertView.findViewById(R.id.iv_collection);
                convertView.setTag(holder);
            } else {
                holder = (ResViewHolder) convertView.getTag();
            }

            if (resItem.selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // The icon URL is the base string stored under KVSysConfigStorage key 20207, or empty
            // if unset, followed by the item's iconUrl.
            String baseUrl = KVSysConfigStorage.getInstance().getString(20207, "");
            String url = baseUrl + resItem.iconUrl;
            holder.resImage.setImageURI(url);

            // The collection mark shows only for effects whose collection time is above 0.
            if (resItem.effectInfo != null && resItem.effectInfo.getCollectionTime() > 0) {
                holder.collectionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.collectionIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    static class ResViewHolder {
        FuImageView resImage;
        ImageView selectedIcon;
        ImageView collectionIcon;
    }

    static class EffectResInfo {
        long effectId;
        String effectName;
    }

    /**
     * One grid row: the effect it stands for, its icon path and its selection flag, which only the
     * main thread changes.
     */
    static class EffectResItem {
        String iconUrl;
        boolean selected;

        EffectInfo effectInfo;
        EffectResInfo resInfo;
    }
}
