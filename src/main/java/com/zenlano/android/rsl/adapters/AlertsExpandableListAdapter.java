/*
 * Draws group rows the same way as the viewless expandable adapter, then removes the list's group
 * indicator so group rows show no expand/collapse arrow.
 */
package com.zenlano.android.rsl.adapters;

import android.view.View;
import android.view.ViewGroup;

public class AlertsExpandableListAdapter extends ViewlessExpandableListAdapter {

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        synchronized(_lock) {
            View row = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            if (_elv != null) _elv.setGroupIndicator(null); //TODO: can we put this elsewhere?
            return row;
        }
    }

}
