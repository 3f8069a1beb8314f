/*
 * Decides off the main thread whether an effect's play guide should appear, opens a
 * PlayGuideDialog on the main thread, and records that it was shown. showPlayGuide checks the
 * effect's flag synchronously, then loads the guide entity on the io scheduler. It emits a pair
 * whose second element stays null unless the guide file exists and the guide has not yet been
 * shown at the effect's current version; the consumer opens a dialog only for a complete pair.
 * When the dialog shows, updateGuideStatus saves the entity as shown at that version, so later
 * calls skip the guide until the version changes.
 */
package com.lemon.faceu.effect;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public class PlayGuideHelper {


    private final String TAG = "EffectPlayGuideHelper";

    private PlayGuideDialog guideDialog;
    private Disposable disposable;
    /**
     * Held weakly so a pending lookup does not keep a finished activity alive; once the reference
     * is cleared, showGuideDialog does nothing.
     */
    private WeakReference<Activity> activityRef;

    public PlayGuideHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }


    public void showPlayGuide(final long effectId) {
        final EffectInfo effectInfo = EffectStorage.getInstance().getEffect(effectId);
        if (effectInfo == null) {
            return;
        }
        // Only the value 1 enables the guide; any other value returns before any background work
        // starts.
        if (effectInfo.getIsNeedShowPlayGuidance() != 1) {
            return;
        }
        // Cancels an earlier lookup that is still in flight, so only the latest call's result can
        // open a dialog.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.create(new ObservableOnSubscribe<Pair<EffectInfo, MaskedEffectEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<EffectInfo, MaskedEffectEntity>> emitter) {
                // The pair starts with a null guide, which the consumer ignores; it is replaced
                // only when every condition below holds.
                Pair<EffectInfo, MaskedEffectEntity> resultPair = new Pair<>(effectInfo, null);
                MaskedEffectEntity playGuideInfo = EffectStorage.getInstance().getMaskedEffect
                        (effectId);
                if (playGuideInfo != null) {
                    // hasDownload holds the shown flag. The guide qualifies when it was never
                    // shown or when the effect's version differs from the one saved at the last
                    // showing, and in either case only if its file exists. For example, a guide
                    // shown at version 3 appears again once the effect is at version 4.
                    boolean hasDownload = playGuideInfo.isHasShown();
                    boolean versionUpdate = effectInfo.getVersion() != playGuideInfo.getEffectVersion();
                    File file = new File(effectInfo.getUnzipPath() + File.separator +
                            playGuideInfo.getZipRelUrl());
                    boolean exist = file.exists();
                    if ((!hasDownload || versionUpdate) && exist) {
                        resultPair = new Pair<>(effectInfo, playGuideInfo);
                    }
                }

                emitter.onNext(resultPair);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<EffectInfo, MaskedEffectEntity>>() {
                    @Override
                    public void accept(Pair<EffectInfo, MaskedEffectEntity> guidePair) throws
                            Exception {
                        if (guidePair != null && guidePair.first != null && guidePair.second != null) {
                            showGuideDialog(guidePair);
                        }
                    }
                });
    }

    private void showGuideDialog(final Pair<EffectInfo, MaskedEffectEntity> guidePair) {
        if (activityRef.get() != null) {
            // A guide still on screen is dismissed before a new one replaces it, so two guides
            // never stack.
            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
                guideDialog = null;
            }
            guideDialog = new PlayGuideDialog(activityRef.get(), guidePair.first, guidePair
                    .second);
            guideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Status is recorded on show rather than on dismiss, so a guide counts as seen
                    // even if it is closed at once or closes itself after a load failure.
                    updateGuideStatus(guidePair.first, guidePair.second);
                }
            });
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check stops a late dismiss callback from a replaced dialog from
                    // clearing the reference to its successor.
                    if (guideDialog == dialog) {
                        guideDialog = null;
                    }
                }
            });
            guideDialog.show();
            Log.i(TAG, "showGuideDialog show");
        }
    }

    /**
     * Mutates the same entity the dialog was built from and persists it on the io scheduler;
     * nothing is emitted and the result is not observed.
     */
    private void updateGuideStatus(final EffectInfo effectInfo, final MaskedEffectEntity guideInfo) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                guideInfo.setHasShown(true);
                guideInfo.setEffectVersion(effectInfo.getVersion());
                EffectStorage.getInstance().savePlayGuide(guideInfo);
                Log.i(TAG, "update db status");
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

}
