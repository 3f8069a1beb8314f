package com.lemon.faceu.filter.filterpanel.manage;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reordering in the manage list: a row moves only onto a row of its own kind and, once the range
 * end is set, only onto a target inside the movable range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterDragCallbackTest {

    @Test
    public void movesOnlyWithinRangeAndKind() {
        final List<int[]> moves = new ArrayList<>();
        FilterManageCallback callback = new FilterManageCallback() {
            @Override public int getStartPosition() { return 1; }
            @Override public int getEndPosition() { return 3; }
            @Override public boolean onMove(int fromPos, int toPos) { moves.add(new int[]{fromPos, toPos}); return true; }
            @Override public void onSwiped(int pos) { }
        };
        FilterDragCallback drag = new FilterDragCallback(callback);
        drag.setRangeStart(1);
        drag.setRangeEnd(3);
        assertFalse(drag.isLongPressDragEnabled());

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public int getItemViewType(int position) { return position == 0 ? 1 : 0; }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
                return new RecyclerView.ViewHolder(view) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 6; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);

        assertTrue(drag.onMove(list, holder(list, 1), holder(list, 3)));
        assertTrue(drag.onMove(list, holder(list, 2), holder(list, 4)));
        assertFalse(drag.onMove(list, holder(list, 1), holder(list, 0)));

        assertEquals(1, moves.size());
        assertEquals(1, moves.get(0)[0]);
        assertEquals(3, moves.get(0)[1]);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }
}
