/*
 * Wraps a RecyclerView that shows one conversation's messages stacked from the bottom, fed by a
 * ChatMessageAdapter inside a HeaderAdapterWrapper. bindMessages installs that wrapper and a
 * footer view, and it must run before addMessage, scrollToBottom or setRefreshState(2), which use
 * the installed adapter or the footer. Scrolling near the load-more edge moves refreshState from 0
 * to 1 and, after a delay, calls the registered refresh listener. State 1 blocks further requests
 * until setRefreshState puts it back to 0, and 2 marks that no older messages remain. A shared
 * item animator is switched on only when a single message is added, and it switches itself off
 * once its animations finish.
 */
package com.ss.android.eyeu.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.animation.MessageItemAnimator;
import com.ss.android.eyeu.widget.FooterView;
import com.ss.android.eyeu.widget.HeaderAdapterWrapper;
import com.ss.android.eyeu.widget.LoadMoreScrollListener;

import java.util.List;

public class SSChatMessageListView extends FrameLayout {

    RecyclerView listView;
    View listLayout;
    ChatMessageAdapter messageAdapter;
    FooterView footerView;
    
    private Context context;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private MessageItemAnimator itemAnimator;
    
    // 0: idle, 1: refresh requested by scrolling, 2: footer view is updated
    private int refreshState = 0;
    /**
     * Set by the first bindMessages call and never cleared in this class, so the adapter wrapper
     * and footer are built only once per view.
     */
    private boolean loading = false;
    
    public SSChatMessageListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SSChatMessageListView(Context context) {
        this(context, null);
    }

    public SSChatMessageListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

    private void initView() {
        // The animator turns itself off: when its animations finish it posts a reset of the list's
        // animator to null, so later bulk changes such as prepends and clears appear without
        // animation until addMessage turns it on again.
        itemAnimator = new MessageItemAnimator();
        itemAnimator.setFinishListener(new MessageItemAnimator.FinishListener() {
            @Override
            public void onFinished() {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setItemAnimator(null);
                    }
                });
            }
        });
        itemAnimator.setAddDuration(300);

        context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_chat_message_list, this);
        listView = (RecyclerView) findViewById(R.id.list);
        listLayout = findViewById(R.id.list_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation pinned to the bottom of the view rather
        // than the top.
        layoutManager.setStackFromEnd(true);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(layoutManager);
        // No animator by default; addMessage decides for each message whether it animates.
        listView.setItemAnimator(null);
        messageAdapter = new ChatMessageAdapter(context, this);

        listView.addOnScrollListener(new LoadMoreScrollListener(listView) {
            @Override
            public void onLoadMore() {
                // Only an idle list asks for more; state 1 (request pending) and state 2 (no more
                // messages) both ignore further scroll callbacks.
                if (refreshState == 0) {
                    refreshState = 1;
                    notifyRefresh();
                }
            }
        });
    }
    
    private void notifyRefresh() {
        if (refreshListener != null) {
            // The listener runs 500 ms later on this view's handler; with no listener set the
            // state still becomes 1 and stays there.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListener.onRefresh();
                }
            }, 500);
        }
    }
    
    public void setRefreshState(int state) {
        refreshState = state;
        // State 2 also stops onLoadMore, which reacts only to 0; footerView is created in
        // bindMessages, so that call must come first.
        if (refreshState == 2) {
            footerView.showNoMore();
        }
    }

    public void bindMessages(String conv, List<ChatMessage> messages) {
        if (!loading) {
            loading = true;
            messageAdapter.appendMessages(conv, messages);
            // A new wrapper and footer are built here, and the footer is registered as the
            // wrapper's header view.
            HeaderAdapterWrapper adapterWrapper = new HeaderAdapterWrapper(messageAdapter);
            footerView = new FooterView(getContext());
            adapterWrapper.addHeaderView(footerView);
            listView.setAdapter(adapterWrapper);
        }
    }

    public void resetMessages() {
        // Marking the list as exhausted before clearing keeps a scroll of the now empty list from
        // requesting older messages.
        setRefreshState(2);
        messageAdapter.clear();
        messageAdapter.notifyDataSetChanged();
    }
    
    public ChatMessage getFirstMessage() {
        return messageAdapter.getMessage(0);
    }

    public void prependMessages(List<ChatMessage> messages) {
        messageAdapter.prependMessages(messages);
        // Inserted at position 0 of the inner adapter; for three older messages, items 0 to 2 are
        // reported as new.
        messageAdapter.notifyItemRangeInserted(0, messages.size());
    }

    public void addMessage(ChatMessage message) {
        // Duplicate check by client id: a message already in the adapter is ignored and nothing
        // scrolls.
        for (ChatMessageAdapter.ChatItem item : messageAdapter.getItems()) {
            if (item.message.getClientId() == message.getClientId()) {
                return;
            }
        }
        // Cleared first so the animator choice made for a previous message does not carry over.
        listView.setItemAnimator(null);
        // own messages are only animated for type 7
        if (message.isFromMe()) {
            if (message.getType() == 7) {
                listView.setItemAnimator(itemAnimator);
            }
        } else {
            listView.setItemAnimator(itemAnimator);
        }
        messageAdapter.addMessage(message);
        // Scrolls to the last position of the wrapper, whose count includes the footer view, so
        // the new bottom message comes into view.
        listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
    }

    public void removeMessage(@Nullable ChatMessage message) {
        messageAdapter.updateMessage(message);
    }

    protected void scrollToBottom() {
        // Runs 100 ms later on the list's queue and uses the installed wrapper's count, so
        // bindMessages must have run.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
            }
        }, 100);
    }

}
