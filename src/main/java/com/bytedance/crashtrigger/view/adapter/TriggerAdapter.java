package com.bytedance.crashtrigger.view.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Groups are the crash kinds (keys of the outer map), children the entry labels; both by
 * position, as TriggerDialog's click handler reads them.
 */
public class TriggerAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayMap<String, ArrayMap<String, Class>> crashTypes;

    public TriggerAdapter(Context context, ArrayMap<String, ArrayMap<String, Class>> crashTypes) {
        this.context = context;
        this.crashTypes = crashTypes;
    }

    @Override
    public int getGroupCount() {
        return crashTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return crashTypes.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return crashTypes.keyAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return crashTypes.valueAt(groupPosition).keyAt(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View text(int layout, String label, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(label);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
