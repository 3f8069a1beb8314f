package com.lemon.faceu.uimodule.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.view.FragmentSpec;
import com.lm.components.log.AppLogger;
import com.lm.components.thread.TaskQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FuFragment
 * <p>
 * 1.1 Basic Functionality
 * 1) Process ResultCode with Fragment
 * 2) Provide sticky fragment Tip(Actually just delegate Tip listener)
 * 3) Start a fragment easily (using Arguments Bundle)
 * <p>
 * 1.2 Durable fragment life-cycle
 * 2.1 Visible(Resumed) state
 * 2.2 Invisible(Paused) state
 * <p>
 * 2.1
 * onFragmentVisible: fragment at visible state(On Stack top)
 * onFragmentVisible will be called when:
 * 1) After onResume() if no child fragment
 * 2) After onFragmentInvisible() if child fragment(in stack) is dismissed, change to visible
 * <p>
 * 2.2
 * 1) onPause() -->> after resumed
 * 2) onFragmentInvisible(FuFragment, boolean) -->> after onFragmentVisible, only be called when there is child fragment
 */
public abstract class FuFragment extends Fragment implements TipListener,
        ResultListener, LifecycleListener, ChildFragmentListener {

    private static final String TAG = "FuFragment";

    private static final String KEY_FRAGMENT_ID = "fufragment:id";
    private static final String KEY_FRAGMENT_STATE = "fufragment:state";
    private static final String KEY_IN_SCREEN = "fufragment:inscreen";
    private static final String KEY_REQCODE = "fufragment:reqcode";

    /**
     * This fragment is current visible(first child in shown stack)
     */
    private static final int FRAG_STATE_VISIBLE = 0;

    /**
     * Have a child fragment
     */
    private static final int FRAG_STATE_HAVE_CHILD = 1;

    /**
     * fragment paused while it was visible
     */
    private static final int FRAG_STATE_PAUSE = 2;

    /**
     * This fragment is invisible
     */
    private static final int FRAG_STATE_INVISIBLE = 3;

    int mResultCode = Activity.RESULT_CANCELED;
    Bundle mResultData = null;

    // 当前 fragment 的可见（visible）状态
    int fragmentState = -1;

    // indicate the resume state of FuFragment
    boolean resumed = false;

    // indicate save state of Activity (not recovered state yet!)
    boolean stateSaved = false;

    // determines native back key works or not
    boolean backPressable = true;

    // Delegate listener objects

    @Nullable
    TipListener tipListener = null;

    @Nullable
    ResultListener resultListener = null;

    @Nullable
    ChildFragmentListener childListener = null;

    // <ReqCode, ChildFragment>
    @SuppressLint("UseSparseArrays")
    Map<Integer, FuChildFragment> resultCallbacks = new HashMap<>();

    // current active child fragment
    public FuFragment childFragment;

    // pending tasks, values be executed when on resume()
    TaskQueue pendingTasks = new TaskQueue();

    // main ui handler
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    // internal fragment identifier
    String fragmentId = toString();

    // flag to indicate whether this fragment is in screen
    boolean inScreen = true;

    // pending store
    AfterSaveStateDataSaver pendingStore = new AfterSaveStateDataSaver();

    /**
     * Used when fragment state changed(visible/invisible)
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Copy-on-write, so a listener may remove itself during dispatch; iteration runs over a
     * snapshot.
     */
    private CopyOnWriteArrayList<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();

    public void addVisibilityListener(VisibilityListener visibilityListener) {
        visibilityListeners.add(visibilityListener);
    }

    /**
     * Fires only on a change to visible and then unregisters itself. Invisible notifications leave
     * it registered.
     */
    public void addOneShotVisibilityListener(final VisibilityListener visibilityListener) {
        visibilityListeners.add(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    visibilityListener.onVisibilityChanged(true);
                    visibilityListeners.remove(this);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 matches none of the FRAG_STATE_* values. A fresh view therefore neither counts as
        // visible nor takes the pause-to-visible step in onResume until a state is assigned. A
        // restored bundle overwrites it below.
        fragmentState = -1;

        // Restore fragment states
        if (savedInstanceState != null) {
            // Restoring the saved id keeps the pendingStore entries reachable after recreation,
            // because they are keyed by fragmentId. A fresh toString() would not match them.
            fragmentId = savedInstanceState.getString(KEY_FRAGMENT_ID);
            fragmentState = savedInstanceState.getInt(KEY_FRAGMENT_STATE);
            inScreen = savedInstanceState.getBoolean(KEY_IN_SCREEN);
        }

        AppLogger.i(TAG, "onViewCreated, %s, state: %d", fragmentId, fragmentState);

        if (savedInstanceState != null) {
            AppLogger.i(TAG, "fragment(" + getClass().getSimpleName() + ") is restored");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the topmost child first. While a child exists its return value is
        // final, even if false.
        if (childFragment != null) {
            return childFragment.onKeyDown(keyCode, event);
        }

        // Back on the top fragment runs onBackKey and then finishes it. With backPressable false
        // the key falls through unconsumed.
        if (backPressable && KeyEvent.KEYCODE_BACK == keyCode) {
            onBackKey();
            finish();
            return true;
        }

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (childFragment != null) {
            return childFragment.onKeyUp(keyCode, event);
        }

        return false;
    }

    /**
     * Enables or disables finishing this fragment on the back key
     */
    public void setBackPressable(boolean flag) {
        backPressable = flag;
    }

    public void onBackKey() {
    }

    /**
     * Handle new intent
     */
    public void handleIntent(Intent intent) {
    }

    /**
     * Fragment is now visible
     */
    @CallSuper
    protected void onFragmentVisible() {
        AppLogger.i(TAG, "onFragmentVisible, " + fragmentId);
        // dispatch visibility to listeners
        for (VisibilityListener visibilityListener : visibilityListeners) {
            visibilityListener.onVisibilityChanged(true);
        }

        // check pending fragment
        runPendingFragments(false);
    }

    /**
     * run pending fragments (pending start or pending finish)
     *
     * @param immediate determines pending start fragment from state saving edge case
     */
    private void runPendingFragments(boolean immediate) {
        // Pending entries are keyed by fragmentId, so with no id there is nothing to look up.
        if(fragmentId == null) {
            return;
        }

        // should finish pending fragment ?
        String fragName = pendingStore.getPendingFinishFragment(fragmentId);
        if (fragName != null) {
            // A pending finish applies only when the recorded name equals this class, which
            // doFinish stores as getClass().toString(). remove drops the whole entry for this id,
            // including any pending starts.
            if (fragName.equals(getClass().toString())) {
                finish();
                pendingStore.remove(fragmentId);
                return;
            }
        }

        // recover pending start fragments
        List<Bundle> pendingActions = pendingStore.getPendingStartActions(fragmentId);
        if (pendingActions == null) {
            // no pending start fragment(pending actions)
            return;
        }

        // The entry is removed before anything is posted, so a later call from onFragmentVisible
        // or onResume finds nothing and cannot start the same fragments twice.
        pendingStore.remove(fragmentId);

        // run pending actions
        for (Bundle pendingFrag : pendingActions) {
            // Each start is posted, so it runs after the current lifecycle callback returns. When
            // called from onResume, immediate is true and skips the visibility check in
            // startFragmentMaybeDeferred. Without that, the fragment would be queued again while
            // fragmentState is not yet VISIBLE.
            mUiHandler.post(new PendingFragmentStarter(pendingFrag, immediate));
        }
    }

    public void setInScreen(boolean inScreen) {
        this.inScreen = inScreen;
    }

    boolean isInScreen() {
        // After onSaveInstanceState the fragment counts as off screen until onResume clears
        // stateSaved, whatever inScreen holds.
        if (stateSaved) {    // state saved -->> not in screen!
            return false;
        }

        // root fragment
        if (getParentFragment() == null) {
            return inScreen;
        } else {
            // A nested fragment takes its on-screen status from the root. The cast throws
            // ClassCastException if a parent is not a FuFragment.
            return ((FuFragment) getParentFragment()).isInScreen();
        }
    }

    /**
     * Fragment is now invisible, maybe child fragment is above of this visible kind of fragment
     *
     * @param fragment    is at top in Stack
     * @param transparent child fragment is transparent
     */
    @CallSuper
    protected void onFragmentInvisible(FuFragment fragment, boolean transparent) {
        AppLogger.i(TAG, "onFragmentInvisible, " + fragmentId);
        // dispatch visibility to listeners
        for (VisibilityListener visibilityListener : visibilityListeners) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    @Override
    @CallSuper
    public void onChildDetached() {
        childFragment = null;

        // With the child gone this fragment is top again. It announces visibility only when on
        // screen, and onFragmentVisible waits until the fragment is resumed.
        if (isInScreen()) {
            // visible kind of fragment
            fragmentState = FRAG_STATE_VISIBLE;

            // runs when on resume
            runWhenResumed(new Runnable() {
                @Override
                public void run() {
                    onFragmentVisible();
                    AppLogger.i(TAG, "delay visible action, %s, state: %d", fragmentId, fragmentState);
                }
            });

            AppLogger.i(TAG, "onFuFragmentChildDetach, %s, state: %d", fragmentId, fragmentState);
        } else {
            fragmentState = FRAG_STATE_INVISIBLE;
        }
    }

    protected boolean isVisibleState() {
        return fragmentState == FRAG_STATE_VISIBLE;
    }

    @Override
    @CallSuper
    public void onChildAttached(FuFragment frag) {
        childFragment = frag;
        // The child's visibility is set before this fragment's state changes. A child that is not
        // yet resumed queues it until its own onResume.
        childFragment.setFragmentVisible();
        fragmentState = FRAG_STATE_HAVE_CHILD;

        // runs when on resume
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // 是否为透明fragment, 透明的话不需要隐藏view, 只是暂停一些东西
                onFragmentInvisible(childFragment, childFragment.isTransparent());
                AppLogger.i(TAG, "delay invisible action, %s, state: %d", fragmentId, fragmentState);
            }
        });

        AppLogger.i(TAG, "onFuFragmentChildAttach, %s, state: %d", fragmentId, fragmentState);
    }

    @Override
    public void onPause() {
        // Only a visible fragment moves to PAUSE, which onResume turns back into VISIBLE. A
        // fragment in HAVE_CHILD keeps that state across a pause.
        if (fragmentState == FRAG_STATE_VISIBLE) {
            fragmentState = FRAG_STATE_PAUSE;
            onFragmentInvisible(null, false);
        }

        resumed = false;

        AppLogger.i(TAG, "onPause, %s, state: %d", fragmentId, fragmentState);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Both flags must change before pendingTasks.rerun(). Queued setFragmentVisible and
        // setFragmentInvisible tasks check resumed and would queue themselves again. isInScreen
        // would also report false while stateSaved is still set.
        stateSaved = false;
        resumed = true;

        // rerun pending tasks
        pendingTasks.rerun();

        // Pending starts take priority. While any are queued, the PAUSE-to-VISIBLE step and
        // onFragmentVisible are skipped, and the queued fragments start without waiting for
        // visibility.
        if (hasPendingFragments()) {
            // check pending fragments if have untreated ones
            runPendingFragments(true);
        } else if (FRAG_STATE_PAUSE == fragmentState) {
            // dispatch visibility state after resume
            fragmentState = FRAG_STATE_VISIBLE;
            onFragmentVisible();
        }

        AppLogger.i(TAG, "onResume, %s, state: %d", fragmentId, fragmentState);
    }

    /**
     * check if current fragment have untreated pending fragments
     */
    private boolean hasPendingFragments() {
        List<Bundle> bundles = pendingStore.getPendingStartActions(fragmentId);
        // An empty list counts as no pending work.
        return bundles != null && bundles.isEmpty() == false;
    }

    /**
     * Runs runnable when fragment on resume state
     */
    void runWhenResumed(Runnable runnable) {
        // Before the first onResume, or after onPause or onSaveInstanceState, the runnable waits
        // for pendingTasks.rerun(). Otherwise it runs synchronously on the calling thread.
        if (resumed == false) {
            pendingTasks.addRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Visibility is pushed down to the topmost descendant, and only a fragment without a child
     * sets its own state to VISIBLE. Called before resume, it queues itself to rerun from
     * onResume.
     */
    public void setFragmentVisible() {
        // run when on resume
        if (resumed == false) {
            AppLogger.i(TAG, "setFragmentVisible");
            // run until on resume
            pendingTasks.addRunnable(new Runnable() {
                @Override
                public void run() {
                    setFragmentVisible();
                }
            });
            return;
        }

        AppLogger.i(TAG, "root of %s is %b", fragmentId, this.isInScreen());

        if (isInScreen() == false) {
            // not in screen
            AppLogger.i(TAG, "not in screen");
            return;
        }

        // just delegate visibility change(below)
        if (childFragment == null) {
            fragmentState = FRAG_STATE_VISIBLE;
            onFragmentVisible();
        } else {
            // resume child fragment state
            childFragment.setFragmentVisible();
        }

        AppLogger.i(TAG, "setFragmentVisible, %s, state: %d", fragmentId, fragmentState);
    }

    /**
     * This mirrors setFragmentVisible: the call is queued until resumed, then passed down to the
     * topmost descendant, which becomes INVISIBLE.
     */
    public void setFragmentInvisible() {
        if (resumed == false) {
            AppLogger.i(TAG, "setFragmentInvisible");
            // 确保在状态信任时候
            pendingTasks.addRunnable(new Runnable() {
                @Override
                public void run() {
                    setFragmentInvisible();
                }
            });

            return;
        }

        // just delegate visibility change(below)
        if (childFragment == null) {
            fragmentState = FRAG_STATE_INVISIBLE;
            onFragmentInvisible(null, false);
        } else {
            childFragment.setFragmentInvisible();
        }

        AppLogger.i(TAG, "setFragmentInvisible, %s, state: %d", fragmentId, fragmentState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parentFrag = getParentFragment();
        // A root fragment sends tips, results and child events to its activity, and a nested one
        // to its parent fragment. Tips go to a parent only when the activity is a BaseFuActivity.
        if (parentFrag == null) {
            if (activity instanceof TipListener) {
                tipListener = (TipListener) activity;
            }
            if (activity instanceof ResultListener) {
                resultListener = (ResultListener) activity;
            } else if (activity instanceof TipHost) {
                resultListener = ((TipHost) activity)::onFragmentFinish;
            }
            if (activity instanceof ChildFragmentListener) {
                childListener = (ChildFragmentListener) activity;
            }
        } else {
            if (parentFrag instanceof TipListener && activity instanceof BaseFuActivity) {
                tipListener = (TipListener) parentFrag;
            }
            if (parentFrag instanceof ResultListener) {
                resultListener = (ResultListener) parentFrag;
            }
            if (parentFrag instanceof ChildFragmentListener) {
                childListener = (ChildFragmentListener) parentFrag;
            }
        }

        // This call makes the listener record this fragment as its single child and, for a
        // FuFragment parent, move to HAVE_CHILD.
        if (childListener != null) {
            childListener.onChildAttached(this);
        }
    }

    /**
     * 创建并开启 fragment
     *
     * @param reqCode request code
     * @param fragCls target fragment class
     * @param params  parameters
     * @param <T>     specific fragment
     */
    public <T extends FuFragment> T createAndStartFragment(int reqCode, Class<T> fragCls, Bundle params) {
        T frag = null;
        try {
            // This needs a public no-argument constructor. On failure the error is logged, nothing
            // starts, and null is returned.
            frag = fragCls.newInstance();
        } catch (Exception e) {
            AppLogger.e(TAG, "unable instantiate Fragment, " + e.getMessage());
        }

        if (frag != null) {
            if (params == null) {
                params = new Bundle();
            }

            // This is the same key as KEY_REQCODE, so doFinish and getRequestCode read it back.
            // The caller's bundle is modified in place.
            params.putInt("fufragment:reqcode", reqCode);
            frag.setArguments(params);
            startFragment(frag);
        }

        return frag;
    }

    /**
     * 开启 fragment
     *
     * @param reqCode request code
     * @param spec fragment spec
     */
    public void startFromRequest(int reqCode, FragmentSpec spec) {
        createAndStartFragment(reqCode, (Class<? extends FuFragment>) spec.getFragmentClass(), spec.getParams());
    }

    /**
     * 开启 fragment
     *
     * @param frag fragment instance
     */
    public void startFragment(Fragment frag) {
        startFragmentMaybeDeferred(frag, false);
    }

    /**
     * 延时开启 fragment
     */
    public void startFragmentMaybeDeferred(Fragment frag, boolean immediate) {
        // Only one child at a time. A second start while a child exists is dropped, not queued.
        if (this.childFragment != null) {
            AppLogger.e(TAG, "This FuFragment already have a children, can't add one more!");
            return;
        }

        if (isAdded() && getActivity() != null) {

            AppLogger.i(TAG, "startFragment " + fragmentId + " mFragState: " + fragmentState);
            // If this fragment is not visible and the start is not immediate, only the class and
            // arguments are recorded under this fragment's id. The instance passed in is
            // discarded, and PendingFragmentStarter builds a new one when this fragment becomes
            // visible or resumes.
            if (fragmentState != FRAG_STATE_VISIBLE && immediate == false) {
                // fragment not visible, delay add fragment
                Bundle bundle = new Bundle();
                bundle.putSerializable(AfterSaveStateDataSaver.FRAG_CLASS_KEY, frag.getClass());
                bundle.putBundle(AfterSaveStateDataSaver.FRAG_PARAMS_KEY, frag.getArguments());
                // not immediate, pending start
                pendingStore.addPendingStartAction(fragmentId, bundle);
            } else {
                // normal state, we can process fragment add action immediately
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();

                Bundle params = frag.getArguments();
                if (params != null) {
                    // Animation ids come from optional argument keys, where 0 means none. Custom
                    // animations are set only if at least one id is non-zero.
                    int enterAnim = params.getInt("fragment_transit_anim_enter", 0);
                    int exitAnim = params.getInt("fragment_transit_anim_exit", 0);
                    int popEnter = params.getInt("fragment_transit_anim_pop_enter", 0);
                    int popExit = params.getInt("fragment_transit_anim_pop_exit", 0);

                    // Apply fragment anim setttings
                    if (enterAnim != 0 || exitAnim != 0 || popEnter != 0 || popExit != 0) {
                        trans.setCustomAnimations(enterAnim, exitAnim, popEnter, popExit);
                    }
                }

                // The container id is the one FullScreenFragment gives its root view, so the child
                // is added inside this fragment's layout. The same toString() serves as tag and
                // back-stack name.
                trans.add(R.id.fl_fragment_content_container, frag, frag.toString());

                trans.addToBackStack(frag.toString());
                // The commit goes through even after state was saved, but it is then not captured
                // in the saved state.
                trans.commitAllowingStateLoss();
            }
        } else {
            AppLogger.e(TAG, "This FuFragment already be removed !");
        }
    }

    /**
     * Tip listener for notify dismiss
     */
    @Override
    public void onNotifyDismiss() {
        if (tipListener != null) {
            tipListener.onNotifyDismiss();
        }
    }

    /**
     * Show tip
     *
     * @param message  tip message
     * @param duration show duration
     */
    @Override
    public void showTip(String message, int type, int duration, int maxline) {
        // No tip once detached. Without a delegate, a FullScreenFragment shows it on its own view;
        // any other fragment drops it.
        if (isDetached()) {
            return;
        }

        if (tipListener != null) {
            tipListener.showTip(message, type, duration, maxline);
        } else if (this instanceof FullScreenFragment) {
            ((FullScreenFragment) this).showTipOnView(message, type, duration, maxline, false);
        }
    }

    /**
     * Used for view-based(non-activity) fragment, delegate to owner activity
     *
     * @param strRes resource id
     */
    public void showTipRes(@StringRes int strRes, int type) {
        // Fixed duration of 3000 and maxline 0.
        showTip(getString(strRes), type, 3000, 0);
    }

    public void setResult(int code) {
        // Code and data are written together under the instance lock, so the synchronized getters
        // see them as a pair.
        synchronized (FuFragment.this) {
            mResultCode = code;
            mResultData = null;
        }
    }

    public void setResultWithData(int code, Bundle data) {
        synchronized (FuFragment.this) {
            mResultCode = code;
            mResultData = data;
        }
    }

    public Bundle getResultData() {
        synchronized (FuFragment.this) {
            return mResultData;
        }
    }

    public int getResultCode() {
        synchronized (FuFragment.this) {
            return mResultCode;
        }
    }

    /**
     * finish current fragment
     *
     * @param inMainThread finish in UI thread or not
     */
    public void finishOnUiThread(boolean inMainThread) {
        // true posts doFinish to the main looper, so it runs after the caller returns; false runs
        // it on the calling thread.
        if (inMainThread) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doFinish();
                }
            });
        } else {
            doFinish();
        }
    }

    public void finish() {
        finishOnUiThread(true);
    }

    protected void doFinish() {

        // Listeners hear invisible first, even when the finish is only recorded for later.
        onFragmentInvisible(null, false);
        // After onSaveInstanceState the back stack is not popped. The finish is recorded under
        // fragmentId with the class name, and runPendingFragments replays it when this fragment
        // next becomes visible.
        if (stateSaved) {
            // state already saved, record the finish and run it later
            pendingStore.addPendingFinishAction(fragmentId, getClass().toString());
            return;
        }

        if (!isDetached() && isAdded()) {
            Fragment parentFrag = getParentFragment();
            FragmentManager fm = null;
            // A root fragment pops from the activity's manager. A nested one pops from its
            // parent's child manager, the manager startFragmentMaybeDeferred adds children to.
            if (parentFrag == null) {
                if (getActivity() != null) {
                    // Get parent fragment manager
                    fm = this.getActivity().getSupportFragmentManager();
                }
            } else {
                fm = this.getParentFragment().getChildFragmentManager();
            }

            if (fm == null) {
                AppLogger.e(TAG, "try to finish fragment, but fragment manager is null");
                return;
            }

            if (getActivity() == null) {
                AppLogger.e(TAG, "try to finish fragment, but activity is null");
                return;
            }

            try {
                // Any exception here is ignored, and the notifications below still run.
                fm.popBackStack();
            } catch (Exception e) {
            }

            // Notify child fragment detached
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (childListener != null) {
                        childListener.onChildDetached();
                    }
                }
            });

            // Notify result
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 非顶层 fragment 会返回结果
                    if (resultListener != null) {

                        // Only fragments started with a request code report a result.
                        // getRequestCode treats the same absence as -1.
                        if (getArguments() == null || getArguments().get(KEY_REQCODE) == null) {
                            return;
                        }

                        // Send result async
                        int reqCode = getArguments().getInt(KEY_REQCODE);
                        // This fragment's own arguments are passed as params. mResultCode and
                        // mResultData are read when the task runs, so a setResult made before then
                        // still counts.
                        resultListener.onFragmentResult(reqCode, mResultCode, getArguments(), mResultData);
                    }
                }
            });
        }
    }

    /**
     * result listener, support async result from child fragment
     */
    @CallSuper
    @Override
    public void onFragmentResult(int reqCode, int resultCode, Bundle params, Bundle resultData) {

        AppLogger.i(TAG, "onFragmentResult, reqCode: %d, result: %d", reqCode, resultCode);

        // dispatch
        FuChildFragment fragment = resultCallbacks.get(reqCode);
        if (fragment != null) {
            fragment.onChildFragmentFinish(reqCode, resultCode, params, resultData);

            // delete fragment callback
            resultCallbacks.remove(reqCode);
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FRAGMENT_ID, fragmentId);
        outState.putInt(KEY_FRAGMENT_STATE, fragmentState);
        outState.putBoolean(KEY_IN_SCREEN, inScreen);
        AppLogger.i(TAG, "onSaveInstanceState %s, state: %d", fragmentId, fragmentState);
        // Saving state also clears resumed. Until onResume, runWhenResumed and the setFragment*
        // calls queue their work, and isInScreen reports false.
        resumed = false;
        stateSaved = true;
    }

    protected int getRequestCode() {
        if (getArguments() == null
                || getArguments().get(KEY_REQCODE) == null) {
            return -1;
        } else {
            return getArguments().getInt(KEY_REQCODE);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected <T extends View> T findView(View root, @IdRes int id) {
        if (root == null) {
            return null;
        }

        return (T) root.findViewById(id);
    }

    /**
     * Is current fragment transparent? (not need base layout)
     */
    protected boolean isTransparent() {
        return false;
    }

    /**
     * pending fragment starter
     */
    class PendingFragmentStarter implements Runnable {

        Bundle pendingArgs;
        private boolean immediate = false;

        public PendingFragmentStarter(Bundle pendingArgs, boolean immediate) {
            this.pendingArgs = pendingArgs;
            this.immediate = immediate;
        }

        @Override
        public void run() {
            // separate class and params
            Class<? extends Fragment> cls = (Class<? extends Fragment>) pendingArgs.getSerializable(
                    AfterSaveStateDataSaver.FRAG_CLASS_KEY);
            Bundle params = pendingArgs.getBundle(AfterSaveStateDataSaver.FRAG_PARAMS_KEY);

            // Only entries carrying a class are replayed; arguments may be absent.
            if (cls == null) {
                // invalid pending fragment
                return;
            }

            // new instance from cls
            Fragment fragment = null;
            try {
                fragment = cls.newInstance();
            } catch (Exception e) {
                AppLogger.e(TAG, "start pending fragment failed, " + e.getMessage());
            }

            if (fragment != null) {
                fragment.setArguments(params);
                // Uses the immediate flag from runPendingFragments. A non-immediate start while
                // this fragment is still not visible is queued again.
                startFragmentMaybeDeferred(fragment, this.immediate);
            }
        }
    }
}
