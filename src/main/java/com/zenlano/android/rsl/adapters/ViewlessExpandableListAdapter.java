/*
 * Renders groups and children of an expandable list from IListHolder models, each of which names
 * its own layout and per-view attributes. Each getter resolves the model and falls back to the
 * cached holder's group at the group position. It then inflates or recycles a row for that layout
 * and passes it to setElements. setElements applies every row attribute through a lazily created
 * helper and tags the row. Rendering runs under the shared lock and uses base behaviour until the
 * adapter can load.
 */
package com.zenlano.android.rsl.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlano.android.ui.controls.HBaseExpandableListAdapter;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IListHolder;

public class ViewlessExpandableListAdapter extends HBaseExpandableListAdapter {

    /**
     * Fallback source, consulted when the adapter returns no holder for a position.
     */
    IListHolder _cache = null ;
    ViewlessListHelper _viewlessHelper = null;
    /**
     * Position of the most recently rendered group.
     */
    int _groupPosition = 0;

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, View convertView, final ViewGroup parent) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            IListHolder lh = (IListHolder)getChild(groupPosition, childPosition);
            if (lh == null) {
                if (_cache != null)
                    lh = _cache.getGroup(groupPosition);
                if (lh == null) {
                    Logger.error("ViewlessExpandableListAdapter", "lh is null");
                    return new View(_context);
                }
            }
            int lid = lh.getLayout();

            // inflate the convertView if required
            convertView = inflateOrRecycleRow(convertView, _view.getResourceID(lid));

            setElements(convertView, lh, groupPosition, childPosition);

            return convertView;
        }
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
            final ViewGroup parent) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return super.getGroupView(groupPosition, isExpanded, convertView, parent);

            boolean isListLabel = (convertView instanceof TextView);
            _groupPosition = groupPosition;

            // The parent is captured once as the list view, so other code can reach it after the
            // first group renders.
            if( _elv == null) _elv = (ExpandableListView) parent;

            IListHolder lh = (IListHolder)getGroup(groupPosition);
            if (lh == null) {
                if (_cache != null)
                    lh = _cache.getGroup(groupPosition);
                if (lh == null) {
                    return new View(_context);
                }
            }
            int lid = lh.getLayout();

            // inflate the convertView if required
            convertView = inflateOrRecycleRow(convertView, _view.getResourceID(lid));
            setElements(convertView, lh, groupPosition, -1);

            return convertView;
        }
    }

    protected void setElements(final View row, final IListHolder rh, final int groupPosition, final int childPosition) {
        if (_viewlessHelper == null)
            _viewlessHelper = new ViewlessListHelper(_view);
        
        for (IListHolder.RowAttribute a : rh.getRowAttributes()) {
            // A null parent is passed, so SET_IS_CLICKABLE only clears focusability here and
            // attaches no click forwarding.
            _viewlessHelper.setRowAttribute(null, row, a);
        }

        // put the object as a tag on the row
        row.setTag(rh.getReturnTagReference());

    }

}
