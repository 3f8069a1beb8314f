/*
 * A horizontal list of share targets that forwards the tapped type to one listener. The
 * constructor must build the adapter before init hands it to the RecyclerView, and setUpInfo later
 * loads the types into it.
 */
package com.lm.share.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lm.components.utils.DimenUtils;
import com.lm.share.pojo.ShareAdapter;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.util.ScreenUtils;

import java.util.ArrayList;

public class SharePlatformLayout extends FrameLayout {

    ShareAppType[] shareTypes;

    private ShareItemClickListener itemClickListener;

    private ShareAdapter adapter;

    public SharePlatformLayout(@NonNull Context context) {
        this(context, null);
    }

    public SharePlatformLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePlatformLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAdapter has to run first, since init passes the adapter to the RecyclerView.
        initAdapter();
        init();
    }

    public void setUpInfo(ShareAppType... shareTypes) {
        this.shareTypes = shareTypes;
        loadShareTypes(shareTypes);
    }

    void initAdapter() {
        int maxItemCnt = 4;
        int screenWidth = ScreenUtils.getScreenWidth(getContext()) - DimenUtils.dp2px(4.0f);
        // Width is split into 4.5 slots so four items and half of the next one show; e.g. a
        // reduced width of 1080 px gives 240 px per item.
        double horizontalInterval = screenWidth * 1.0f / (maxItemCnt + 0.5);
        adapter = new ShareAdapter(getContext());
        adapter.setItemWidth((int) horizontalInterval);
        adapter.setOnItemSelectedListener(new ShareAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ShareAppType type) {
                // The listener is read at click time, so it may be set after the items are loaded.
                if (itemClickListener != null) {
                    itemClickListener.onShareTypeClick(type);
                }
            }
        });
    }

    void init() {
        ShareRecyclerView recyclerView = new ShareRecyclerView(getContext());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the varargs into a list for the adapter; no types give an empty list.
     */
    private void loadShareTypes(ShareAppType[] shareTypes) {
        ArrayList<ShareAppType> appTypes = new ArrayList<>();
        for (ShareAppType appType : shareTypes) {
            appTypes.add(appType);
        }
        adapter.setData(appTypes);
        adapter.notifyDataSetChanged();
    }

    public void setOnShareItemClickLsn(ShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clears the adapter's selected item when the host resumes.
     */
    public void onResume() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public interface ShareItemClickListener {
        void onShareTypeClick(ShareAppType shareType);
    }
}
