/*
 * Image view that adds its own drawable states, kept as a set of attribute IDs, on top of the
 * standard ones so that selector drawables can react to them. States come from true boolean
 * attributes of the StateView styleable in XML, or from setStateFlag at runtime.
 * onCreateDrawableState merges the set into the state array Android builds, and setStateFlag asks
 * for a refresh so the drawable picks up the change.
 */
package com.lemon.faceu.effect.panel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lemon.faceu.libeffect.R;

import java.util.HashSet;
import java.util.Set;

public class ImageStateView extends AppCompatImageView {
  Set<Integer> checkedStates;

  public ImageStateView(Context context) {
    super(context);
    applyAttributes(null);
  }

  public ImageStateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public ImageStateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(attrs);
  }

  /**
   * With no attributes, as in the one-argument constructor, the set stays null until it is first
   * needed.
   */
  void applyAttributes(AttributeSet attrs) {
    if (attrs == null) {
      return;
    }
    TypedArray ta = getContext().obtainStyledAttributes(attrs,
        R.styleable.StateView);
    if (ta != null) {
      ensureStateSet();
      for (int i = 0; i < ta.getIndexCount(); i++) {
        int attrIndex = ta.getIndex(i);
        if (ta.getBoolean(attrIndex, false)) {
          // Stores the attribute ID from the styleable array, not the index, so states set in XML
          // match the IDs that setStateFlag and selectors use.
          checkedStates.add(R.styleable.StateView[attrIndex]);
        }
      }
      ta.recycle();
    }
  }

  public void setStateFlag(int state, boolean flag) {
    ensureStateSet();
    if (flag) {
      checkedStates.add(state);
    } else {
      checkedStates.remove(state);
    }
    refreshDrawableState();
  }

  /**
   * Does not call refreshDrawableState, so the drawable keeps its old states until something else
   * triggers a refresh.
   */
  public void clearStates() {
    if (checkedStates != null) {
      checkedStates.clear();
    }
  }

  public boolean hasState(int state) {
    return checkedStates != null && checkedStates.contains(state);
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // checkedStates may still be null here, so it is created before its size is read.
    ensureStateSet();
    int checkedStateCount = checkedStates.size();
    // Reserves one extra slot for each custom state; with two states set, the superclass is asked
    // for extraSpace + 2 so the merge below has room.
    int[] originState = super.onCreateDrawableState(extraSpace + checkedStateCount);
    if (checkedStateCount > 0) {
      int[] checkedStateArray = new int[checkedStateCount];
      int index = 0;
      for (int i : checkedStates) {
        checkedStateArray[index++] = i;
      }
      mergeDrawableStates(originState, checkedStateArray);
    }
    return originState;
  }

  void ensureStateSet() {
    if (checkedStates == null) {
      checkedStates = new HashSet<>();
    }
  }
}
