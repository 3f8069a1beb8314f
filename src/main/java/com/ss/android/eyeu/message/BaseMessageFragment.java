/*
 * Base for paged message lists. Subclasses supply the adapter through initAdapter, each page
 * through loadData, and the end-of-data test through isOver. One LoadMoreStatus instance, shared
 * by the adapter and the SwipeRefreshView, acts as the paging state. loadMoreData skips the
 * request while it is LOADING or OVER, and the subscriber sets it to NORMAL, OVER or FAILED.
 * firstLoad separates the full-screen empty and network-error states shown before any page arrives
 * from later failures shown only in the footer. The initial load, refresh, load-more and the state
 * view's retry button all go through loadMoreData.
 */
package com.ss.android.eyeu.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.model.ugc.Msg;
import com.ss.android.eyeu.view.LoadingStateView;
import com.ss.android.eyeu.view.SwipeRefreshView;
import com.ss.android.eyeu.view.SwipeRefreshView.LoadMoreStatus;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public abstract class BaseMessageFragment extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_view)
    SwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.loading_view)
    LoadingStateView mStateView;
    protected String category;
    protected MessageAdapter adapter;
    Subscription subscription;
    /**
     * Mirrors setUserVisibleHint; it is forwarded to the adapter only if the adapter already
     * exists at that moment.
     */
    protected boolean visibleToUser;

    /**
     * Posts work to the main thread, where views and the adapter must be touched.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays true until the first non-empty page arrives; it decides whether failures use the
     * full-screen state view or only the footer.
     */
    private boolean firstLoad = true;


    protected String logTag = getClass().getSimpleName();

    /**
     * This same object is handed to the adapter and the SwipeRefreshView, so changing status here
     * changes what both of them show.
     */
    protected SwipeRefreshView.LoadMoreStatus loadMoreStatus = new SwipeRefreshView.LoadMoreStatus();
    protected PageHolder pageHolder = new PageHolder();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;

        if (adapter != null) {
            adapter.setUserVisible(visibleToUser);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg_list, null);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStateView.setup(getContext(),
                R.color.grey_999, R.string.ugc_message_empty, R.drawable.img_empty_gray,
                R.string.ugc_network_unavailable, R.drawable.img_nointernet_gray,
                R.drawable.ugc_loading);
        // The retry subscription is kept so onDestroy can unsubscribe it. A retry shows the
        // spinner and then requests a page.
        subscription = mStateView.retryClicks.subscribe(aVoid -> {
            mStateView.showLoading();
            loadMoreData();
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        //设置item间的divider
        mRecyclerView.addItemDecoration(new MessageItemDecoration(getContext()));

        // initAdapter must assign adapter, because the next line and later callbacks dereference
        // it.
        initAdapter();
        adapter.setLoadMoreStatus(loadMoreStatus);

        mSwipeRefreshView.setLoadMoreStatus(loadMoreStatus);
        mSwipeRefreshView.setEnabled(false);
        mSwipeRefreshView.setRefreshListener(new SwipeRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreData();
            }

            @Override
            public void onLoadMore() {
                Logger.warn(logTag, "onUseLoadMore.....");
                // When offline, no request is made. The toast is shown, and the footer is marked
                // FAILED on the main thread so the user can try again.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.please_check_network, 0);
                    mainHandler.post(()-> {
                        loadMoreStatus.status = SwipeRefreshView.LoadMoreStatus.FAILED;
                        adapter.notifyDataSetChanged();
                    });
                } else {
                    loadMoreData();
                }
            }
        }, mRecyclerView);

        // Initial load: the full-screen spinner shows until the first result or error arrives.
        mStateView.showLoading();
        loadMoreData();
    }

    abstract void initAdapter();
    abstract Observable<List<Msg>> loadData();
    abstract boolean isOver();

    public void loadMoreData() {
        Logger.debug(logTag, "onLoadMoreData.....");
        if (loadMoreStatus.status == LoadMoreStatus.LOADING) {
            Logger.debug(logTag, "onLoadMoreData loading will return");
            return;
        }

        if (loadMoreStatus.status == LoadMoreStatus.OVER) {
            Logger.debug(logTag, "onLoadMoreData over will return");
            return;
        }

        // Only NORMAL moves to LOADING. A call made while FAILED goes on to request without
        // changing status until the result arrives.
        if (loadMoreStatus.status == LoadMoreStatus.NORMAL) {
            loadMoreStatus.status = LoadMoreStatus.LOADING;
        }

        // A null observable counts as a failure; the empty state is shown only before any page has
        // loaded.
        Observable<List<Msg>> observable = loadData();
        if (observable == null) {
            if (firstLoad) {
                mStateView.hideLoading();
                mStateView.showEmpty();
            }
            Logger.info(logTag, "onLoadMoreData observable is null, will return.");
            loadMoreStatus.status = LoadMoreStatus.FAILED;
            return;
        }
        // No scheduler is applied here, and both callbacks update views, so the observable from
        // loadData has to emit on the main thread.
        observable.subscribe(list -> {
            Logger.info(logTag, "onLoadMoreData subscribe . list = " + list);
            mStateView.hideLoading();
            // An empty or null page sets FAILED rather than OVER, so a later load-more or retry
            // asks again.
            if (list == null || list.size() == 0) {
                if (firstLoad) {
                    mStateView.showEmpty();
                }
                loadMoreStatus.status = LoadMoreStatus.FAILED;
            } else {
                // isOver is asked after each non-empty page. OVER makes every later loadMoreData
                // call return early.
                boolean isOver = isOver();
                Logger.debug(logTag, "onLoadMoreData isOver = " + isOver);
                if (isOver) {
                    Logger.debug(logTag, "onLoadMoreData will setSwipeRefreshView.LoadMoreStatus.over");
                    loadMoreStatus.status = LoadMoreStatus.OVER;
                } else {
                    loadMoreStatus.status = LoadMoreStatus.NORMAL;
                }

                // Pages are appended, never replaced, so a refresh that reaches here also adds to
                // the existing list.
                adapter.addItems(list);

                if (firstLoad) {
                    firstLoad = false;
                }
            }
        }, throwable -> {
            Logger.info(logTag, "onLoadMoreData t" );
            if (throwable != null) {
                throwable.printStackTrace();
            }
            mStateView.hideLoading();
            // Before any page has loaded, an error shows full-screen network-error or empty state,
            // and FAILED lets its retry load again. Afterwards it only marks the footer as failed.
            if (firstLoad) {
                loadMoreStatus.status = LoadMoreStatus.FAILED;
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mStateView.showNetworkError();
                } else {
                    mStateView.showEmpty();
                }
            } else {
                loadMoreStatus.status = LoadMoreStatus.FAILED;
                adapter.notifyDataSetChanged();
            }
        });
        Logger.info(logTag, "onLoadMoreData end.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes adapter was created in onViewCreated; the retry subscription is released
        // afterwards if it is still active.
        adapter.release();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
