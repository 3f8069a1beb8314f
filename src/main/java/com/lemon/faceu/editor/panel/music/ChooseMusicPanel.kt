/*
 * A slide-up panel that loads recommended music into a horizontal list, previews the chosen track
 * and switches the original sound on or off. bind must run first. It stores the owner, URL, style
 * and listeners, registers the panel as a lifecycle observer and fetches the list through
 * RecommendMusicHelper. The error view appears when the device is offline or the fetch fails. A
 * pick in ChooseMusicAdapter reaches useMusicLsn, which records filePath, plays it through
 * MusicPlayer and passes the choice to MusicPanelListener and MusicReportListener. The lifecycle
 * callbacks pause, stop, resume or release that player, and resume uses the stored filePath.
 */
package com.lemon.faceu.editor.panel.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.maya_faceu_android.record.music.Music
import com.android.maya_faceu_android.record.music.MusicListener
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.editor.R
import com.lemon.faceu.filter.view.FilterLoadErrorView
import com.lemon.faceu.filter.view.ReloadableContentLayout
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lm.components.utils.ConnectionUtils

/**
 * The panel also observes the bound owner's lifecycle, so the preview player follows the host
 * screen's pause, resume, stop and destroy events.
 */
class ChooseMusicPanel constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : RelativeLayout(ctx, attrs, defStyle), LifecycleObserver {

    private val tag = "MusicPanel"

    var iReport: MusicReportListener? = null
    var iMusicPanelOperateLsn: MusicPanelListener? = null

    /**
     * The distance the root layout sits below its resting place while hidden; show and hide
     * animate translationY between this value and 0.
     */
    private val panelHeight: Float
    //原声开关
    private var soundOn = true;
    /**
     * Set by bind; it selects the white-on-dark colours and icons in applyStyle and toggleMute.
     */
    private var fullScreen = false
    /**
     * When true, bind selects the first item once the list loads, and onMusicReady turns original
     * sound off if it is on.
     */
    private var recommend = false


    /**
     * The path of the current track; an empty string means no music is chosen. onResume hands it
     * to playOrResume.
     */
    private var filePath = ""
    private var musicName = ""
    private var musicId = -1L;
    /**
     * Kept so the reload listener in showLoadError can call bind again with the same owner.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    private var musicUrl: String? = null

    private var rootLayout: RelativeLayout? = null
    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    private var originalSoundView: TextView? = null

    private var loadErrorView: FilterLoadErrorView? = null

    /**
     * The width of one list item, computed by initPadding as a fraction of screen width;
     * scrollToCenter reuses it.
     */
    var itemWidth = 0
    var rvLeftPadding = 0
    private var musicAdapter: ChooseMusicAdapter? = null


    private var musicPlayer: MusicPlayer? = null


    constructor(ctx: Context) : this(ctx, null)

    init {

        val res = context.resources
        panelHeight = res.getDimension(R.dimen.music_panel_height)
        LayoutInflater.from(context).inflate(R.layout.layout_music_panel, this)

        rootLayout = findViewById(R.id.rl_music_panel)
        recyclerView = findViewById(R.id.rv_music_panel)
        titleView = findViewById(R.id.tv_music_panel_title)
        originalSoundView = findViewById(R.id.tv_music_panel_original_sound)
        loadErrorView = findViewById(R.id.view_music_panel_load_state)

        loadErrorView?.setErrorTip(context.getString(R.string.str_load_music_error_tip))

        initPadding()

        // initPadding has already run at this point, so the adapter receives the computed
        // itemWidth rather than 0.
        musicAdapter = ChooseMusicAdapter(context, itemWidth)
        musicAdapter?.setHasStableIds(true)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(linearLayoutManager)
        recyclerView?.setAdapter(musicAdapter)

        musicPlayer = MusicPlayer(context)

        this.originalSoundView?.setOnClickListener {
            toggleMute()
        }

        // A tap on the empty area outside the panel slides it away.
        findViewById<View>(R.id.view_music_panel_empty).setOnClickListener {
            hide()
        }
        // swallow clicks on the panel itself
        rootLayout?.setOnClickListener { }

        // The panel starts in the loading state and stays there until bind's fetch succeeds or
        // fails.
        loadErrorView?.showLoading()
        loadErrorView?.setLoadingTips(context.getString(R.string.str_loading_recommend_music))
    }


    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    private fun initPadding() {

        val padding = roundToPixelInt(15).toInt()
        val songImg = roundToPixelInt(54).toInt()

        itemWidth = (ViewUtils.getScreenWidth() / 5.5f).toInt()
        // Example: on a 1080 px screen itemWidth is 196 (1080 / 5.5 = 196.36, truncated). If
        // padding and songImg come to 45 and 162 px, the padding is 45 - (196 - 162) / 2 = 45 - 17
        // = 28.
        rvLeftPadding = padding - (itemWidth - songImg) / 2

        recyclerView?.setPadding(rvLeftPadding, 0, 0, 0)
    }

    /**
     * Flips soundOn and swaps the icon. It then sends setMute with the inverse of soundOn to the
     * panel listener and reports soundOn itself.
     */
    private fun toggleMute() {
        soundOn = !soundOn

        var id = if (fullScreen) R.drawable.ic_choose_music_normal_white else R.drawable.ic_choose_music_normal
        // When sound is on, the selected icon is used whatever fullScreen says.
        id = if (soundOn) R.drawable.ic_choose_music_selectd else id

        val drawable = ContextCompat.getDrawable(context, id)
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            originalSoundView?.setCompoundDrawables(drawable, null, null, null)
        }

        iMusicPanelOperateLsn?.setMute(!soundOn);
        iReport?.onMuteChanged(soundOn)


    }

    /**
     * All arguments are stored before the network check, so a reload from showLoadError can repeat
     * the call with the same values.
     */
    fun bind(lifecycleOwner: LifecycleOwner, recommend: Boolean, musicUrl: String?, fullScreen: Boolean,
             operateLsn: MusicPanelListener?, iReport: MusicReportListener?) {
        this.iReport = iReport
        lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleOwner = lifecycleOwner
        this.musicUrl = musicUrl
        this.fullScreen = fullScreen
        this.iMusicPanelOperateLsn = operateLsn
        this.recommend = recommend
        musicAdapter?.listener = useMusicLsn

        applyStyle(fullScreen)

        // When offline, no fetch starts and the error view with its reload listener is shown
        // instead.
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            showLoadError()
            return
        }
        // With a null URL nothing is fetched and the loading state stays visible.
        musicUrl?.let {
            RecommendMusicHelper.prepareMusicZip(it, object : MusicListener.MusicEventCallback {

                override fun onRecommendMusicFail() {
                    showLoadError()
                }

                override fun onRecommendMusicSucc(musicItemList: MutableList<Music>?) {
                    loadErrorView?.hideAll()
                    musicAdapter?.setItems(musicItemList)
                    // Example: with recommend true and 5 loaded items, item 0 is selected and
                    // flows into onMusicReady; with an empty list nothing is selected.
                    if (recommend && musicAdapter?.itemCount ?: 0 > 0) {
                        musicAdapter?.selectMusic(0)
                    }
                }

                // Item clicks from the helper are passed to the adapter, which handles selection.
                override fun onItemClick(v: View?, i: Int) {
                    musicAdapter?.onItemClick(v, i)
                }

            })
        }
    }

    /**
     * Sets colours and the title icon for the two modes: a 60 % black background with white text
     * in full screen, otherwise white with the app text colour.
     */
    private fun applyStyle(fullScreen: Boolean) {

        loadErrorView?.setFullScreenRatio(fullScreen)

        val backgroundColor = if (fullScreen) {
            getColor(R.color.black_sixty_percent)
        } else {
            getColor(R.color.white)
        }

        val textColor = if (fullScreen) {
            getColor(R.color.white)
        } else {
            getColor(R.color.app_text)
        }

        var id = if (fullScreen) R.drawable.ic_choose_music_recommend_white else R.drawable.ic_choose_music_recommend
        val drawable = ContextCompat.getDrawable(context, id)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            titleView?.setCompoundDrawables(drawable, null, null, null)
        }

        rootLayout?.setBackgroundColor(backgroundColor)
        titleView?.setTextColor(textColor)
        originalSoundView?.setTextColor(textColor)
    }

    fun getColor(resId: Int):Int {
        return ContextCompat.getColor(context, resId)
    }

    /**
     * 加载音乐出错
     */
    fun showLoadError() {

        // Reload shows the loading state and calls bind again with the stored fields. It does
        // nothing if bind never stored an owner.
        loadErrorView?.showErrorTipDelayed()
        loadErrorView?.setReloadListener(object : ReloadableContentLayout.ReloadListener {
            override fun onReload() {
                loadErrorView?.showLoading()
                lifecycleOwner?.let {
                    bind(it, recommend, musicUrl, fullScreen, iMusicPanelOperateLsn, iReport)
                }
            }
        })
    }

    /**
     * The panel becomes visible before the slide starts, and the root starts panelHeight below its
     * place so the 300 ms slide-up can be seen.
     */
    fun show() {
        this.visibility = View.VISIBLE
        rootLayout?.let {
            it.translationY = panelHeight
            it.animate().translationY(0F).setDuration(300).setListener(null).start()
        }
        iReport?.onShown()
    }

    /**
     * The view becomes GONE and onHidden fires only after the 300 ms slide-down ends, not when
     * hide is called.
     */
    fun hide() {
        rootLayout?.let {
            it.translationY = 0F
            it.animate().translationY(panelHeight).setDuration(300).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                    iMusicPanelOperateLsn?.onHidden()
                }

            }).start()
        }
    }


    /**
     * Playback starts from MusicPreparedListener once the player finishes preparing the file.
     */
    private fun playMusicFile(filePath: String) {
        this.filePath = filePath
        musicPlayer?.play(filePath, MusicPreparedListener(filePath))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        musicPlayer?.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        musicPlayer?.stop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        musicPlayer?.playOrResume(filePath)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        musicPlayer?.let {
            it.stop()
            it.release()
        }
    }

    /**
     * Detaching only stops the player; release happens solely in onDestroy.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        musicPlayer?.stop()
    }

    /**
     * Kotlin sets this property after the init block runs, so bind, not init, hands it to the
     * adapter.
     */
    val useMusicLsn = object : ChooseMusicAdapter.MusicSelectionListener{
        override fun onMusicUnavailable() {
            iMusicPanelOperateLsn?.onRecommendClick()
        }

        // Clears filePath and pauses the preview. It then sends an empty path with id 0, which
        // MusicPanelListener reads as "no music", and reports with the last flag true.
        override fun onMusicDeselected(cet:Int, musicId:Long) {
            filePath = ""
            musicPlayer?.pause()
            iReport?.onReport(musicId.toString(), cet.toString(), true)
            titleView?.text = context.getString(R.string.str_recommend_music)
            iMusicPanelOperateLsn?.onMusicSelected("", "", 0L)
        }

        // In recommend mode a ready track turns original sound off, but only if it is on, so
        // repeated picks do not flip it back.
        override fun onMusicReady(cet: Int, filePath: String, name: String, author: String, musicId: Long) {

            if (context == null) return
            if (recommend && soundOn) {
                toggleMute()
            }

            // The fields are written before playback so lifecycle callbacks resume the new track.
            this@ChooseMusicPanel.filePath = filePath
            musicName = name
            this@ChooseMusicPanel.musicId = musicId
            playMusicFile(filePath)
            titleView?.text = musicName + "-" + author
            iMusicPanelOperateLsn?.onMusicSelected(filePath, name, musicId)
            iReport?.onReport(musicId.toString(), cet.toString(), false)
        }

        override fun onItemClicked(cet: Int) {
            scrollToCenter(cet)
        }

    }

    /**
     * Posted to the main looper so the scroll runs after the current click handling. Example:
     * itemWidth 196, position 3, screen 1080, offset 100 and padding 28 give endDelta = 588 + 98 -
     * 540 = 146, so the list scrolls by 146 - 100 + 28 = 74.
     */
    private fun scrollToCenter(cet: Int) {
        Handler(Looper.getMainLooper()).post {

            val scrollDelta = recyclerView?.computeHorizontalScrollOffset() ?: 0
            val endDelta = ((cet * itemWidth) + (itemWidth / 2)) - (ViewUtils.getScreenWidth() / 2)
            recyclerView?.smoothScrollBy(endDelta - scrollDelta + rvLeftPadding, 0)
        }
    }

    /**
     * Starts the MediaPlayer as soon as it reports that it is prepared.
     */
    class MusicPreparedListener(private val path: String) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            mp?.start()
        }
    }



    /**
     * Reporting hooks: onShown comes from show, onMuteChanged receives soundOn from toggleMute,
     * and onReport receives the music id and item position on each selection or deselection.
     */
    interface MusicReportListener{
        fun onShown();

        fun onMuteChanged(mute:Boolean);

        /**
         * 选中音乐
         */
        fun onReport(musicId: String, index:String, recommend: Boolean);
    }

    /**
     * Callbacks for the host that owns the panel's results.
     */
    interface MusicPanelListener{

        fun onRecommendClick();

        fun onHidden();
        /**
         * 结果回调
         * @param filePath 音乐文件路径。空值表示取消使用音乐
         */
        fun onMusicSelected(filePath:String, name:String, musicId:Long);

        /**
         * 设置原声
         */
        fun setMute(mute:Boolean);
    }
}
