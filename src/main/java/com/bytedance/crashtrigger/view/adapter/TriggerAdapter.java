/*
 * An adapter that shows the outer keys of the crash-type map as group rows and the inner keys as
 * child rows. The trigger classes stored as values are never read here. Each lookup goes by index
 * through valueAt and keyAt, so it matches the positions TriggerDialog uses on click.
 */
package com.bytedance.crashtrigger.view.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bytedance.crashtrigger.R;

public class TriggerAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied, so any change to the caller's map shows in the list.
     */
    private ArrayMap<String, ArrayMap<String, Class>> groups;

    private Context mContext;

    public TriggerAdapter(Context context, ArrayMap<String, ArrayMap<String, Class>> crashTypes) {
        mContext = context;
        this.groups = crashTypes;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group position makes ArrayMap throw instead of returning zero.
        return groups.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's name string, which getGroupView casts back to String.
        return groups.keyAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's label, not its class.
        return groups.valueAt(groupPosition).keyAt(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they stay the same only while the map is unchanged.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart in each group; the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { //group item
        View mParentView = convertView;
        // Inflates only when there is no recycled view to reuse.
        if (mParentView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root parameters are not applied.
            mParentView = infalInflater.inflate(R.layout.item_main_expandlv_parent, null);
        }
        TextView groupTv = (TextView) mParentView.findViewById(R.id.parent_textview);
        groupTv.setText((String) getGroup(groupPosition));
        // Returns the TextView found inside the inflated view, not the view that was inflated.
        return groupTv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { //child item

        // The same label that getChild returns, read directly.
        String str_child = groups.valueAt(groupPosition).keyAt(childPosition);

        //子元素
        View mChildView = convertView;
        if (mChildView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mChildView = infalInflater.inflate(R.layout.item_main_expandlv_children, null);
        }
        TextView textView = (TextView) mChildView.findViewById(R.id.second_textview);
        textView.setText(str_child);
        return textView;
    }

    /**
     * Every child can be clicked, which the click listener in TriggerDialog relies on.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
