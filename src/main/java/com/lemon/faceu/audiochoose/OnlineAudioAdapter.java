/*
 * Shows a paged list of online audio tracks with one footer row at the end, and tracks each
 * track's download state and which single track is playing. Pages come from AudioListFetcher
 * through loadCallback, which runs on the main thread through mUiHandler. It drops tracks whose
 * names are already in songsByName and appends the rest to items. A tap on a row starts a download
 * through AudioChooseRegistry's listener or toggles playback. DownloadTaskCallback writes its
 * results back into the shared downloadStates, playingId and playState, then rebinds rows.
 * footState drives the footer and gates loadNextPage.
 */
package com.lemon.faceu.audiochoose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.libmusicselect.R;
import com.lemon.faceu.audio.AudioInfo;
import com.lemon.faceu.audio.AudioStorage;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two view types: 0 for track rows at positions 0 to itemCount-2, and 1 for the footer at the last
 * position. Until the first page arrives itemCount is 0, so the list shows neither rows nor
 * footer.
 */
public class OnlineAudioAdapter extends RecyclerView.Adapter {
    /**
     * The show methods form two independent groups: download status (status text, progress bar,
     * failed icon) and playback (play, pause or loading spinner, plus name colour).
     * onBindViewHolder applies one method from each group.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout, clickLayout;
        ImageView failedIcon;
        TextView nameView, statusView;
        ProgressBar progressBar;
        ImageView dividerView;
        Button playButton, pauseButton;
        ProgressBar tryLoadingBar;

        public ItemViewHolder(View convertView) {
            super(convertView);
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_online_audio_item);
            clickLayout = (RelativeLayout) convertView.findViewById(R.id.rl_online_audio_item_click_content);
            failedIcon = (ImageView) convertView.findViewById(R.id.iv_online_audio_item_download_failed);
            nameView = (TextView) convertView.findViewById(R.id.tv_online_audio_item_name);
            statusView = (TextView) convertView.findViewById(R.id.tv_online_audio_item_download_status);
            progressBar = (ProgressBar) convertView.findViewById(R.id.pb_online_audio_item_loading);
            dividerView = (ImageView) convertView.findViewById(R.id.iv_online_audio_item_bottom_divider);
            playButton = (Button) convertView.findViewById(R.id.btn_online_audio_item_play);
            pauseButton = (Button) convertView.findViewById(R.id.btn_online_audio_item_pause);
            tryLoadingBar = (ProgressBar) convertView.findViewById(R.id.pb_online_audio_item_try_loading);
        }

        /**
         * Progress is set to 100 here, while showDownloading starts the same bar at 0.
         */
        void showDownloadNotStarted() {
            statusView.setText(mContext.getString(R.string.str_download));
            statusView.setTextColor(whiteColor);
            statusView.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
        }

        /**
         * Only the starting 0% is drawn here. Later percentages are written into these same views
         * by DownloadTaskCallback.onProgress.
         */
        void showDownloading() {
            statusView.setTextColor(whiteColor);
            statusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            statusView.setText("0%");
            failedIcon.setVisibility(View.GONE);
        }

        void showDownloaded() {
            statusView.setText(mContext.getString(R.string.str_downloaded));
            statusView.setTextColor(hintColor);
            statusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
        }

        /**
         * A failed download shows only the icon. Status text and bar are hidden.
         */
        void showDownloadFailed() {
            statusView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            failedIcon.setVisibility(View.VISIBLE);
        }

        void showPlayButton() {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            tryLoadingBar.setVisibility(View.GONE);
            nameView.setTextColor(textColor);
        }

        void showPauseButton() {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            tryLoadingBar.setVisibility(View.GONE);
            nameView.setTextColor(accentColor);
        }

        void showTryLoading() {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            tryLoadingBar.setVisibility(View.VISIBLE);
            nameView.setTextColor(accentColor);
        }
    }

    /**
     * Each show method matches one footState value: 0 loading, 1 no more, 2 network error, 3 load
     * more.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout, loadingLayout;
        TextView statusView;

        public FootViewHolder(View convertView) {
            super(convertView);
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_online_audio_footview_item_content);
            loadingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_online_audio_footview_item_loading);
            statusView = (TextView) convertView.findViewById(R.id.tv_online_audio_footview_item_status);
        }

        void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        }

        void showNoMore() {
            loadingLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(mContext.getString(R.string.str_dear_no_more_left));
        }

        void showNetworkError() {
            loadingLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(mContext.getString(R.string.str_network_failed));
        }

        void showLoadMore() {
            loadingLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(mContext.getString(R.string.str_push_load_more));
        }
    }

    Context mContext;
    /**
     * Holds items.size() + 1 once a page has loaded, the extra slot being the footer.
     */
    int itemCount = 0;
    /**
     * Download and fetch callbacks post through this main-looper handler, so adapter state changes
     * and notify calls run on the UI thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    DownloadDoneListener downloadListener;
    /**
     * Maps an audio id to its download state, as the row display shows: 0 not downloaded, 1
     * downloading, 2 downloaded, 3 failed. Entries are seeded by updateDownloadStates. Click
     * handlers, markDownloaded and resetDownloadState ignore ids that have no entry.
     */
    HashMap<Integer, Integer> downloadStates;
    /**
     * updateDownloadStates sets this true only when at least 14 tracks are loaded. When it is
     * false the footer content is hidden.
     */
    boolean hasMore = false;
    interface DownloadDoneListener {
        void onDownloaded(int position, int audioId, int channelId);
    }
    /**
     * Id of the track last tapped for play; -1 means none. setPlayState and a failed download of
     * this track reset it.
     */
    int playingId = -1;
    int playState = 0;  // 0:未播放 1:正在播放 2:准备播放
    String playingUrl = "";
    int hintColor, whiteColor, textColor, accentColor;
    interface AudioItemListener {
        void onPlay(int channelId, int audioId, String songName, String tag);
        void onPlaying(int channelId, int audioId, String savedPath);
        void onPlayStopped(int channelId, int audioId);
        void onLoadFinished(int channelId);
        void onLoadFailed(int channelId);
        void onItemClicked();
    }
    AudioItemListener listener;

    /**
     * Sends the song name and tag as event data under eventName, to the single StatsPltf platform
     * given in the array.
     */
    void reportEvent(String tag, String song, String eventName) {
        Map<String, String> data = new HashMap<>();
        data.put("song", song);
        data.put("tag", tag);
        ReportManager.getInstance().reportEvent(eventName, data, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * The category supplies the source id, URL prefix and name that every fetch uses. songMap is
     * kept as given and used to filter fetched tracks by name. Nothing is fetched until
     * loadFirstPage is called.
     */
    public OnlineAudioAdapter(Context context, DownloadDoneListener downloadListener, int channel, AudioCategory category, HashMap<String, AudioInfo> songMap) {
        mContext = context;
        downloadStates = new HashMap<>();
        this.downloadListener = downloadListener;
        hintColor = mContext.getResources().getColor(R.color.app_text_hint);
        whiteColor = mContext.getResources().getColor(R.color.white);
        items = new ArrayList<>();
        channelId = channel;
        songsByName = songMap;
        sourceId = category.getId();
        mPrefix = category.getPrefix();
        sourceName = category.getName();
        pageIndex = 0;
        accentColor = mContext.getResources().getColor(R.color.app_color);
        textColor = mContext.getResources().getColor(R.color.app_text);
    }

    public void setListener(AudioItemListener listener) {
        this.listener = listener;
    }

    /**
     * Because playingId is cleared, onBindViewHolder binds every row whose id is not -1 as not
     * playing, whatever state is passed. The state is still reported by getPlayState.
     */
    public void setPlayState(int state) {
        playingId = -1;
        playState = state;
        notifyDataSetChanged();
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Bound to the row body when the row is not the current track, or is the current track but
     * stopped.
     */
    class PlayClickListener implements View.OnClickListener {
        AudioInfo song;
        int position;
        ProgressBar progressBar;
        TextView statusView;

        public PlayClickListener(ProgressBar progressBar, TextView statusView, int position, AudioInfo song) {
            this.progressBar = progressBar;
            this.statusView = statusView;
            this.position = position;
            this.song = song;
        }

        @Override
        public void onClick(View v) {
            // onItemClicked fires before the state check, so it fires even for ids that have no
            // download state.
            if (listener != null) {
                listener.onItemClicked();
            }
            if (downloadStates.get(song.getId()) == null) {
                return;
            }
            if (listener != null) {
                listener.onPlay(channelId, song.getId(), song.getName(), song.getTypeName());
                reportEvent(song.getTypeName(), song.getName(), "play_song_bgm_page");
            }
            // Read before the switch, but only used when the track is already downloaded (state
            // 2). In that case updateDownloadStates or onSuccess has already set the path.
            String savedPath = song.getPath();
            playingId = song.getId();
            playingUrl = mPrefix + song.getUrl();
            // States 0 and 3 start a download and wait with playState 2; playback then begins in
            // onSuccess. State 1 just waits. State 2 plays at once with playState 1.
            switch (downloadStates.get(song.getId())) {
                case 0:
                case 3: {
                    playState = 2;
                    startDownload(position, song, progressBar, statusView);
                    break;
                }
                case 1: {
                    playState = 2;
                    break;
                }
                case 2: {
                    playState = 1;
                    break;
                }
            }
            // The whole list is refreshed, not one item, because the previously playing row must
            // also go back to its play button.
            notifyDataSetChanged();
            if (listener != null && playState == 1) {
                listener.onPlaying(channelId, song.getId(), savedPath);
            }
        }
    }

    /**
     * Bound only while the row is the current track with playState 1.
     */
    class StopClickListener implements View.OnClickListener {
        AudioInfo song;
        int position;

        public StopClickListener(AudioInfo song, int position) {
            this.song = song;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // playingId is kept, so this row rebinds with the play button and a PlayClickListener.
            playState = 0;
            // Only this row needs rebinding, since every other row already shows the play button.
            notifyItemChanged(position);
            if (listener != null) {
                listener.onPlayStopped(channelId, song.getId());
                listener.onItemClicked();
            }
        }
    }


    /**
     * Attached to clickLayout, separate from the row body's play and stop handling. It starts a
     * download only from state 0 or 3; a tap in states 1 and 2 does nothing.
     */
    class DownloadClickListener implements View.OnClickListener {
        int position;
        AudioInfo song;
        ProgressBar progressBar;
        TextView statusView;


        DownloadClickListener(ProgressBar progressBar, TextView statusView, int position, AudioInfo info) {
            this.position = position;
            this.song = info;
            this.progressBar = progressBar;
            this.statusView = statusView;
        }

        @Override
        public void onClick(View view) {
            if (downloadStates.get(song.getId()) == null) {
                return;
            }
            switch (downloadStates.get(song.getId())) {
                case 0:
                    startDownload(position, song, progressBar, statusView);
                    break;
                case 3:
                    startDownload(position, song, progressBar, statusView);
                    break;
            }
        }
    }

    /**
     * Holds the views from the binding that started the download. Because RecyclerView reuses
     * holders, onProgress checks the bar's tag before drawing. Each callback posts its work to
     * mUiHandler.
     */
    class DownloadTaskCallback implements DownloadListener2 {
        AudioInfo song;
        int position;
        ProgressBar progressBar;
        TextView statusView;

        DownloadTaskCallback(ProgressBar progressBar, TextView statusView, int position, AudioInfo song) {
            this.progressBar = progressBar;
            this.statusView = statusView;
            this.position = position;
            this.song = song;
        }


        @Override
        public void onSuccess(String url, String path) {
            // Built the same way as in startDownload, so it names the file that downloadAudio was
            // asked to write.
            final String savedPath = Constants.audioDir + "/" + FileNameUtils.toFileName(song.getUrl());

            // 存储
            song.setUsed(0);
            // The stored path lets a later updateDownloadStates find this track through findById
            // and mark it as state 2.
            song.setPath(savedPath);
            AudioStorage.getInstance().saveAudio(song);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadStates.put(song.getId(), 2);
                    if (downloadListener != null) {
                        downloadListener.onDownloaded(position, song.getId(), channelId);
                    }
                    // Playback starts only if this track is still the one last tapped for play. If
                    // another track was tapped in the meantime, the row just shows as downloaded.
                    if (song.getId() == playingId) {
                        playState = 1;
                        if (listener != null) {
                            listener.onPlaying(channelId, song.getId(), savedPath);
                        }
                    }
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public void onProgress(final float v) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The tag is set in onBindViewHolder. Without it the bar cannot be matched to
                    // a track, so the update is dropped.
                    if (progressBar.getTag(R.id.audio_pb_key) == null) {
                        return;
                    }
                    // v is a fraction, so 0.42 becomes 42 and is shown as "42%".
                    int progress = (int) (v * 100);
                    // If the holder was reused for another track, the tag differs (for example 7
                    // while downloading id 3), and this update is skipped rather than drawn on the
                    // other song's row.
                    if (song.getId() == (Integer) progressBar.getTag(R.id.audio_pb_key)) {
                        progressBar.setProgress(progress);
                        statusView.setTextColor(whiteColor);
                        statusView.setText("" + progress + "%");
                    }
                }
            });
        }

        @Override
        public void onFailure(String msg) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed download of the track awaiting playback cancels it: playState goes
                    // to 0, the listener is told, and playingId is cleared.
                    if (song.getId() == playingId) {
                        playState = 0;
                        if (listener != null) {
                            listener.onPlayStopped(channelId, song.getId());
                        }
                        playingId = -1;
                    }
                    // State 3 shows the failed icon. The next play or download tap retries the
                    // download.
                    downloadStates.put(song.getId(), 3);
                    notifyItemChanged(position);
                }
            });
        }
    }

    String mPrefix;

    /**
     * Deletes any file already at the target path, marks the track as state 1, resets the given
     * views to 0% and rebinds the row, then asks the registry's listener to download.
     */
    String startDownload(int position, AudioInfo song, ProgressBar progressBar, TextView statusView) {

        // The local file name comes from the song's relative URL, while the download itself uses
        // mPrefix plus that URL.
        String savedPath = Constants.audioDir + "/" + FileNameUtils.toFileName(song.getUrl());
        if (FileUtils.isFileExists(savedPath)) {
            FileUtils.safeDeleteFile(savedPath);
        }

        downloadStates.put(song.getId(), 1);
        progressBar.setProgress(0);
        statusView.setTextColor(whiteColor);
        statusView.setText("0%");
        notifyItemChanged(position);
        AudioBaseListener audioRegistry = AudioChooseRegistry.getInstance().getListener();
        if (audioRegistry != null) {
            audioRegistry.downloadAudio(mPrefix + song.getUrl(), savedPath, new DownloadTaskCallback(progressBar, statusView, position, song));
        }
        reportEvent(song.getTypeName(), song.getName(), "download_song_bgm_page");
        return savedPath;
    }

    /**
     * Does nothing while a first-page fetch is running or once any items exist. Otherwise it
     * fetches page 0.
     */
    public void loadFirstPage() {
        if (loading) {
            return;
        }
        if (items.size() == 0) {
            pageIndex = 0;
            loading = true;
            new AudioListFetcher(mPrefix, sourceName, sourceId, pageIndex, loadCallback).start();
        }
    }

    List<AudioInfo> items;

    int channelId;

    /**
     * Can be called from any thread because it posts its work. It only updates ids that already
     * have a download state.
     */
    public void markDownloaded(final int audioId) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadStates.get(audioId) == null) return;
                downloadStates.put(audioId, 2);
                notifyDataSetChanged();
            }
        });
    }


    int pageIndex;
    int sourceId;
    String sourceName;
    /**
     * Set only by loadFirstPage and cleared by loadCallback. loadNextPage uses footState 0 for the
     * same purpose.
     */
    boolean loading = false;

    /**
     * Shared by first-page and next-page fetches. A null list means failure: the footer shows a
     * network error if rows exist, otherwise onLoadFailed fires. An empty list means the end
     * (footState 1) and keeps pageIndex. A non-empty list advances pageIndex and sets footState 3.
     */
    AudioListFetcher.OnAudioListCallback loadCallback = new AudioListFetcher.OnAudioListCallback() {

        @Override
        public void onAudioListLoaded(final List<AudioInfo> audioList) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnlineAudioAdapter.this.loading = false;
                    if (audioList == null) {
                        if (items.size() > 0) {
                            footState = 2;
                        } else {
                            if (listener != null) {
                                listener.onLoadFailed(channelId);
                            }
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    if (listener != null) {
                        listener.onLoadFinished(channelId);
                    }
                    if (audioList.size() == 0) {
                        footState = 1;
                    } else {
                        pageIndex++;
                        footState = 3;
                    }
                    // Tracks whose names are already keys in songsByName are collected first and
                    // then removed, so audioList is not changed while it is being iterated. For
                    // example, fetching [A, B, C] when songsByName holds B adds A and C.
                    List<AudioInfo> list = new ArrayList<>();
                    for (AudioInfo info : audioList) {
                        if (songsByName.get(info.getName()) != null) {
                            list.add(info);
                        }
                    }

                    for (AudioInfo info : list) {
                        audioList.remove(info);
                    }

                    for (int i = 0; i < audioList.size(); ++i) {
                        items.add(audioList.get(i));
                    }

                    // The footer sits at index items.size().
                    itemCount = items.size() + 1;
                    updateDownloadStates();
                    notifyDataSetChanged();
                }
            });
        }
    };

    int footState;
    HashMap<String, AudioInfo> songsByName;

    public void loadNextPage() {
        // A running fetch (0) or a reached end (1) blocks further loading. After a failure (2),
        // pageIndex was not advanced, so the retry asks for the same page again.
        if (footState == 1 || footState == 0) {
            return;
        }
        if (footState == 3 || footState == 2) {
            footState = 0;
            // Rebinds only the footer so it shows the loading state.
            notifyItemChanged(itemCount - 1);
            new AudioListFetcher(mPrefix, sourceName, sourceId, pageIndex, loadCallback).start();
        }
    }

    /**
     * Walks all items after each page. A copy in AudioStorage always sets state 2 and copies its
     * path. Otherwise state 0 is seeded only for untracked ids, so a state 1 or 3 from earlier
     * survives.
     */
    void updateDownloadStates() {
        for (int i = 0; i < items.size(); ++i) {
            AudioInfo info = items.get(i);
            AudioInfo local = AudioStorage.getInstance().findById(info.getId());
            if (local == null) {
                if (downloadStates.get(info.getId()) == null) {
                    downloadStates.put(info.getId(), 0);
                }
            } else {
                downloadStates.put(info.getId(), 2);
                info.setPath(local.getPath());
            }
        }
        if (items.size() < 14) {
            hasMore = false;
        } else {
            hasMore = true;
        }
    }

    /**
     * Reverts a tracked id to 0 only when AudioStorage no longer holds it. It does not post to
     * mUiHandler, so callers must be on the UI thread.
     */
    public void resetDownloadState(int id) {
        if (downloadStates.get(id) == null) {
            return;
        }
        AudioInfo info = AudioStorage.getInstance().findById(id);
        if (info == null) {
            downloadStates.put(id, 0);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            View convertView = View.inflate(mContext, R.layout.online_audio_item, null);
            convertView.setLayoutParams(new RecyclerView.LayoutParams(-1, DimenUtils.dp2px(45)));
            return new ItemViewHolder(convertView);
        } else if (type == 1) {
            View convertView = View.inflate(mContext, R.layout.online_audio_footview_item, null);
            convertView.setLayoutParams(new RecyclerView.LayoutParams(-1, DimenUtils.dp2px(45)));
            return new FootViewHolder(convertView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            final AudioInfo song = items.get(position);
            // Only the current track reflects playState. A row in state 2 ignores taps on its body
            // until the download completes or fails.
            if (playingId == song.getId()) {
                switch (playState) {
                    case 0: {
                        itemViewHolder.showPlayButton();
                        itemViewHolder.contentLayout.setOnClickListener(new PlayClickListener(itemViewHolder.progressBar, itemViewHolder.statusView, position, song));
                        break;
                    }
                    case 1: {
                        itemViewHolder.showPauseButton();
                        itemViewHolder.contentLayout.setOnClickListener(new StopClickListener(song, position));
                        break;
                    }
                    case 2: {
                        itemViewHolder.showTryLoading();
                        itemViewHolder.contentLayout.setOnClickListener(null);
                        break;
                    }
                }
            } else {
                itemViewHolder.showPlayButton();
                itemViewHolder.contentLayout.setOnClickListener(new PlayClickListener(itemViewHolder.progressBar, itemViewHolder.statusView, position, song));
            }
            itemViewHolder.nameView.setText(song.getName());
            // The bar is tagged with the bound track's id so that DownloadTaskCallback.onProgress
            // can tell whether the bar still belongs to its track.
            itemViewHolder.progressBar.setTag(R.id.audio_pb_key, song.getId());

            if (position == getItemCount() - 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemViewHolder.dividerView.getLayoutParams();
                params.leftMargin = DimenUtils.dp2px(0);
                itemViewHolder.dividerView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemViewHolder.dividerView.getLayoutParams();
                params.leftMargin = DimenUtils.dp2px(10);
                itemViewHolder.dividerView.setLayoutParams(params);
            }
            itemViewHolder.clickLayout.setOnClickListener(new DownloadClickListener(itemViewHolder.progressBar, itemViewHolder.statusView, position, song));
            // A row whose id has no download state keeps whatever download display its reused
            // holder last showed.
            if (downloadStates.get(song.getId()) != null) {
                switch (downloadStates.get(song.getId())) {
                    case 0: {
                        itemViewHolder.showDownloadNotStarted();
                        break;
                    }
                    case 1: {
                        itemViewHolder.showDownloading();
                        break;
                    }
                    case 2: {
                        itemViewHolder.showDownloaded();
                        break;
                    }
                    case 3: {
                        itemViewHolder.showDownloadFailed();
                        break;
                    }
                }
            }
        } else {
            switch (footState) {
                case 0: {
                    ((FootViewHolder)holder).showLoading();
                    break;
                }
                case 1: {
                    ((FootViewHolder)holder).showNoMore();
                    break;
                }
                case 2: {
                    ((FootViewHolder)holder).showNetworkError();
                    break;
                }
                case 3: {
                    ((FootViewHolder)holder).showLoadMore();
                    break;
                }
            }
            ((FootViewHolder)holder).contentLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow rows, not tracks.
        return position;
    }
}
