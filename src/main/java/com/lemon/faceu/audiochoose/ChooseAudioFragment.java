/*
 * Runs a background-audio picker with two tabs: a local list of built-in and stored audios, and
 * online categories shown as ViewPager pages with a horizontal category bar. Online categories are
 * fetched once by requestOnlineAudios. On success, setupOnlinePages builds one RecyclerView and
 * OnlineAudioAdapter per category, and pages load their items lazily on selection and on scrolling
 * to the end. One MediaPlayer field is shared by local previews and online playback;
 * initMediaPlayer creates or resets it, and stopPlayback releases it. Local picks and online
 * playback both write the selected* fields, which the right title click hands to the
 * ChooserListener.
 */
package com.lemon.faceu.audiochoose;

import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.libmusicselect.R;
import com.lemon.faceu.audio.AudioInfo;
import com.lemon.faceu.audio.AudioStorage;
import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.audio.AudioFocusPlayer;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAudioFragment extends Fragment {

    /**
     * Log tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "FragmentChooseAudio";

    /** 网络音频列表顶部的偏移 */
    static final int pageTopOffset = DimenUtils.dpToPx(185);
    /**
     * Vertical pixel coordinate where the download animation ends; initView pairs it with bubbleX
     * to build bubbleTargetPoint.
     */
    static final int bubbleCenterY = DimenUtils.dpToPx(90);
    /** 气泡初始X坐标 */
    static final int bubbleStartX = ViewUtils.getScreenWidth() - DimenUtils.dpToPx(80);

    /**
     * The single player for previews and online items; null whenever nothing is prepared, because
     * stopPlayback releases it and clears the field.
     */
    MediaPlayer mMediaPlayer;
    AssetFileDescriptor aFd = null;

    /**
     * Built-in audios; replaced by a new list in loadLocalAudios, so adapters must receive it
     * after that call.
     */
    List<AudioInfo> defaultAudios = new ArrayList<>();
    /**
     * Stored audios minus any whose name matches a built-in one; new downloads are inserted at
     * index 0.
     */
    List<AudioInfo> localAudios = new ArrayList<>();

    /**
     * Shows localAudios and defaultAudios together; setData is called again after every change to
     * either list.
     */
    LocalAudioAdapter localAdapter;

    /**
     * Receives the id, path and name of the chosen audio when the right title is clicked.
     */
    ChooserListener selectListener;

    View rootView;
    /**
     * Given a no-op click listener in initView.
     */
    RelativeLayout contentLayout;

    // -----------------------------------顶部-----------------------------------
    RelativeLayout onlineTab;
    TextView onlineTabText;
    RelativeLayout localTab;
    TextView localTabText;
    /**
     * Shown when a download finishes while the online tab is active; selectLocalTabStyle hides it
     * again.
     */
    ImageView localRedDot;
    /**
     * Acts as the confirm button that reports the current selection.
     */
    TextView rightTitleText;
    RelativeLayout onlineLayout;
    /**
     * Shared overlay for the waiting text and the network-error retry prompt; its click listener
     * is swapped between null and retryClickListener.
     */
    RelativeLayout loadingLayout;
    TextView loadingText;

    // -----------------------------------下载效果-----------------------------------
    RelativeLayout downloadAnimLayout;

    // -----------------------------------本地音频-----------------------------------
    RecyclerView localRecycler;
    /**
     * Vertical layout for the local list; it must exist before initView attaches it.
     */
    LinearLayoutManager localLayoutManager;

    // -----------------------------------网络音频-----------------------------------
    ViewPager pageViewPager;
    RecyclerView barRecycler;
    /**
     * These arrays run in parallel, indexed by category position, and are created together in
     * setupOnlinePages; they stay null until online categories load, hence the null checks on
     * pageAdapters throughout.
     */
    RecyclerView[] pageRecyclers;
    LinearLayoutManager barLayoutManager;
    LinearLayoutManager[] pageLayoutManagers;
    AudioTypeAdapter barAdapter;
    OnlineAudioAdapter[] pageAdapters;
    ScrollListener[] pageScrollListeners;

    /**
     * Main-looper handler; network, storage and download callbacks post through it before touching
     * views.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the host through setIsShow; onResume reads it to decide whether to resume audio, and
     * pauseOtherPages refuses online playback while it is false.
     */
    boolean isShowing = false;
    /**
     * End point of the download animation, computed once in initView.
     */
    PointF bubbleTargetPoint;
    int bubbleX;

    /**
     * Built-in audios keyed by name; used to drop duplicate stored audios and handed to every
     * OnlineAudioAdapter.
     */
    HashMap<String, AudioInfo> defaultAudioMap = new HashMap<>();
    /**
     * Null before the first successful response; an empty list if parsing produced no categories.
     */
    List<AudioCategory> onlineCategories;

    /**
     * The "urlpre" value from the response, copied into every category.
     */
    String mPrefix;
    /**
     * True while the index request is in flight; further calls to requestOnlineAudios only show
     * the waiting state.
     */
    boolean isRequesting = false;

    /** ViewPager相关的变量 */
    int currentPageIndex;

    /** 网络音频初始选中的分类页 */
    int initialPageIndex = 0;
    /**
     * Becomes true in setupOnlinePages; retryClickListener uses it to choose between reloading a
     * page and re-requesting the category index.
     */
    boolean onlineLoaded = false;

    //点击播放的网络音频所在的页和位置
    int pendingPageIndex;
    /**
     * Page and item of the online audio last reported by onPlay; set to -1 on stop or on a local
     * pick, so a late onPlaying for another item is ignored.
     */
    int pendingItemIndex;
    //点击播放的音频名称
    String pendingAudioName;
    //点击的网络音频是否作为选中的音频
    boolean isSelectedFromPage;

    //下载好的音频路径
    String downloadedPath;

    //选中的音频路径
    String selectedAudioPath = "";
    /**
     * Name of the current choice, reported on confirm together with selectedAudioId and
     * selectedAudioPath.
     */
    String selectedAudioNameText = "";
    /**
     * Holds a stored audio id for local picks but the item position within its page for online
     * picks; -1 until something is chosen.
     */
    int selectedAudioId = -1;
    String selectedAudioTag = "";

    /**
     * Both callbacks are optional and null-checked before use.
     */
    OnBackClickListener backCallback;
    OnMenuClickListener menuCallback;

    public void setSelectListener(ChooserListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setMenuCallback(OnMenuClickListener menuCallback) {
        this.menuCallback = menuCallback;
    }

    public void setBackCallback(OnBackClickListener backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Releasing the player here means nothing plays while paused; onResume prepares a fresh one.
     */
    @Override
    public void onPause() {
        stopPlayback();
        super.onPause();
    }

    /**
     * Resume order: a downloaded online item wins over the selected local preview. For example,
     * with downloadedPath set and selectedAudioPath also set, playUrl(downloadedPath) runs and the
     * preview is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isShowing) {
            stopPlayback();
        } else if (!TextUtils.isEmpty(downloadedPath)) {
            playUrl(downloadedPath);
        } else if (!TextUtils.isEmpty(selectedAudioPath)) {
            playPreview(selectedAudioPath);
        } else {
            stopPlayback();
        }
    }

    /**
     * Only stores the flag; playback changes only when onResume or pauseOtherPages next reads it.
     */
    public void setIsShow(boolean isShow) {
        isShowing = isShow;
    }

    public boolean isShow() {
        return isShowing;
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unregisters downloadListener with the same key 0 used in onCreateView, so storage changes no
     * longer post into views of the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioStorage.getInstance().removeListener2(0, downloadListener);
    }

    /**
     * Inflates the layout, registers downloadListener, and looks up every view. Both layout
     * managers are created before initView, which attaches the local one and leads to online setup
     * that uses the bar one.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_choose_audio, container, false);
        AudioStorage.getInstance().addListener2(0, downloadListener);
        // -----------------------------------顶部-----------------------------------
        localTab = rootView.findViewById(R.id.rl_frag_choose_audio_local);
        localTabText = rootView.findViewById(R.id.tv_frag_choose_audio_local);
        localRedDot = rootView.findViewById(R.id.iv_frag_choose_audio_local_point);
        onlineTab = rootView.findViewById(R.id.rl_frag_choose_audio_online);
        onlineTabText = rootView.findViewById(R.id.tv_frag_choose_audio_online);
        onlineLayout = rootView.findViewById(R.id.rl_frag_choose_audio_online_audio);
        barRecycler = rootView.findViewById(R.id.rv_frag_choose_audio_online_audio_bar);
        pageViewPager = rootView.findViewById(R.id.vp_frag_choose_audio_online_audio);

        // -----------------------------------本地音频-----------------------------------
        localRecycler = rootView.findViewById(R.id.rv_frag_choose_audio_local_audio);
        contentLayout = rootView.findViewById(R.id.rl_choose_audio_content);

        MaterialTilteBar materialTilteBar = rootView.findViewById(R.id.rl_frag_choose_audio_title);
        materialTilteBar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                if (backCallback != null) {
                    backCallback.onBackClicked();
                }
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        rightTitleText = materialTilteBar.getRightTitle();
        // Colors the right title from a resource, so it needs a live context at this point.
        rightTitleText.setTextColor(getContext().getResources().getColor(R.color.bg_back_text));
        // -----------------------------------下载效果-----------------------------------
        downloadAnimLayout = rootView.findViewById(R.id.rl_choose_audio_download_anim_layout);
        loadingLayout = rootView.findViewById(R.id.rl_frag_choose_audio_loading);
        loadingText = rootView.findViewById(R.id.tv_frag_choose_audio_loading);

        localLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        barLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        initView();
        return rootView;
    }

    /**
     * Computes the animation target and wires the tab listeners, then loads and binds the local
     * lists and opens the online tab first. Example bubbleX for a 1080 px wide screen at 3 px per
     * dp: (540 − 45) / 2 = 247 with integer division, plus 3 = 250.
     */
    void initView() {
        bubbleX = ((ViewUtils.getScreenWidth() / 2) - DimenUtils.dpToPx(15)) / 2 + DimenUtils.dpToPx(1);
        bubbleTargetPoint = new PointF(bubbleX, bubbleCenterY);

        // 吞掉点击事件
        contentLayout.setOnClickListener(blankClickListener);
        localTab.setOnClickListener(localTabClickListener);
        onlineTab.setOnClickListener(onlineTabClickListener);

        // Must run before the adapter is given the lists, because it replaces both list objects.
        loadLocalAudios();

        localAdapter = new LocalAudioAdapter(getActivity(), audioSelectListener);
        localAdapter.setData(localAudios, defaultAudios);
        localRecycler.setLayoutManager(localLayoutManager);
        localRecycler.setAdapter(localAdapter);
        localRecycler.setHasFixedSize(false);
        rightTitleText.setOnClickListener(rightTitleClickListener);

        // The online tab is the initial state; this selects its style and starts the category
        // request.
        showOnlineTab();

        adjustStatusBarPadding();
    }

    /**
     * Adds top padding equal to the notch height, and only when that height is positive.
     */
    private void adjustStatusBarPadding() {
        int height = NotchUtil.getNotchHeight(getContext());
        if (height > 0) {
            rootView.setPadding(0, height, 0, 0);
        }
    }

    /**
     * 获取贝塞尔曲线的控制点
     *
     * @param start 起始点
     * @param end   终点
     * @return Point
     */
    PointF computeControlPoint(PointF start, PointF end) {
        // The x value is a third of the sum of the two x values, and y keeps the start height. For
        // example, start x 1000 and end x 250 give a control point at x ≈ 416.7 on the start line.
        float pointX = (end.x + start.x) / 3;
        float pointY = start.y;
        return new PointF(pointX, pointY);
    }

    /**
     * Entry point for the host to preset a choice: a non-empty path starts a looping preview, an
     * empty one stops playback. The adapter is skipped when the view does not exist yet.
     */
    public void setSelectedAudio(int selectedAudioId, String selectedAudioPath) {
        this.selectedAudioId = selectedAudioId;
        this.selectedAudioPath = selectedAudioPath;
        if (!TextUtils.isEmpty(this.selectedAudioPath)) {
            playPreview(this.selectedAudioPath);
        } else {
            stopPlayback();
        }

        if (localAdapter != null) {
            localAdapter.setSelectedAudioId(selectedAudioId);
        }
    }

    /**
     * Resets every page adapter that is not in state 0 and clears isSelectedFromPage; the shared
     * player itself is not touched.
     */
    public void stopAllPageAudio() {
        if (pageAdapters != null) {
            for (OnlineAudioAdapter adapter : pageAdapters) {
                if (adapter.getPlayState() != 0) {
                    adapter.setPlayState(0);
                }
            }
        }

        isSelectedFromPage = false;
    }

    /**
     * Resets all online page play states, hides the online and loading views, highlights the
     * stored selection, and replays its preview if a path is set.
     */
    void showLocalTab() {
        if (pageAdapters != null) {
            for (OnlineAudioAdapter adapter : pageAdapters) {
                if (adapter.getPlayState() != 0) {
                    adapter.setPlayState(0);//stop all page playing
                }
            }
        }

        loadingLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        localRecycler.setVisibility(View.VISIBLE);
        selectLocalTabStyle();

        isSelectedFromPage = false;

        localAdapter.updateSelectedAudio(selectedAudioId);

        // Restarts the local preview, because any online playback was stopped just above by
        // resetting page states.
        if (!TextUtils.isEmpty(this.selectedAudioPath)) {
            playPreview(this.selectedAudioPath);
        } else {
            stopPlayback();
        }
    }

    /**
     * Visibility of the online and loading views is left to requestOnlineAudios, which picks them
     * by request state.
     */
    void showOnlineTab() {
        selectOnlineTabStyle();
        localRecycler.setVisibility(View.GONE);

        requestOnlineAudios();
    }

    /**
     * The selected flag set here is what the rest of the class reads through localTab.isSelected()
     * to tell which tab is active.
     */
    void selectLocalTabStyle() {
        localTab.setSelected(true);
        onlineTab.setSelected(false);
        localTab.setBackgroundResource(R.drawable.bg_switch_btn_left_selected);
        onlineTab.setBackgroundResource(R.drawable.bg_switch_btn_right_normal);
        localTabText.setTextColor(getResources().getColor(R.color.white));
        onlineTabText.setTextColor(getResources().getColor(R.color.app_color));
        localRedDot.setVisibility(View.GONE);
    }

    /**
     * Mirror of selectLocalTabStyle; the red dot is left as it is.
     */
    void selectOnlineTabStyle() {
        localTab.setSelected(false);
        onlineTab.setSelected(true);
        localTab.setBackgroundResource(R.drawable.bg_switch_btn_left_normal);
        onlineTab.setBackgroundResource(R.drawable.bg_switch_btn_right_selected);
        localTabText.setTextColor(getResources().getColor(R.color.app_color));
        onlineTabText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Stops and releases the player and clears the field so the next initMediaPlayer builds a new
     * one; a close failure on the descriptor is only logged.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (aFd != null) {
            try {
                aFd.close();
            } catch (IOException ex) {
                Logger2.e(TAG, "close audio descriptor", ex);
            }
            aFd = null;
        }
    }


    /**
     * Creates the {@code mMediaPlayer} field, or resets it if it already exists.
     */
    private void initMediaPlayer() {
        // A fresh AudioFocusPlayer is built only when none exists; otherwise reset returns the
        // existing one to idle so setDataSource may be called again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new AudioFocusPlayer(new AudioFocusPlayer.FocusListener() {
                @Override
                public void onFocusGained() {

                }

                @Override
                public void onFocusAbandoned() {

                }

                @Override
                public void onFocusLost(boolean b) {
                    // When the flag is true: on the local tab, clearing the selection stops
                    // playback; on the online tab, the player is paused and every page's play
                    // state is reset.
                    Logger2.d(TAG, "loss focus");
                    if (b) {
                        if (localTab.isSelected()) {
                            ChooseAudioFragment.this.setSelectedAudio(0, null);
                        } else {
                            mMediaPlayer.pause();
                            pauseAllPages();
                        }
                    }
                }
            });
        } else {
            mMediaPlayer.reset();
        }
    }

    /**
     * Clears downloadedPath so onResume will not prefer an online item afterwards. The player is
     * initialised even for an empty path, which leaves it reset and silent.
     */
    private void playPreview(String audioPath) {
        downloadedPath = "";

        initMediaPlayer();

        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        prepareAssetOrPath(audioPath);
    }

    /**
     * Sets the data source, loops, and prepares asynchronously; AudioPreparedListener captures the
     * current selectedAudioPath so it can check on preparation whether that path is still
     * selected.
     */
    private void prepareAssetOrPath(String audioPath) {
        try {
            // The prefix test reads the selectedAudioPath field; every caller of playPreview
            // passes that same field, so it matches the argument.
            if (selectedAudioPath.startsWith("assets://")) {
                if (aFd != null) {
                    aFd.close();
                    aFd = null;
                }
                aFd = AppSettings.getInstance().getContext().getAssets().openFd(audioPath.substring("assets://".length()));
                // A negative declared length means the length is unknown, so the whole descriptor
                // is used instead of an offset and length.
                if (aFd.getDeclaredLength() < 0) {
                    mMediaPlayer.setDataSource(aFd.getFileDescriptor());
                } else {
                    mMediaPlayer.setDataSource(aFd.getFileDescriptor(), aFd.getStartOffset(), aFd.getDeclaredLength());
                }
            } else {
                mMediaPlayer.setDataSource(audioPath);
            }
            mMediaPlayer.setOnPreparedListener(new AudioPreparedListener(selectedAudioPath));
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException ioe) {
            Logger2.e(TAG, "setDataSource onPreviewAudioFailed!", ioe);
        }
    }

    /**
     * Unlike playPreview, this keeps downloadedPath, which onResume uses to resume the online
     * item.
     */
    private void playUrl(String audioUrl) {
        initMediaPlayer();

        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }

        prepareUrl(audioUrl);
    }

    /**
     * PlayOnPreparedListener starts playback as soon as preparation finishes, with no check
     * against the selection.
     */
    private void prepareUrl(String audioUrl) {
        try {
            mMediaPlayer.setDataSource(audioUrl);
            mMediaPlayer.setOnPreparedListener(new PlayOnPreparedListener());
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException ioe) {
            Logger2.e(TAG, "setDataSource onPreviewAudioFailed!", ioe);
        }
    }

    /**
     * Builds the built-in list and name map, then removes stored audios whose name matches a
     * built-in one, both from the list and from storage. Matches are collected first so the list
     * is not changed while it is iterated. Example: a stored "Rain" with id 7 beside a built-in
     * "Rain" is removed and deleteAudio(7) runs.
     */
    void loadLocalAudios() {
        defaultAudios = BuiltinAudioFactory.createBuiltinList();
        for (AudioInfo info : defaultAudios) {
            defaultAudioMap.put(info.getName(), info);
        }

        localAudios = AudioStorage.getInstance().getAllAudio();

        // 与内置音频重复的本地音频从列表和存储中删除
        List<AudioInfo> shouldDelete = new ArrayList<>();
        for (AudioInfo audio : localAudios) {
            if (defaultAudioMap.get(audio.getName()) != null) {
                shouldDelete.add(audio);
            }
        }
        for (AudioInfo audio : shouldDelete) {
            localAudios.remove(audio);
            AudioStorage.getInstance().deleteAudio(audio.getId());
        }
    }

    /**
     * Three cases: a request in flight shows the waiting text; already-loaded categories just show
     * the online layout; otherwise the waiting text is shown and the index request is sent with
     * musicvr=0.
     */
    public void requestOnlineAudios() {
        if (isRequesting) {
            onlineLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setOnClickListener(null);
            loadingText.setText(getString(R.string.str_master_plz_wait));
            return;
        }

        if (onlineCategories != null && onlineCategories.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
            return;
        }

        onlineLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(null);
        loadingText.setText(getString(R.string.str_master_plz_wait));

        isRequesting = true;
        Map<String, Object> params = new HashMap<>();
        params.put("musicvr", "0");

        HttpScene onlineScene = new HttpScene(UrlHostManagerV2.getOnlineIndexUrl, params, null);
        NetworkManager.getInstance().sendRequest(onlineScene, new NetworkCallback());
    }

    /**
     * Creates one recycler, layout manager, adapter and scroll listener per category; each adapter
     * gets its index i, which comes back as pageIndex in pageEventListener callbacks.
     */
    void setupOnlinePages() {
        onlineLoaded = true;

        barAdapter = new AudioTypeAdapter(getActivity(), barItemClickListener);
        barRecycler.setLayoutManager(barLayoutManager);
        barRecycler.setAdapter(barAdapter);
        barRecycler.setHasFixedSize(false);
        barRecycler.setItemAnimator(null);

        int count = onlineCategories.size();
        pageRecyclers = new RecyclerView[count];
        pageLayoutManagers = new LinearLayoutManager[count];
        pageAdapters = new OnlineAudioAdapter[count];
        pageScrollListeners = new ScrollListener[count];

        List<RecyclerView> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pageRecyclers[i] = (RecyclerView) View.inflate(getContext(), R.layout.layout_recyclerview_base, null);
            pageLayoutManagers[i] = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            pageAdapters[i] = new OnlineAudioAdapter(getActivity(), downloadAnimListener, i, onlineCategories.get(i), defaultAudioMap);
            pageAdapters[i].setListener(pageEventListener);
            pageScrollListeners[i] = new ScrollListener(i);

            pageRecyclers[i].setLayoutManager(pageLayoutManagers[i]);
            pageRecyclers[i].setAdapter(pageAdapters[i]);
            pageRecyclers[i].setHasFixedSize(false);
            pageRecyclers[i].setItemAnimator(null);
            pageRecyclers[i].setOnScrollListener(pageScrollListeners[i]);
            pages.add(pageRecyclers[i]);
        }

        barAdapter.setItems(onlineCategories);

        ChooserPagerAdapter pagerAdapter = new ChooserPagerAdapter();
        pageViewPager.setAdapter(pagerAdapter);
        pageViewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter.setPages(pages);
        // A non-zero index changes the current item and fires pageChangeListener, which loads that
        // page and its neighbours; index 0 leaves the item unchanged, so its first page is loaded
        // just below.
        pageViewPager.setCurrentItem(initialPageIndex);

        if (pageAdapters[initialPageIndex] != null && initialPageIndex == 0) {
            pageAdapters[initialPageIndex].loadFirstPage();
        }

        barAdapter.setSelectedIndex(initialPageIndex);
    }


    View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener localTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLocalTab();
        }
    };

    /**
     * Each click also reports an analytics event.
     */
    View.OnClickListener onlineTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOnlineTab();
            ReportManager.getInstance().reportEvent("click_more_music_bgm_page", StatsPltf.TOUTIAO);
        }
    };

    /**
     * Stops audio and resets every page's play state, notifies the menu callback, then reports the
     * current selection.
     */
    View.OnClickListener rightTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopPlayback();

            if (pageAdapters != null) {
                for (OnlineAudioAdapter adapter : pageAdapters) {
                    adapter.setPlayState(0);
                }
            }

            if (menuCallback != null) {
                menuCallback.onMenuClicked();
            }

            if (selectListener != null) {
                ChooseAudioFragment.this.selectListener.onAudioSelected(selectedAudioId, selectedAudioPath, selectedAudioNameText);
            }
        }
    };

    /**
     * Handles local picks and delete requests from the local list.
     */
    LocalAudioAdapter.OnAudioActionListener audioSelectListener = new LocalAudioAdapter.OnAudioActionListener() {

        @Override
        public void onAudioSelected(int id, String path, String name, String tag) {
            if (!TextUtils.isEmpty(name)) {
                Logger2.i(TAG, "choose audio:%s", name);

            }
            // Setting this to -1 makes any later onPlaying from an online page mismatch and be
            // ignored.
            pendingItemIndex = -1;

            selectedAudioId = id;
            selectedAudioPath = path;
            selectedAudioNameText = name;
            selectedAudioTag = tag;

            playPreview(selectedAudioPath);
        }

        // Deletion happens only on the positive button: the file, the storage record and the list
        // entry are removed, and every page clears its download mark for that id.
        @Override
        public void onAudioDeleteRequested(int id) {
            ConfirmActionDialog confirmDialog = new ConfirmActionDialog(getContext());
            confirmDialog.setPositiveText("确认");
            confirmDialog.setNegativeText("取消");
            confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AudioInfo info = AudioStorage.getInstance().findById(id);
                    if (info == null) {
                        // An id no longer in storage leaves everything unchanged and the dialog
                        // open.
                        return;
                    }
                    FileUtils.safeDeleteFile(new File(info.getPath()));
                    AudioStorage.getInstance().deleteAudio(id);
                    // Stops at the first entry with the matching id.
                    for (int i = 0; i < localAudios.size(); i++) {
                        if (localAudios.get(i).getId() == id) {
                            localAudios.remove(i);
                            localAdapter.setData(localAudios, defaultAudios);
                            break;
                        }
                    }
                    if (pageAdapters != null) {
                        for (OnlineAudioAdapter adapter : pageAdapters) {
                            adapter.resetDownloadState(id);
                        }
                    }
                    dialog.dismiss();
                }
            });
            confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setContentText(getString(R.string.str_doyou_confirm_del));
            confirmDialog.show();
            // The width is set after show so it applies to the dialog's live window.
            WindowManager.LayoutParams alParam = confirmDialog.getWindow().getAttributes();
            alParam.width = WindowManager.LayoutParams.MATCH_PARENT;
            confirmDialog.getWindow().setAttributes(alParam);
        }
    };

    /**
     * Callbacks from the online page adapters, tagged with their page and item index.
     */
    OnlineAudioAdapter.AudioItemListener pageEventListener = new OnlineAudioAdapter.AudioItemListener() {

        @Override
        public void onPlay(int pageIndex, int itemIndex, String audioName, String audioTag) {
            pendingPageIndex = pageIndex;
            pendingItemIndex = itemIndex;
            pendingAudioName = audioName;
            isSelectedFromPage = false;
            selectedAudioTag = audioTag;
        }

        @Override
        public void onPlaying(int pageIndex, int itemIndex, String path) {
            if (pageIndex != pendingPageIndex || itemIndex != pendingItemIndex) {
                return;
            }

            downloadedPath = path;
            boolean paused = pauseOtherPages(pageIndex);
            if (paused) {
                ChooseAudioFragment.this.playUrl(path);
            }

            isSelectedFromPage = !localTab.isSelected();
            if (isSelectedFromPage) {
                // The item position stands in as the id for online picks.
                selectedAudioId = pendingItemIndex;
                selectedAudioPath = downloadedPath;
                selectedAudioNameText = pendingAudioName;

            }
        }

        @Override
        public void onItemClicked() {
            stopPlayback();

            downloadedPath = "";
        }

        @Override
        public void onPlayStopped(int pageIndex, int itemIndex) {
            if (pageIndex == pendingPageIndex && itemIndex == pendingItemIndex) {
                pendingItemIndex = -1;
                pendingPageIndex = -1;
            }
        }

        @Override
        public void onLoadFailed(int pageIndex) {
            if (currentPageIndex != pageIndex) {
                return;
            }

            if (pageAdapters != null && pageIndex < pageAdapters.length
                    && pageAdapters[pageIndex] != null && pageAdapters[pageIndex].getItemCount() == 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingText.setText("网络异常，请点击重试！");
                loadingLayout.setOnClickListener(retryClickListener);
            }
        }

        @Override
        public void onLoadFinished(int pageIndex) {
            if (currentPageIndex == pageIndex) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Runs on the UI thread: marks the id as downloaded on every other page, then plays a flying
     * animation from the item toward the target point for visible items on the online tab,
     * removing the view after 500 ms.
     */
    OnlineAudioAdapter.DownloadDoneListener downloadAnimListener = new OnlineAudioAdapter.DownloadDoneListener() {
        @Override
        public void onDownloaded(final int position, final int id, final int pageIndex) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSendToPlateAnim();
                }

                void showSendToPlateAnim() {
                    if (pageAdapters != null) {
                        for (int i = 0; i < pageAdapters.length; i++) {
                            if (i != pageIndex) {
                                pageAdapters[i].markDownloaded(id);
                            }
                        }
                    }

                    //目前可见范围以外的item不会show anim
                    View child = pageLayoutManagers[pageIndex].findViewByPosition(position);
                    if (child == null || getActivity() == null) {
                        return;
                    }
                    PointF plateStart = new PointF(bubbleStartX, pageTopOffset + child.getTop());
                    PointF plateControl = computeControlPoint(plateStart, bubbleTargetPoint);

                    // No animation is shown while the local tab is active.
                    if (localTab.isSelected()) {
                        // Other pages are already marked by this point, so only the animation is
                        // skipped.
                        return;
                    }

                    final DownloadAnimView animView = new DownloadAnimView(getActivity(), id, plateStart, plateControl, bubbleTargetPoint);
                    downloadAnimLayout.addView(animView);
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadAnimLayout != null) {
                                downloadAnimLayout.removeView(animView);
                            }
                        }
                    }, 500);
                }
            });
        }
    };

    /**
     * On each storage change, the audio with that key is inserted at the top of the local list; if
     * the online tab is active, the red dot appears.
     */
    ClonedLruCache.Listener downloadListener = new ClonedLruCache.Listener() {
        @Override
        public void onChanged(int type, final long key, final long value) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    localAudios.add(0, AudioStorage.getInstance().findById(key));
                    localAdapter.setData(localAudios, defaultAudios);
                    if (!localTab.isSelected()) {
                        localRedDot.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Only onPageSelected does work; it is posted to the UI handler.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float offset, int pixelOffset) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(final int position) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Loads the selected page and its neighbours, shows the waiting overlay if the
                    // selected page is still empty, then highlights and centres its bar item.
                    currentPageIndex = position;
                    if (pageAdapters != null) {
                        if (position >= 0 && position < pageAdapters.length) {
                            if (pageAdapters[position].getItemCount() == 0) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingText.setText(getString(R.string.str_master_plz_wait));
                                loadingLayout.setOnClickListener(null);
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                            }

                            pageAdapters[position].loadFirstPage();
                        }

                        if (position - 1 >= 0 && position - 1 < pageAdapters.length) {
                            pageAdapters[position - 1].loadFirstPage();
                        }

                        if (position + 1 >= 0 && position + 1 < pageAdapters.length) {
                            pageAdapters[position + 1].loadFirstPage();
                        }
                    }

                    barAdapter.setSelectedIndex(position);

                    // Centring offset, e.g. a 1080 px screen and item height 200 give (1080 − 200)
                    // / 2 = 440 px.
                    int offset = ((ViewUtils.getScreenWidth() - (AudioTypeAdapter.itemHeight)) / 2);
                    barLayoutManager.scrollToPositionWithOffset(position, offset);
                }
            });
        }
    };

    /**
     * Moves the pager with animation; the page listener highlights the bar again once it runs.
     */
    AudioTypeAdapter.OnTypeSelectedListener barItemClickListener = new AudioTypeAdapter.OnTypeSelectedListener() {
        @Override
        public void onTypeSelected(int index) {
            pageViewPager.setCurrentItem(index, true);
            barAdapter.setSelectedIndex(index);
        }
    };

    /**
     * Stops audio when hidden; showing again does not restart it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPlayback();
        }
    }

    /**
     * Loads the next page of one category once a downward scroll comes to rest on the last item.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown;
        int index;

        public ScrollListener(int index) {
            scrollingDown = false;
            this.index = index;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // 向下滑到最后一项并停止后加载下一页
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1 && scrollingDown) {

                if (pageAdapters != null && index < pageAdapters.length) {
                    pageAdapters[index].loadNextPage();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Zero or negative dy counts as not scrolling down, so resting at the end after an
            // upward move loads nothing.
            if (dy > 0) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
        }
    }

    /**
     * Parses data.music: "urlpre" becomes the prefix, each "first" entry becomes a category from
     * keys i, n and r, and the entry whose id equals "check" becomes the initial page.
     */
    class NetworkCallback implements HttpScene.SceneListener {

        @Override
        public void onSuccess2(HttpScene httpScene, JSONObject object) {
            JSONArray array;
            JSONObject musicObj;

            List<AudioCategory> categories = new ArrayList<>();
            try {
                musicObj = object.getJSONObject("data").getJSONObject("music");
                mPrefix = musicObj.getString("urlpre");
                int check = StringUtils2.parseInt(musicObj.getString("check"));
                array = musicObj.getJSONArray("first");

                for (int i = 0; i < array.length(); i++) {
                    AudioCategory category = new AudioCategory();
                    JSONObject categoryObj = array.getJSONObject(i);
                    category.setId(StringUtils2.parseInt(categoryObj.getString("i")));
                    category.setName(categoryObj.getString("n"));
                    category.setIsNew(StringUtils2.parseInt(categoryObj.getString("r")));
                    category.setPrefix(mPrefix);

                    categories.add(category);

                    if (check == category.getId()) {
                        initialPageIndex = i;
                    }
                }
            } catch (JSONException e) {
                Logger2.e(TAG, "get music error:" + e.toString());
            }

            // Assigned on the callback thread before the UI post, so requestOnlineAudios sees the
            // categories as loaded.
            onlineCategories = categories;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    onlineLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    if (onlineCategories.size() > 0) {
                        setupOnlinePages();
                    }
                }
            });
            isRequesting = false;
        }

        /**
         * Shows the network-error text with retryClickListener attached; isRequesting is cleared
         * on the UI thread.
         */
        @Override
        public void onFailure2(HttpScene httpScene, JSONObject object) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    isRequesting = false;
                    onlineLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setOnClickListener(retryClickListener);
                    loadingText.setText(getString(R.string.str_neterror_click_tryagain));
                }
            });
            Logger2.i(TAG, "get music error");
        }
    }

    /**
     * After pages exist, retry reloads only the visible page and only if it is empty; before that,
     * it repeats the category request.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onlineLoaded) {
                if (pageAdapters != null && currentPageIndex < pageAdapters.length && pageAdapters[currentPageIndex].getItemCount() == 0) {
                    loadingText.setText(getString(R.string.str_master_plz_wait));
                    loadingLayout.setOnClickListener(null);
                    pageAdapters[currentPageIndex].loadFirstPage();
                }
                return;
            }

            requestOnlineAudios();
        }
    };

    /**
     * Starts the prepared player only if its path is still the selected one; otherwise the
     * prepared player is stopped and released.
     */
    class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
        String audioPath;

        public AudioPreparedListener(String path) {
            audioPath = path;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (!audioPath.equals(ChooseAudioFragment.this.selectedAudioPath)) {
                mp.stop();
                mp.release();
            } else {
                mp.start();
            }
        }
    }

    /**
     * Used for online items; starts unconditionally once prepared.
     */
    class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    }

    /**
     * Returns true only when the fragment is showing, the online tab is active and pages exist,
     * after resetting every page except exceptIndex; in the other cases all pages are reset and
     * false tells the caller not to play.
     */
    boolean pauseOtherPages(int exceptIndex) {
        if (!isShowing) {
            pauseAllPages();
            return false;
        }

        if (localTab.isSelected()) {
            pauseAllPages();
            return false;
        }

        if (pageAdapters != null) {
            for (int i = 0; i < pageAdapters.length; i++) {
                if (i == exceptIndex) {
                    continue;
                }
                pageAdapters[i].setPlayState(0);
            }
            return true;
        }

        return false;
    }

    /**
     * Resets only the adapters not already in state 0.
     */
    void pauseAllPages() {
        if (pageAdapters == null) {
            return;
        }

        for (OnlineAudioAdapter adapter : pageAdapters) {
            if (adapter.getPlayState() != 0) {
                adapter.setPlayState(0);
            }
        }
    }

    /**
     * Implemented by the host to handle the title bar's back button.
     */
    public interface OnBackClickListener {
        void onBackClicked();
    }

    public interface OnMenuClickListener {
        void onMenuClicked();
    }
}
