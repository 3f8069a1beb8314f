package com.lemon.faceu.editor.panel.emoji.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji picker over the picture: group tabs on top, the pasters of every group below. A
 * paster whose image has loaded goes to the callback; the delete button (shown when replacing a
 * placed sticker) removes it, and the close button closes the picker.
 */
public class EmojiPasterPanel extends RelativeLayout implements EmojiManager.EmojiUpdateListener {

    public interface PasterCallback {
        void onPasterSelected(EmojiRecord emojiInfo, Bitmap bitmap, int index);

        void onPasterDeleted();

        void onPanelClosed();
    }

    private PasterCallback pasterCallback;
    private final EmojiManager emojiManager;
    private final PasterAdapter pasterAdapter;
    private final SecondPasterAdapter groupAdapter;
    private final RecyclerView pasterList;
    private final View deleteButton;
    private boolean showed;

    public EmojiPasterPanel(Context context) {
        this(context, null);
    }

    public EmojiPasterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_emoji_paster_panel, this);
        pasterList = findViewById(R.id.rv_emoji_paster_list);
        RecyclerView groupList = findViewById(R.id.rv_emoji_paster_group);
        deleteButton = findViewById(R.id.btn_emoji_paster_delete);

        emojiManager = new EmojiManager(this);
        emojiManager.initEmojiStruct();
        pasterAdapter = new PasterAdapter(context, new ArrayList<PasterPage>(), emojiManager.getUrlPrefix(),
                new PasterAdapter.PasterLoadListener() {
                    @Override
                    public void onPasterDownloaded() {
                    }
                });
        pasterAdapter.setLoadListener(new PasterAdapter.ImageLoadListener() {
            @Override
            public void onLoaded(EmojiRecord record, Bitmap bitmap) {
                if (showed && pasterCallback != null) {
                    pasterCallback.onPasterSelected(record, bitmap, 0);
                }
            }
        });
        pasterList.setLayoutManager(new LinearLayoutManager(context));
        pasterList.setAdapter(pasterAdapter);

        groupAdapter = new SecondPasterAdapter(context, emojiManager.getUrlPrefix(), emojiManager.getEmojiGroups());
        groupAdapter.setSelectListener(new SecondPasterAdapter.SelectListener() {
            @Override
            public void onSelected(int position, boolean fromAdapter) {
                scrollToGroup(position);
            }
        });
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        groupList.setAdapter(groupAdapter);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pasterCallback != null) {
                    pasterCallback.onPasterDeleted();
                }
            }
        });
        findViewById(R.id.btn_emoji_paster_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pasterCallback != null) {
                    pasterCallback.onPanelClosed();
                }
            }
        });

        bindPages();
        emojiManager.loadEmojiData();
    }

    public void setPasterCb(PasterCallback callback) {
        pasterCallback = callback;
    }

    public void prepareForNewPaster() {
        deleteButton.setVisibility(GONE);
    }

    public void prepareForReplacePaster() {
        deleteButton.setVisibility(VISIBLE);
    }

    public void setIfShowed(boolean showed) {
        this.showed = showed;
    }

    /** Drops a paster still loading, so it is not placed after the picker closed. */
    public void resetPasterState() {
        pasterAdapter.cancelPendingDownload();
    }

    /** The manager answers on the request's thread; the pages are bound on the main thread. */
    @Override
    public void onUpdateDone(final boolean updated) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updated) {
                    emojiManager.initEmojiStruct();
                }
                bindPages();
            }
        });
    }

    @Override
    public void onUpdateFailed(boolean hasLocalData) {
        if (hasLocalData) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bindPages();
                }
            });
        }
    }

    private void bindPages() {
        EmojiManager.EmojiGroup[] groups = emojiManager.getEmojiGroups();
        List<PasterPage> pages = new ArrayList<>();
        List<EmojiGroupItem> groupItems = new ArrayList<>();
        if (groups != null) {
            for (EmojiManager.EmojiGroup group : groups) {
                pages.add(new PasterPage(emojiManager.getGroupResources(group), group.name));
                groupItems.add(new EmojiGroupItem(group));
            }
        }
        pasterAdapter.setImageBaseUrl(emojiManager.getUrlPrefix());
        pasterAdapter.setPages(pages);
        groupAdapter.setImageBaseUrl(emojiManager.getUrlPrefix());
        groupAdapter.setItems(groupItems);
    }

    /** Each group takes its title row plus its item rows in the paster list. */
    private void scrollToGroup(int groupIndex) {
        EmojiManager.EmojiGroup[] groups = emojiManager.getEmojiGroups();
        if (groups == null) {
            return;
        }
        int row = 0;
        for (int i = 0; i < groupIndex && i < groups.length; i++) {
            row += new PasterPage(emojiManager.getGroupResources(groups[i]), groups[i].name).getItemCount();
        }
        ((LinearLayoutManager) pasterList.getLayoutManager()).scrollToPositionWithOffset(row, 0);
    }
}
