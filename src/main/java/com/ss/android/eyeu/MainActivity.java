/*
 * Hosts a three-tab pager: tab 0 is the chat session list, tab 1 is the video camera (opened
 * first), and tab 2 is stories. Tab selection events from TabPageTransformer drive shared state:
 * currentTab, the fullscreen flag, and two pulsing "new content" badges. Local update broadcasts
 * start those badges, and selecting the matching tab stops them. The React Native instance
 * receives this activity's resume, pause, destroy and back events. onNewIntent takes media or a
 * friend card that another screen hands back and routes it to a chat, a session batch or a story
 * post. onDestroy undoes what onCreate set up: the receiver, the animators and the popup.
 */
package com.ss.android.eyeu;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.UIUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.chat.SessionFragment;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.common.viewpager.SViewPager;
import com.ss.android.eyeu.common.viewpager.CircleTabView;
import com.ss.android.eyeu.common.viewpager.TabPageTransformer;
import com.ss.android.eyeu.common.viewpager.indicator.ScrollIndicatorView;
import com.ss.android.eyeu.common.viewpager.indicator.PagerIndicator;
import com.ss.android.eyeu.common.viewpager.indicator.ViewPagerIndicatorHelper;
import com.ss.android.eyeu.stories.StoriesFragment;
import com.ss.android.eyeu.video.VideoFragment;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.update.UpdateManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements DefaultHardwareBackBtnHandler, SViewPager.LongPressListener, TabPageTransformer.TabChangeListener
{
    @Bind(R.id.activity_main_viewPager) SViewPager viewPager;
    @Bind(R.id.activity_main_indicator) ScrollIndicatorView scrollIndicatorView;
    private ViewPagerIndicatorHelper indicatorHelper;
    private ReactInstanceManager reactManager;
    private BroadcastReceiver updateReceiver;
    /**
     * Public and static, so other classes can read it without an instance; nothing shown here uses
     * it.
     */
    public static int requestCode = 1234;
    private Runnable hideStatusBarRunnable;
    /**
     * Holds -1 until the first tab selection, so the first onTabSelected always counts as a
     * change.
     */
    private int currentTab = -1;
    /**
     * Non-null only while the story badge pulse runs; it is cleared to null whenever the pulse is
     * cancelled.
     */
    private ObjectAnimator storyAnimator;
    private ObjectAnimator chatAnimator;
    private PopupWindow storyContainer;
    public void checkOverlayPermission()
    {
        // Only prompts when React Native developer support is on and the device runs API 23 or
        // later, which is when the overlay permission became a runtime setting.
        if (reactManager.getDevSupportManager().getDevSupportEnabled() && Build.VERSION.SDK_INT >= 23)
        {
            if (!Settings.canDrawOverlays(this))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(intent);
            }
        }
    }


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate so that no enter animation plays when this activity opens.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the status bar; the fullscreen window flag is toggled
        // separately for the video tab.
        getWindow().getDecorView()
                 .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // activity_main is shared with the newer main screen, which leaves these two hidden.
        viewPager.setVisibility(View.VISIBLE);
        scrollIndicatorView.setVisibility(View.VISIBLE);
        // There are three pages, so a limit of 3 keeps every page attached while it is off screen.
        viewPager.setOffscreenPageLimit(3);
        indicatorHelper = new ViewPagerIndicatorHelper(scrollIndicatorView, viewPager);
        // The same transformer serves as both the transition listener and the page-change
        // listener, and it reports tab changes back through onTabSelected.
        TabPageTransformer pageTransform = new TabPageTransformer(this, this);
        indicatorHelper.setTransitionListener(pageTransform);
        indicatorHelper.setPageChangeListener(pageTransform);
        indicatorHelper.setAdapter(new MainTabAdapter(getSupportFragmentManager()));

        // Waits for the first layout so that the indicator has item views before page 1 is
        // selected.
        scrollIndicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override public void onGlobalLayout()
            {
                indicatorHelper.selectPage(1, false);
                // Removes itself after the first call, so later layouts do not force the pager
                // back to the video tab.
                scrollIndicatorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        scrollIndicatorView.setOnMeasureMode(0);
        // Must be assigned before checkOverlayPermission runs below, because that method
        // dereferences reactManager.
        reactManager = ((EyeUApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        checkUpdates();
        checkOverlayPermission();
        hideStatusBarRunnable = new Runnable()
        {
            @Override public void run()
            {
                // The runnable runs on a later looper pass, so currentTab already holds the new
                // tab by then. If the user has moved on, nothing happens.
                if (currentTab == 1)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        };
        viewPager.setLongPressListener(this);

        updateReceiver = new BroadcastReceiver()
        {
            @Override public void onReceive(Context context, Intent intent)
            {
                // Expects a JSON array of {type, count} objects, for example
                // [{"type":"story","count":2}].
                String updateJson = intent.getStringExtra("update_json");
                try
                {
                    // A malformed payload throws and lands in the empty catch. Any entries after
                    // the bad point are then dropped without notice.
                    JSONArray infos = new JSONArray(updateJson);
                    for (int i = 0; i < infos.length(); i++)
                    {
                        JSONObject obj = infos.getJSONObject(i);
                        String type = obj.optString("type");
                        int count = obj.optInt("count", 0);
                        // Skips entries with no type and entries whose count is zero or negative.
                        if (TextUtils.isEmpty(type) || count <= 0)
                            continue;
                        // Story and message updates share one badge, the tab 2 pulse. For
                        // {"type":"story","count":2} seen while on tab 0, the pulse starts and JS
                        // receives "refreshStory" with "story".
                        if (type.equals("story") || type.equals("message"))
                        {
                            if (currentTab == 2)
                            {
                                // Skips only this entry; the remaining entries of the array are
                                // still processed.
                                continue;
                            }
                            // The null check stops a second pulse from being stacked on a badge
                            // that is already animating.
                            if (storyAnimator == null)
                                storyAnimator = startPulseAnimation(scrollIndicatorView.getItemView(2).findViewById(R.id.bg));
                            // JS is notified only once a React context exists; before that, the
                            // event is skipped.
                            if (reactManager != null && reactManager.getCurrentReactContext() != null)
                            {
                                reactManager.getCurrentReactContext()
                                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                            .emit("refreshStory", type);
                            }
                        } else if (type.equals("friend_request"))
                        {
                            FriendManager.getInstance().loadContacts(2, null);
                        }
                    }
                } catch (JSONException e)
                {
                }
            }
        };
        // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
        // inside this app's process. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                             .registerReceiver(updateReceiver, new IntentFilter("com.ss.android.app.main_update"));
    }

    private void checkUpdates()
    {
        StartupHelper.init(this);
        UpdateManager.getInstance().checkUpdate();
    }

    @Override public void onResume()
    {
        super.onResume();
        if (reactManager != null)
        {
            // Passes this activity as the back-button handler, so React Native can call
            // invokeDefaultOnBackPressed when JS does not consume the back press.
            reactManager.onHostResume(this, this);
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        if (reactManager != null)
        {
            reactManager.onHostPause();
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The menu key opens the React Native developer menu whenever an instance exists. Every
        // other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactManager != null)
        {
            reactManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public void invokeDefaultOnBackPressed()
    {
        // Calls super directly rather than onBackPressed. Calling onBackPressed would send the
        // event back to React Native in a loop.
        super.onBackPressed();
    }

    @Override public void onBackPressed()
    {
        if (reactManager != null)
        {
            // React Native handles back first and falls back to invokeDefaultOnBackPressed.
            reactManager.onBackPressed();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override public void dispatchVideoScroll(float x, float y)
    {
        // Forwards the touch point as a camera focus request, but only while the video tab is the
        // current page.
        if (viewPager != null && viewPager.getCurrentItem() == 1)
        {
            Fragment fragment = indicatorHelper.getAdapter().getFragment(1);
            if (fragment != null && fragment instanceof VideoFragment)
            {
                ((VideoFragment) fragment).onTouchFocus(x, y);
            }
        }
    }

    @Override public void onTabSelected(PagerIndicator indicator, int from, int to)
    {
        // Every tab change first leaves fullscreen. Selecting tab 1 queues the runnable to hide
        // the status bar again, and any other tab cancels a queued hide.
        if (hideStatusBarRunnable != null)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (to == 1)
                viewPager.post(hideStatusBarRunnable);
            else
                viewPager.removeCallbacks(hideStatusBarRunnable);
        }
        // Opening the stories tab means its updates have been seen, so the pulse stops and its red
        // background is hidden.
        if (to == 2 && storyAnimator != null)
        {
            storyAnimator.cancel();
            storyAnimator = null;
            View view = scrollIndicatorView.getItemView(to);
            View bg = view.findViewById(R.id.bg);
            if (bg != null)
                bg.setVisibility(View.GONE);
        }
        if (to == 0 && chatAnimator != null)
        {
            chatAnimator.cancel();
            chatAnimator = null;
            View view = scrollIndicatorView.getItemView(to);
            View bg = view.findViewById(R.id.bg);
            if (bg != null)
                bg.setVisibility(View.GONE);
        }
        // Stories get shown and hidden callbacks only on a real change, and only when moving into
        // tab 2 or out of it.
        if (currentTab != to)
        {
            currentTab = to;
            StoriesFragment fragment = getStoriesFragment();
            if (fragment != null)
            {
                if (to == 2)
                {
                    fragment.onTabShown();
                } else if (from == 2)
                {
                    fragment.onTabHidden();
                }
            }
        }
    }

    public void animateFirstTab()
    {
        // Starts the chat badge pulse unless the chat tab is already open or the pulse is already
        // running.
        if (currentTab != 0 && chatAnimator == null)
        {
            chatAnimator = startPulseAnimation(scrollIndicatorView.getItemView(0).findViewById(R.id.bg));
        }
    }

    private ObjectAnimator startPulseAnimation(View targetView)
    {
        // Returns null when there is no badge view, which leaves the caller's animator field null.
        if (targetView == null)
            return null;
        targetView.setVisibility(View.VISIBLE);
        int centerX = targetView.getWidth();
        int centerY = targetView.getHeight();
        // Places the pivot at the view's centre, so the badge grows evenly in every direction.
        // Integer division truncates, so a width of 45 gives a pivot of 22.
        targetView.setPivotX(centerX / 2);
        targetView.setPivotY(centerY / 2);

        // Each two-second cycle fades the badge in and out while scaling it from 1.0 to 1.4.
        // RESTART then snaps it back to 1.0 and runs again until cancelled.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 0.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.4f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.4f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, alphaHolder, scaleXHolder, scaleYHolder);

        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // ease-in-out over the whole cycle
        animator.setInterpolator(new Interpolator()
        {
            @Override public float getInterpolation(float input)
            {
                // The input is doubled so each half of the cycle uses a quadratic curve. For
                // example, 0.25 becomes 0.5 and returns 0.125, and 0.75 becomes 1.5, then 0.5, and
                // returns 0.875.
                if ((input /= 0.5f) < 1)
                {
                    return 0.5f * input * input;
                }
                input = input - 1 ;
                return -0.5f * (input * (input - 2) - 1);
            }
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        return animator;
    }

    public void setScrollEnabled(boolean enabled)
    {
        // Locks or unlocks swiping and tab clicks together, so the tab can only be changed when
        // both are allowed.
        if (viewPager != null)
        {
            viewPager.setCanScroll(enabled);
            scrollIndicatorView.setItemClickable(enabled);
        }

    }

    /**
     * Like setScrollEnabled, but hides the whole tab bar instead of only disabling its clicks.
     */
    public void setScrollControlVisible(boolean enabled)
    {
        if (viewPager != null)
        {
            viewPager.setCanScroll(enabled);
            scrollIndicatorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }



    /** Opens the video tab (the session list's way back to the camera). */
    public void switchToMainTab()
    {
        indicatorHelper.selectPage(1, true);
    }

    /** Shows or hides the tab bar while the video tab records or previews. */
    public void setBottomBarVisible(boolean visible)
    {
        if (scrollIndicatorView != null)
            scrollIndicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The layer over the whole screen where the stories' avatar reveal runs (story_wrapper); it
     * lets touches through.
     */
    public PopupWindow getStoryContainer()
    {
        // The popup is created and shown over the decor view only on the first call. Later calls
        // return the same window until onDestroy dismisses it.
        if (storyContainer == null)
        {
            storyContainer = new PopupWindow(getLayoutInflater().inflate(R.layout.story_container, null),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            storyContainer.setTouchable(false);
            storyContainer.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
        return storyContainer;
    }

    public StoriesFragment getStoriesFragment()
    {
        // This cast assumes page 2 is always a StoriesFragment, which createFragment guarantees.
        // The fragment may be null if it has not been created yet.
        return (StoriesFragment) indicatorHelper.getAdapter().getFragment(2);
    }

    @Override public void setBarHidden(boolean hidden)
    {
        // The hidden flag is passed as is to the video fragment's record-button visibility.
        // Nothing happens while page 1 is not a VideoFragment.
        Fragment fragment = indicatorHelper.getAdapter().getFragment(1);
        if (fragment != null && fragment instanceof VideoFragment)
        {
            ((VideoFragment) fragment).setRecordButtonVisible(hidden);
        }
    }

    private class MainTabAdapter extends ViewPagerIndicatorHelper.IndicatorFragmentAdapter
    {
        private int tabIconSize = 0;

        public MainTabAdapter(FragmentManager fm)
        {
            super(fm);
            // The 34 dp size is converted to pixels once and used for the square centre tab.
            tabIconSize = (int) UIUtils.dip2Px(MainActivity.this, 34);
        }

        @Override public int getPageCount()
        {
            return 3;
        }

        @Override public View createItemView(int position, View view, ViewGroup container)
        {
            RelativeLayout.LayoutParams para = null;
            // On first creation, the centre tab is a CircleTabView with its own square layout
            // parameters. The side tabs are inflated from item_main_tab. Reused views keep their
            // existing parameters.
            if (view == null)
            {
                if (position == 1)
                {
                    view = new CircleTabView(MainActivity.this);
                    para = new RelativeLayout.LayoutParams(tabIconSize, tabIconSize);
                } else
                {
                    view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_main_tab, container, false);
                    para = (RelativeLayout.LayoutParams) view.getLayoutParams();
                }
            } else
            {
                para = (RelativeLayout.LayoutParams) view.getLayoutParams();
            }
            switch (position)
            {
                // Each side tab gets a white icon plus a red background view (bg). The pulse
                // badges animate that bg view.
                case 0:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.tab_chatlist_white);
                    view.findViewById(R.id.bg).setBackgroundResource(R.drawable.tab_chatlist_redbg);
                    break;
                case 1:
                    ((CircleTabView) view).setMode(1);
                    break;
                case 2:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.tab_story_white);
                    view.findViewById(R.id.bg).setBackgroundResource(R.drawable.tab_story_redbg);
                    break;
            }
            // Every tab view is centred horizontally and anchored to the bottom of its cell,
            // whether it is new or reused.
            para.addRule(RelativeLayout.CENTER_HORIZONTAL);
            para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(para);
            return view;
        }

        @Override public int resolveItemPosition(Object object)
        {
            // Returns POSITION_NONE for every object, whatever it is.
            return PagerAdapter.POSITION_NONE;
        }

        @Override public Fragment createFragment(int position)
        {
            BaseFragment root;
            switch (position)
            {
                case 0:
                    root = new SessionFragment();
                    break;
                case 1:
                    root = new VideoFragment();
                    break;
                case 2:
                    root = new StoriesFragment();
                    break;
                // Positions outside 0 to 2 fall back to a session list.
                default:
                    root = new SessionFragment();
            }
            return root;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // For send_type, 1 means edited media and 2 means a friend card. Any other value,
            // including a missing extra, does nothing.
            int sendType = intent.getIntExtra("send_type", 0);
            long[] receiverIds = intent.getLongArrayExtra("send_list_userid");
            int seletTab = 0;
            switch (sendType) {
                /**
                 * 发送消息
                 */
                case 1:
                    boolean autoStory = intent.getBooleanExtra("contain_story", false);
                    int mediaType = intent.getIntExtra("meida_type_key", 0);
                    Uri mediaUri = intent.getParcelableExtra("edited_file_uri_key");
                    Uri mediaCoverUri = intent.getParcelableExtra("edited_cover_uri_key");
                    String mediaIcon = intent.getStringExtra("media_file_video_message");
                    seletTab = intent.getIntExtra("select_tab",-1);
                    // Nothing is routed if the edited file is gone; a long toast shows the missing
                    // path instead.
                    File file = new File(mediaUri.getPath());
                    if (!file.exists()) {
                        ToastUtils.showLongToast(this,"无法找到"+mediaUri.getPath());
                        return;
                    }
                    // A select_tab of 0 sends to chat and 2 posts a story. Any other value,
                    // including the -1 default, stops after the file check.
                    switch (seletTab) {
                        case 0:
                            indicatorHelper.selectPage(0, false);
                            // A single receiver opens that chat with the media attached. Two or
                            // more receivers are sent through the session list fragment instead.
                            if (receiverIds.length ==1) {
                                SSChatActivity.startChatWithMedia(this, receiverIds[0] + "", mediaType, mediaUri, mediaCoverUri, mediaIcon,autoStory);
                            } else {
                                SessionFragment sessionFragment = (SessionFragment) indicatorHelper.getAdapter().getFragment(0);
                                sessionFragment.sendMessages(receiverIds, autoStory, mediaType, mediaUri, mediaCoverUri, mediaIcon);
                            }
                            break;
                        case 2:
                            // The stories tab is selected before posting, so the post starts from
                            // the tab the user will see.
                            indicatorHelper.selectPage(2, false);
                            StoriesFragment storiesFragment = (StoriesFragment) indicatorHelper.getAdapter().getFragment(2);
                            storiesFragment.postStory(mediaIcon, mediaType, mediaUri);
                            break;
                    }
                    break;
                /**
                 * 发送名片
                 */
                case 2:
                    EyeuFriends eyeuFriends = intent.getParcelableExtra("friend_data");
                    // A friend card does not switch tabs. One receiver opens that chat, and
                    // several are added as sessions in the tab 0 fragment.
                    if (receiverIds.length ==1) {
                        //单个发送名片
                        SSChatActivity.startChatWithFriend(this, receiverIds[0] + "", eyeuFriends);
                    } else {
                        //连续发送名片
                        SessionFragment sessionFragment = (SessionFragment) indicatorHelper.getAdapter().getFragment(0);
                        sessionFragment.addFriendSessions(receiverIds, eyeuFriends);
                    }
                    break;
            }

        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // The React Native host is told that this activity is gone, so it drops its reference to
        // it.
        if (reactManager != null)
            reactManager.onHostDestroy(this);
        // Both pulses repeat forever, so they must be cancelled here or they keep animating views
        // of a destroyed activity.
        if (storyAnimator != null)
            storyAnimator.cancel();
        storyAnimator = null;
        if (chatAnimator != null)
            chatAnimator.cancel();
        chatAnimator = null;
        if (storyContainer != null)
            storyContainer.dismiss();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
}
