/*
 * Walks a view tree to leave visible only the views listed as visible and their ancestors, hides
 * listed hidden views and every unlisted branch that holds no visible id, and records what it
 * changed. createBackup copies the id arrays and drives the recursive collectBackup, which calls
 * showWithBackup or hideWithBackup; each view is recorded once, the first change winning.
 * restoreViews later takes the same map and puts a property back only if it still holds the value
 * that was applied.
 */
package com.lemon.faceu.effect.gameeffect.engine;

import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Views backup and restore
 * Render views visible according to input list and hides others
 */
class ViewBackup {

    /**
     * Source-only marker on the hide mode parameter; it adds no checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DismissMode {}

    static class ViewSnapshot {
        // 0: shown; 16: hidden as not listed; 17: hidden by id
        private final int        type;
        /**
         * Each property has a restore value, taken before the change, and an expected value, the
         * one applied; restoreViews compares the current value with the expected one.
         */
        private final int        restoreVisibility;
        private final int        expectedVisibility;
        private final float      restoreAlpha;
        private final float      expectedAlpha;
        private final float      restoreTranslationY;
        private final float      expectedTranslationY;
        private final boolean    restoreEnabled;
        private final boolean    expectedEnabled;

        private ViewSnapshot(int type, int restoreVisibility, int expectedVisibility,
                             float restoreAlpha, float expectedAlpha,
                             float restoreTranslationY, float expectedTranslationY,
                             boolean restoreEnabled, boolean expectedEnabled) {
            this.type = type;
            this.restoreVisibility = restoreVisibility;
            this.expectedVisibility = expectedVisibility;
            this.restoreAlpha = restoreAlpha;
            this.expectedAlpha = expectedAlpha;
            this.restoreTranslationY = restoreTranslationY;
            this.expectedTranslationY = expectedTranslationY;
            this.restoreEnabled = restoreEnabled;
            this.expectedEnabled = expectedEnabled;
        }
    }

    /**
     * @param hideTypes hide mode per view id; ids missing from it use mode 1 (INVISIBLE), other modes hide as GONE
     */
    static Map<View, ViewSnapshot> createBackup(View viewTree, Integer[] visibleIds, Integer[] hiddenIds,
                                                         Map<Integer, Integer> hideTypes) {
        // Holds at most one snapshot per view, since both helpers skip views already present.
        Map<View, ViewSnapshot> snapshots = new HashMap<>();
        // The arrays are copied into mutable lists because collectBackup removes ids from them,
        // which the fixed-size Arrays.asList view would reject, and so the caller's arrays stay
        // untouched.
        collectBackup(snapshots, viewTree,
                new ArrayList<>(Arrays.asList(visibleIds)),
                new ArrayList<>(Arrays.asList(hiddenIds)),
                hideTypes);
        return snapshots;
    }

    /**
     * Decides for one view: listed visible, listed hidden, unlisted leaf or unlisted container,
     * and only the last can recurse. Example: a visible root group with leaf children A (id 1) and
     * B (id 2), visibleIds [1]: the root finds A, stays visible and recurses; A is listed and
     * kept; B is a visible unlisted leaf, so it becomes INVISIBLE, alpha 0, moved down 10000 and
     * disabled.
     */
    private static void collectBackup(Map<View, ViewSnapshot> snapshots, View v,
                                      List<Integer> visibleIds, List<Integer> hiddenIds,
                                      Map<Integer, Integer> hideTypes) {
        int v_id = v.getId();
        Integer hideType = null;
        if (hideTypes != null) {
            hideType = hideTypes.get(v_id);
        }
        // Ids not in hideTypes hide as INVISIBLE (mode 1).
        if (hideType == null) {
            hideType = 1;
        }
        int oriVisibility = v.getVisibility();
        float oriAlpha = v.getAlpha();
        float oriTranY = v.getTranslationY();
        boolean oriEnabled = v.isEnabled();
        // A listed visible view is shown if needed, but its children are not visited, so they keep
        // their current state.
        if (visibleIds.contains(v_id)) {
            // show
            if (oriVisibility != View.VISIBLE) {
                showWithBackup(snapshots, v, 0, oriVisibility, oriAlpha, oriTranY, oriEnabled);
            }
            hiddenIds.remove(Integer.valueOf(v_id));
        } else if (hiddenIds.contains(v_id)) {
            // hide
            hideWithBackup(snapshots, v, 17, hideType, oriVisibility, oriAlpha, oriTranY, oriEnabled);
            hiddenIds.remove(Integer.valueOf(v_id));
        } else {
            // Unlisted leaves are hidden only if currently VISIBLE; one already INVISIBLE or GONE
            // gets no snapshot.
            if (!(v instanceof ViewGroup)) {
                if (oriVisibility == View.VISIBLE) {
                    hideWithBackup(snapshots, v, 16, hideType, oriVisibility, oriAlpha, oriTranY, oriEnabled);
                }
            } else {
                ViewGroup container = (ViewGroup) v;
                // no recursive into when hiding this container
                Iterator<Integer> it_hide = hiddenIds.iterator();
                // Every listed hidden id found anywhere under this container is moved aside with
                // type 17 before the visibility check, keeping its visibility and alpha.
                List<Integer> sub_hiden = new ArrayList<>();
                while (it_hide.hasNext()) {
                    int sub_id = it_hide.next();
                    View sub_hide_v = container.findViewById(sub_id);
                    if (sub_hide_v != null) {
                        hideWithBackup(snapshots, sub_hide_v, 17, hideType,
                                sub_hide_v.getVisibility(), sub_hide_v.getAlpha(), sub_hide_v.getTranslationY(),
                                sub_hide_v.isEnabled());
                        sub_hiden.add(sub_id);
                    }
                }
                // Those ids are dropped so the copies passed to children no longer carry them.
                hiddenIds.removeAll(sub_hiden);
                // if this container has children that should be visible, it should also visible
                // otherwise hide this container
                boolean hasSubVisible = false;
                // The first visible id found under the container shows the container and recurses
                // into all children once; hasSubVisible stops a second recursion, though
                // findViewById still runs for the remaining ids.
                for (Integer id : visibleIds) {
                    View sv = container.findViewById(id);
                    if (sv != null && !hasSubVisible) {
                        if (container.getVisibility() != View.VISIBLE) {
                            showWithBackup(snapshots, container, 0, oriVisibility, oriAlpha,
                                    oriTranY, oriEnabled);
                        }
                        // recursive into
                        int count = container.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Each child gets its own copies, so removals made in one child's
                            // branch do not reach its siblings.
                            collectBackup(snapshots, container.getChildAt(i),
                                    new ArrayList<>(visibleIds),
                                    new ArrayList<>(hiddenIds),
                                    hideTypes);
                        }
                        hasSubVisible = true;
                    }
                }
                // With no visible descendant the whole container is hidden as type 16 and its
                // children are not visited, so only the container is snapshotted; an already
                // hidden container is left alone.
                if (!hasSubVisible) {
                    if (container.getVisibility() == View.VISIBLE) {
                        hideWithBackup(snapshots, v, 16, hideType, oriVisibility, oriAlpha, oriTranY, oriEnabled);
                    }
                }
            }
        }
    }

    /**
     * Records the original values with VISIBLE and alpha 1 as expected; translation and enabled
     * are expected unchanged, so restoring them writes back the same values.
     */
    private static void showWithBackup(Map<View, ViewSnapshot> snapshots, final View v, int flag,
                                       int oriVisibility, float oriAlpha, float oriTranY, boolean oriEnabled) {
        if (!snapshots.containsKey(v)) {
            snapshots.put(v, new ViewSnapshot(flag, oriVisibility, View.VISIBLE, oriAlpha, 1f, oriTranY, oriTranY, oriEnabled, oriEnabled));
            v.setVisibility(View.VISIBLE);
            v.setAlpha(1);
        }
    }

    /**
     * Type 16 hides fully: visibility becomes INVISIBLE for mode 1 and GONE for any other mode,
     * alpha 0, moved down 10000 and disabled. Type 17 ignores the mode and only moves the view
     * down and disables it, expecting its visibility and alpha to stay as they were.
     */
    private static void hideWithBackup(Map<View, ViewSnapshot> snapshots, final View v, int flag,
                                       @DismissMode int hideMode, int oriVisibility, float oriAlpha, float oriTranY,
                                       boolean oriEnabled) {
        if (!snapshots.containsKey(v)) {
            if (flag == 16) {
                int endVisibility = hideMode == 1 ?
                        View.INVISIBLE : View.GONE;
                snapshots.put(v, new ViewSnapshot(flag, oriVisibility, endVisibility, oriAlpha, 0f,
                        oriTranY, 10000f,
                        oriEnabled, false));
                v.setVisibility(endVisibility);
                v.setAlpha(0f);
                v.setTranslationY(10000f);
                v.setEnabled(false);
            } else if (flag == 17) {
                snapshots.put(v, new ViewSnapshot(flag, oriVisibility, oriVisibility, oriAlpha, oriAlpha,
                        oriTranY, 10000f, oriEnabled, false));
                v.setTranslationY(10000f);
                v.setEnabled(false);
            } else {
                // collectBackup only passes 16 or 17; any other flag throws before anything is
                // recorded.
                throw new RuntimeException();
            }
        }
    }

    /**
     * Each of the four properties is compared exactly with its expected value and put back only on
     * a match, so a change made by other code while the effect ran is kept. Example: a type 16
     * view whose alpha was later set to 0.5 keeps 0.5, while its visibility, translation and
     * enabled state are still restored.
     */
    static void restoreViews(Map<View, ViewSnapshot> snapshots) {
        for (Map.Entry<View, ViewSnapshot> item : snapshots.entrySet()) {
            View v = item.getKey();
            ViewSnapshot snapshot = item.getValue();
            if (v.getVisibility() == snapshot.expectedVisibility) {
                v.setVisibility(snapshot.restoreVisibility);
            }
            if (v.getAlpha() == snapshot.expectedAlpha) {
                v.setAlpha(snapshot.restoreAlpha);
            }
            if (v.getTranslationY() == snapshot.expectedTranslationY) {
                v.setTranslationY(snapshot.restoreTranslationY);
            }
            if (v.isEnabled() == snapshot.expectedEnabled) {
                v.setEnabled(snapshot.restoreEnabled);
            }
        }
    }
}
