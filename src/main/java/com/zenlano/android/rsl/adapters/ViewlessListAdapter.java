/*
 * Renders a flat list from IListHolder models, each naming its own layout and the attributes to
 * apply to its row. getView resolves the model, falling back to the cached holder's group at the
 * same position. It inflates or recycles a row for the model's layout and multiselect flag, then
 * applies attributes through a helper created on first use. View types also come from the models,
 * so these queries run under the shared lock until the adapter can load.
 */
package com.zenlano.android.rsl.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IListHolder;

public class ViewlessListAdapter extends HBaseAdapter {

    IListHolder _cache = null;
    ViewlessListHelper _rowActions = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return super.getView(position, convertView, parent);

            if (_rowActions == null)
                _rowActions = new ViewlessListHelper((BaseView)_view);

            final boolean isListLabel = (convertView instanceof TextView);

            IListHolder lh  = (IListHolder)getItem(position);
            if (lh == null) {
                if (_cache != null) {
                    lh = _cache.getGroup(position);
                }
                
                if (lh == null) {
                    Logger.error("ViewlessListAdapter", "lh is null");
                    // An empty placeholder view is returned, rather than throwing, when no holder
                    // is found.
                    return new View(_context);
                }
            }

            final int lid = lh.getLayout();
            
            convertView = inflateOrRecycleRow(convertView, ((BaseView)_view).getResourceID(lid), position, lh.isSelectableInMultiselectMode());

            setElements(parent, convertView, lh, position);

            return convertView;
        }
    }

    /**
     * Relies on getView having created the helper first. The tag is set after every attribute, so
     * it replaces any plain tag an attribute put on the row.
     */
    protected void setElements(final ViewGroup parent, final View row, final IListHolder rh,  final int position) {

        for (IListHolder.RowAttribute a : rh.getRowAttributes()) {
            _rowActions.setRowAttribute(parent, row, a);
        }
        // put the object as a tag on the row
        row.setTag(rh.getReturnTagReference());

    }


    @Override
    public int getViewTypeCount() {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return 1;

            // The first item's sub-type count stands for the whole list.
            if (getCount() > 0) {
                IListHolder lh  = (IListHolder)getItem(0);
                return lh.getNumberOfSubTypes();
            }
            else
                return super.getViewTypeCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return android.R.layout.simple_list_item_1;

            IListHolder lh  = (IListHolder)getItem(position);
            final int lid = lh.getLayout();
            return convertChildType(lid);
        }
    }

}
