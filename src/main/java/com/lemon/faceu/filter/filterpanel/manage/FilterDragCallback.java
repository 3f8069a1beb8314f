/*
 * Configures ItemTouchHelper dragging for a vertical filter list: rows move up or down only,
 * swiping is off, and the inherited longPressDragEnabled flag is cleared. A move between rows of
 * the same view type goes to FilterManageCallback.onMove, limited to the callback's start..end
 * range once setRangeEnd has been called. The drawn vertical offset is clamped so the range's
 * first and last rows can't be pulled outward, and auto-scroll near the edges runs at a fixed
 * speed.
 */
package com.lemon.faceu.filter.filterpanel.manage;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lemon.faceu.filter.view.touch.ItemTouchCallback;

public class FilterDragCallback extends ItemTouchCallback {

    private FilterManageCallback manageCallback;

    private int startPosition;
    private int endPosition;
    /**
     * Set only by setRangeEnd and never cleared.
     */
    private boolean hasRange;

    public FilterDragCallback(FilterManageCallback callback) {
        super(callback);
        this.manageCallback = callback;
        longPressDragEnabled = false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so rows can only be dragged.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
        // Rows of different view types never swap. Returning false tells ItemTouchHelper that no
        // move happened.
        if (sourceHolder.getItemViewType() != targetHolder.getItemViewType()) {
            return false;
        }
        if (hasRange) {
            int position = targetHolder.getAdapterPosition();
            // The range is read live from manageCallback, not from the cached fields. Example:
            // with range 2..5, a target at 6 is not forwarded, yet true is still returned below.
            if (position >= manageCallback.getStartPosition() && position <= manageCallback.getEndPosition()) {
                manageCallback.onMove(sourceHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
            }
        } else {
            manageCallback.onMove(sourceHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {
        // Only the vertical offset is clamped; dX passes through unchanged.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, clampDragOffset(recyclerView, viewHolder, dY), actionState, isCurrentlyActive);

    }

    public void setRangeEnd(int position) {
        hasRange = true;
        // Turning on hasRange is what matters here, because clampDragOffset overwrites endPosition
        // on each draw.
        this.endPosition = position;
    }

    public void setRangeStart(int position) {
        // Overwritten by clampDragOffset on each draw.
        this.startPosition = position;
    }

    // Keeps the first and last movable items from being dragged out of the range
    private float clampDragOffset(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
            int position = viewHolder.getAdapterPosition();
            startPosition = manageCallback.getStartPosition();
            // Without a range, the end is the last adapter position.
            endPosition = hasRange ? manageCallback.getEndPosition() : recyclerView.getAdapter().getItemCount() - 1;
            // Example: range 2..5. The row at 2 with dY -30 draws at 0 but with +30 at 30, and the
            // row at 5 with +30 draws at 0. A one-position range pins every row's offset to 0.
            if (startPosition == endPosition) {
                return 0;
            } else if (position == startPosition) {
                return dY <= 0 ? 0 : dY;
            } else if (position == endPosition) {
                return dY >= 0 ? 0 : dY;
            } else {
                return dY;
            }
        }
        // Non-vertical or non-linear layouts are not clamped.
        return dY;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        // The signum is cast to -1, 0 or 1 before the multiplication, so scroll speed ignores
        // elapsed time. Example: viewSize 200 above the top gives -20 px per call.
        return (int) Math.signum(viewSizeOutOfBounds) * viewSize / 10;
    }
}
