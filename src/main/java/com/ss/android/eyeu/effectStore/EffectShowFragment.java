/*
 * Shows one effect-store category as a vertical list of cards and loads more cards from the server
 * in pages of fifteen. One EffectLoadMoreStatus instance is shared with the adapter and the swipe
 * view. onCreate seeds it from any preloaded cards, loadMore checks it and marks it loading, and
 * appendData sets the next state from the size of the page returned. setCategory and setLastScroll
 * must be called before onCreate and onViewCreated for their values to be used. Each load runs on
 * an IO thread with a ten-second timeout and reports on the main thread, where new cards are
 * merged without duplicates and the adapter is notified by range. Tapping a card logs an event,
 * and the card reaches the used listener only if its sticker or filter passes validation.
 */
package com.ss.android.eyeu.effectStore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.api.EyeuApi;
import com.ss.android.eyeu.api.EyeuApiProvider;
import com.ss.android.eyeu.camera.FilterNameUtils;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.model.EffectCategory;
import com.ss.android.eyeu.model.EffectShowCard;
import com.ss.android.eyeu.model.EffectStoreResponse;
import com.ss.android.eyeu.model.FilterItem;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.model.StickerItem;
import com.ss.android.eyeu.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.SsResponse;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EffectShowFragment extends Fragment {

    private static final String TAG = EffectShowFragment.class.getSimpleName();

    @BindView(R.id.swipe_refresh_view)
    SwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.error_page)
    RelativeLayout mErrorPage;
    @BindView(R.id.loading)
    ProgressBar mLoading;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private String categoryName;
    private String categoryDisplayName;
    private EyeuApi api;
    private EffectCardAdapter adapter;
    /**
     * Created in onCreate and handed to both the adapter and SwipeRefreshView, so a status change
     * made here is seen by both without passing it again.
     */
    private EffectLoadMoreStatus loadMoreStatus;
    /**
     * Once set, this is the same list object as category.list and the adapter's data. Pages are
     * appended to it in place rather than replacing it.
     */
    private List<EffectShowCard> cards;
    private EffectCategory category;
    /**
     * Used by the offline load-more paths to run the status change and adapter refresh on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private EffectUsedListener usedListener;
    /**
     * Kept so the adapter created later in onViewCreated gets the last visibility hint, since the
     * hint can arrive before the view exists.
     */
    private boolean userVisible;
    /**
     * Together with lastPosition, passed to SwipeRefreshView.restoreScroll in onViewCreated. Both
     * start at 0.
     */
    private int lastOffset = 0;
    private int lastPosition = 0;
    /**
     * Only the most recent load is held, so onDestroy can unsubscribe it.
     */
    private Subscription loadSubscription;

    /**
     * Collected at any time but attached to the RecyclerView only in onViewCreated, so listeners
     * added after that point are not attached.
     */
    private List<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();

    private AppInfoHelper commonHelper = AppInfoHelper.getInstance();

    /**
     * A null category is ignored and the earlier values stay. cards refers to the category's own
     * list rather than a copy, so later appends also grow category.list.
     */
    public void setCategory(EffectCategory category) throws IllegalArgumentException {
        if (category != null) {
            this.category = category;
            categoryName = this.category.category;
            categoryDisplayName = this.category.category_display_name;
            cards = this.category.list;
        }
    }

    /**
     * Only stores the values; they are applied when onViewCreated calls restoreScroll.
     */
    public void setLastScroll(int offset, int position) throws IllegalArgumentException {
        lastOffset = offset;
        lastPosition = position;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = EyeuApiProvider.getInstance();
        loadMoreStatus = new EffectLoadMoreStatus();
        // Fifteen matches the page size requested in loadMore. A full page leaves status idle, and
        // a shorter page sets it to over; for example, 12 preloaded cards make every later
        // loadMore return at once. More than 15 cards, or no cards, leaves the default idle state.
        if (cards != null && cards.size() > 0) {
            Logger.e(TAG, "onCreate size = " + cards.size() + ", mCategoryName = " + categoryName);
            if (cards.size() == 15) {
                loadMoreStatus.status = EffectLoadMoreStatus.Status.idle;
            } else if (cards.size() < 15) {
                Logger.e(TAG, "onCreate will EffectLoadMoreStatus.Status.over. = " + categoryName);
                loadMoreStatus.status = EffectLoadMoreStatus.Status.over;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Before the view exists, adapter is null and only userVisible records the hint.
        if (adapter != null) {
            adapter.setUserVisible(isVisibleToUser);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect_show, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        EffectItemDecoration decoration = new EffectItemDecoration(getContext());
        mRecyclerView.addItemDecoration(decoration);

        // The adapter receives the same list and status instance, so later appends and status
        // changes need only a notify call.
        adapter = new EffectCardAdapter(getContext(), categoryName);
        adapter.setData(cards, loadMoreStatus);
        if (adapter != null) {
            adapter.setUserVisible(userVisible);
        }
        mRecyclerView.setAdapter(adapter);
        adapter.setOnCardListener(new EffectCardAdapter.OnCardListener() {
            @Override
            public void onCardUsed(EffectShowCard card, int position) {
                Logger.d(TAG, "onUsedEffect card... ");
                try {
                    if (card != null) {
                        JSONObject extra = new JSONObject();
                        extra.put("type", categoryName);
                        extra.put("card_classification", card.type);
                        // The type match ignores case, and a null type counts as an empty string.
                        // A type that is neither sticker nor filter logs an empty name.
                        String effectName = "";
                        if (card.effect != null) {
                            if ("sticker".equals(card.type != null ? card.type.toLowerCase() : "") && card.effect.sticker != null) {
                                effectName = card.effect.sticker.path;
                            }
                            if ("filter".equals(card.type != null ? card.type.toLowerCase() : "") && card.effect.filter != null) {
                                effectName = card.effect.filter.name;
                            }
                        }
                        extra.put("name", effectName);
                        extra.put("card_name", card.name);
                        extra.put("card_position", position);
                        extra.put("card_id", card.id);
                        EventLogger.logEvent("store_card_use", extra);
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                } finally {
                    // A null card or a card that fails validation shows a toast instead of
                    // reaching the listener.
                    if (!isCardValid(card)) {
                        Toast.makeText(getContext(), R.string.effect_store_data_illage_tops, Toast.LENGTH_SHORT).show();
                    } else if (usedListener != null) {
                        usedListener.onEffectUsed(card);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                Logger.d(TAG, "user onLoadMore ... , mCategoryName = " + categoryName);
                // When offline, no request is made. The status becomes error on the main thread
                // and the adapter redraws with that state.
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    loadMore();
                } else {
                    ToastUtils.showToast(getContext(), R.string.please_check_network, 0);
                    mainHandler.post(() -> {
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        });

        // Disabled here; the view still receives the shared status and the refresh and load-more
        // callbacks set below.
        mSwipeRefreshView.setEnabled(false);
        mSwipeRefreshView.setEffectLoadMoreStatus(loadMoreStatus);
        mSwipeRefreshView.setRefreshListener(new SwipeRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike onLoadMore, this path does not check the network first.
                loadMore();
            }

            @Override
            public void onLoadMore() {
                if(NetworkUtils.isNetworkAvailable(getContext())){
                    loadMore();
                }else {
                    Toast.makeText(getContext(),R.string.please_check_network,Toast.LENGTH_SHORT).show();
                    mainHandler.post(() -> {
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        }, mRecyclerView);

        for (RecyclerView.OnScrollListener listener : scrollListeners) {
            mRecyclerView.addOnScrollListener(listener);
        }

        // Applies any position that setLastScroll gave before the view was built.
        mSwipeRefreshView.restoreScroll(lastOffset, lastPosition);
        // With no preloaded cards, the first page is fetched here, and the full-screen spinner
        // stays up until the response or failure handler hides it.
        if (cards == null || (cards != null && cards.size() == 0)) {
            mLoading.setVisibility(View.VISIBLE);
            loadMore();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewCompat.requestApplyInsets(getView());
    }

    private void loadMore() {
        Logger.d(TAG, "onLoadMoreData.....");
        // These status checks stop a second request while one is loading and any request after the
        // category is exhausted. Only idle is changed to loading, so a load started from error
        // runs with the status still error.
        if (loadMoreStatus.status == EffectLoadMoreStatus.Status.loading) {
            Logger.d(TAG, "onLoadMoreData. is loading will return, mCategoryName = " + categoryName);
            return;
        }
        if (loadMoreStatus.status == EffectLoadMoreStatus.Status.over) {
            Logger.d(TAG, "onLoadMoreData. is over will return, mCategoryName = " + categoryName);
            return;
        }
        if (loadMoreStatus.status == EffectLoadMoreStatus.Status.idle) {
            loadMoreStatus.status = EffectLoadMoreStatus.Status.loading;
        }
        loadSubscription = Observable.fromCallable(() -> {
            // Runs synchronously inside fromCallable on the IO scheduler. It passes the app info
            // (an empty string when the helper is null), the category name, the current card count
            // and a page size of 15. For example, with 30 cards loaded it sends 30 and 15.
            SsResponse<ResponseData<EffectStoreResponse>> execute = api.getAllCategory(commonHelper != null ? commonHelper.getAppInfo(getContext()) : "", categoryName, cards != null ? cards.size() : 0, 15).execute();
            List<EffectCategory> result = null;
            if (execute != null && execute.body() != null) {
                EffectStoreResponse effectStoreResponse = execute.body().data;
                if (effectStoreResponse != null && effectStoreResponse.store_list != null && !effectStoreResponse.store_list.isEmpty()) {
                    result = effectStoreResponse.store_list;
                }
            }
            // Null stands for a missing body, missing data or an empty store_list, so appendData
            // never receives an empty list.
            return result;
        }).timeout(10L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                    Logger.d(TAG, "onLoadMoreData, onResponse ........., mCategoryName = " + categoryName);
                    if (mLoading.getVisibility() == View.VISIBLE) {
                        mLoading.setVisibility(View.GONE);
                    }

                    // A null result counts as an error. If cards are already shown, only the
                    // adapter is refreshed; otherwise the full error page replaces the list.
                    if (response == null) {
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                        if ((cards != null) && ((cards == null || cards.size() != 0))) {
                            adapter.notifyDataSetChanged();
                        } else {
                            mErrorPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        appendData(response);
                    }
                }, t -> {
                    Logger.d(TAG, "onLoadMoreData, onFailure ........., mCategoryName = " + categoryName);
                    if (t != null) {
                        t.printStackTrace();
                    }
                    if (mLoading.getVisibility() == View.VISIBLE) {
                        mLoading.setVisibility(View.GONE);
                    }
                    // A failure or timeout is handled the same way as a null result, with the
                    // error page used only when there are no cards.
                    loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                    if (cards == null || cards.size() == 0) {
                        mErrorPage.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Accepts exactly one category whose name equals categoryName. More than one category, a null
     * entry or a different name sets error and adds nothing.
     */
    private void appendData(List<EffectCategory> data) {
        int addLength = 0;
        int position = 0;
        if (data == null) {
            Logger.d(TAG, "addData data == null will return , mCategoryName = " + categoryName);
        } else {
            if (data != null && data.size() > 1) {
                loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                Logger.d(TAG, "addData data Illegal....., mCategoryName = " + categoryName);
            } else {
                EffectCategory category = data.get(0);
                Logger.d(TAG, "addData mCategoryName = " + categoryName + ", category.category = " + (category.category != null ? category.category : "category.category is null"));
                if (category == null || TextUtils.isEmpty(categoryName) || categoryName.equals(category.category) == false) {
                    loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                } else {
                    // With no cards yet, a new list is created and given to both the adapter and
                    // the category, so all three share it.
                    if (cards == null) {
                        cards = new ArrayList<>();
                        adapter.setData(cards, loadMoreStatus);
                        this.category.list = cards;
                    }
                    int length = category.list != null ? category.list.size() : 0;
                    Logger.d(TAG, "addData server length = " + length + ", mCategoryName = " + categoryName);
                    // The next status comes from the server's page length before duplicates are
                    // removed: 15 gives idle, fewer gives over, and more leaves the status
                    // unchanged.
                    if (length == 15) {
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.idle;
                    } else if (length < 15) {
                        Logger.d(TAG, "addData will set over " + categoryName + ", mCategoryName = " + categoryName);
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.over;
                    }
                    // position is where inserted cards start. For example, with 30 cards and a
                    // page of 15 of which 5 are already present, position is 30, addLength is 10,
                    // and notifyItemRangeInserted(30, 10) runs.
                    position = cards.size();
                    appendCards(category.list);
                    addLength = cards.size() - position;
                    Logger.d(TAG, "addData position = " + position + ", addLength = " + addLength + ", mCategoryName = " + categoryName);

                    // A full page that adds nothing new is turned into error so paging does not
                    // stay idle without progress. When nothing is added, only the single item at
                    // position, just past the last card, is refreshed.
                    if (loadMoreStatus.status == EffectLoadMoreStatus.Status.idle && addLength == 0) {
                        loadMoreStatus.status = EffectLoadMoreStatus.Status.error;
                        adapter.notifyItemRangeChanged(position, 1);
                    } else if (addLength == 0) {
                        adapter.notifyItemRangeChanged(position, 1);
                    } else {
                        adapter.notifyItemRangeInserted(position, addLength);
                    }
                }
            }

            // Shows the error page whenever the list is still empty after the merge, whatever
            // status was set.
            if (cards == null || (cards != null && cards.size() == 0)) {
                mErrorPage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A card is valid only when its type is sticker or filter (in any case) and the matching
     * effect passes its own check. Any other type, or a null effect, is invalid.
     */
    private boolean isCardValid(EffectShowCard card) {
        if (card != null && card.effect != null) {
            if (card.type != null && "sticker".equals(card.type.toLowerCase())) {
                return isStickerValid(card.effect.sticker);
            } else if (card.type != null && "filter".equals(card.type.toLowerCase())) {
                return isFilterValid(card.effect.filter);
            }
        }
        return false;
    }

    private boolean isStickerValid(StickerItem item) {
        // The sticker path must already be listed in MainStateHolder.stickerPaths.
        if (item == null || MainStateHolder.stickerPaths.contains(item.path) == false) {
            return false;
        }
        return true;
    }

    private boolean isFilterValid(FilterItem item) {
        // Name and scene must both be present, and scene must equal the scene name that
        // FilterNameUtils derives from the name.
        if (item == null || item.name == null || item.scene == null || FilterNameUtils.getSceneName(item.name).equals(item.scene) == false) {
            return false;
        }
        return true;
    }

    /**
     * Requires cards to be non-null, which appendData ensures first. contains relies on
     * EffectShowCard.equals, and because each added card is checked by later iterations,
     * duplicates inside newCards are dropped as well.
     */
    private void appendCards(List<EffectShowCard> newCards) {
        if (newCards != null && newCards.size() > 0) {
            for (EffectShowCard newCard : newCards) {
                if (cards.contains(newCard) == false) {
                    cards.add(newCard);
                }
            }
        }
    }

    /**
     * Hides the error page and shows the spinner, then goes through the same status guards as any
     * other load.
     */
    @OnClick(R.id.retry)
    public void onRetryPressed() {
        Logger.e(TAG, "onRetryPressed...., mCategoryName = " + categoryName);
        mErrorPage.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        loadMore();
    }

    /**
     * Unsubscribing drops a pending result so its callbacks do not touch views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        adapter.release();
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setUsedListener(EffectUsedListener listener) {
        this.usedListener = listener;
    }

    /**
     * Reads the live scroll offset from the view, or 0 before the view is bound. Its result can be
     * passed back through setLastScroll.
     */
    public int getLastOffset() {
        return mSwipeRefreshView != null ? mSwipeRefreshView.getLastOffset() : 0;
    }

    public int getLastPosition() {
        return mSwipeRefreshView != null ? mSwipeRefreshView.getLastPosition() : 0;
    }

    /**
     * Receives only cards that passed isCardValid.
     */
    public interface EffectUsedListener {
        void onEffectUsed(EffectShowCard card);
    }
}
