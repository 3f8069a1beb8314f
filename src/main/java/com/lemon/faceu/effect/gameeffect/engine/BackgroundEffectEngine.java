/*
 * Hides part of a host view tree while the effect runs, lets the effect engine start, cancel and
 * stop recording, and stops recording when a background event arrives. onStart hands the view
 * effect's view and the id lists to ViewBackup, which changes the views at once and returns
 * snapshots kept in viewBackups. onStop gives those snapshots back to restoreViews and undoes the
 * subscriptions. onStart must run before onStop, since viewBackups is only filled there. Record
 * commands and the background event both act on the recorder host installed by the constructors.
 */
package com.lemon.faceu.effect.gameeffect.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lemon.faceu.effect.gameeffect.base.CurrentEffect;
import com.lemon.faceu.effect.gameeffect.base.EffectGroup;
import com.lemon.faceu.effect.gameeffect.base.RecorderEffect;
import com.lemon.faceu.effect.gameeffect.base.RecorderHost;
import com.lemon.faceu.effect.gameeffect.base.ViewEffect;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Show views according to whitelist
 */
public class BackgroundEffectEngine extends EffectGroup {
    /**
     * Kept as one instance so the same listener object is passed to subscribe in onStart and to
     * unsubscribe in onStop.
     */
    private final BackgroundEventListener backgroundListener = new BackgroundEventListener();
    /**
     * Ids kept visible; this array and hiddenIds go through Arrays.asList in ViewBackup, so
     * neither may be null when onStart runs.
     */
    private Integer[] visibleIds;
    private Integer[] hiddenIds;
    /**
     * Ids given hide mode 0, so when they are hidden as unlisted views they become GONE rather
     * than INVISIBLE; may be null, which onStart treats as no ids.
     */
    private Integer[] ignoredIds;
    /**
     * Original state of each view changed in onStart, keyed by view; stays null until onStart
     * runs.
     */
    private Map<View, ViewBackup.ViewSnapshot> viewBackups;

    /**
     * No ids are listed, so onStart hides the whole view until onStop.
     */
    public BackgroundEffectEngine() {
        setRecorderHost(new RecorderEffect(null));
        setView(new ViewEffect(null));
        this.visibleIds = new Integer[0];
        this.hiddenIds = new Integer[0];
    }

    public BackgroundEffectEngine(Integer[] visibleIds, Integer[] hiddenIds, Integer[] ignoredIds) {
        setRecorderHost(new RecorderEffect(null));
        setView(new ViewEffect(null));
        this.visibleIds = visibleIds;
        this.hiddenIds = hiddenIds;
        this.ignoredIds = ignoredIds;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ids missing from this map fall back to mode 1 (INVISIBLE) inside ViewBackup.
        Map<Integer, Integer> ignoredIdsMap = new HashMap<>();
        if (ignoredIds != null) {
            for (Integer ignoreId : ignoredIds) {
                // hide mode 0: hidden as GONE
                ignoredIdsMap.put(ignoreId, 0);
            }
        }
        // Applies the show and hide changes right away and returns what is needed to undo them.
        viewBackups = ViewBackup.createBackup(
                getViewEffect().getView(),
                visibleIds,
                hiddenIds,
                ignoredIdsMap);
        EventBus.getInstance().subscribe("GoBackgroundEvent", backgroundListener);
        // Record commands from the engine go to a RecordCommandListener until onStop sets the
        // listener back to null.
        EffectEngineWrapper.setOnRecordCommondListener(new RecordCommandListener());
    }

    @Override
    public void onStop() {
        // Only properties that still hold the value this effect set are put back; a null
        // viewBackups, from onStop without onStart, would throw here.
        ViewBackup.restoreViews(viewBackups);
        super.onStop();
        getRecorderHost().stop();
        EventBus.getInstance().unsubscribe("GoBackgroundEvent", backgroundListener);
        EffectEngineWrapper.setOnRecordCommondListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while recording, and when the recorder state is 0 it also clears the
        // current effect; in every other case the key is passed on by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRecorderHost().isRecording()) {
                return true;
            }
            if (getRecorderHost().getState() == 0) {
                CurrentEffect.setCurrent(null);
                return true;
            }
        }
        return false;
    }

    private class RecordCommandListener implements EffectEngineWrapper.OnRecordCommandListener {
        /**
         * Each command is posted to the main looper, so recorder calls run on the main thread
         * whatever thread the engine calls from.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void onStartRecordCommand() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getRecorderHost().start();
                }
            });
        }

        @Override
        public void onPauseRecordCommand() {
            // do nothing
        }

        @Override
        public void onResumeRecordCommand() {
            // do nothing
        }

        @Override
        public void onEndRecordCommand() {
            // An end command discards the recording through cancel, unlike a stop command, which
            // stops and then resets.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getRecorderHost().cancel();
                }
            });
        }

        @Override
        public void onStopRecordCommand() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getRecorderHost().stop();
                    getRecorderHost().reset();
                }
            });
        }
    }

    /**
     * Stops and resets the recorder only when one exists and is recording, so an idle effect
     * ignores the background event.
     */
    private class BackgroundEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            RecorderHost recorder = getRecorderHost();
            if (recorder.getRecorder() != null && recorder.isRecording()) {
                recorder.stop();
                recorder.reset();
            }
        }
    }
}
