/*
 * Builds the rows of an expandable list of menu groups and their items on top of
 * HBaseExpandableListAdapter. Both getGroupView and getChildView run under the inherited _lock
 * and, while _adapterCanLoad is false, hand the row back to the superclass. Once it is true, they
 * inflate or recycle a layout through inflateOrRecycleRow and fill it from the MenuGroup or
 * MenuItem at that position. Child rows use one of two layouts, chosen by the item's type, and
 * each row's tag is set to its model object.
 */
package com.zenlano.android.rsl.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlano.android.rsl.R;
import com.zenlano.android.ui.controls.HBaseExpandableListAdapter;
import com.zenlano.rsl.business.MenuGroup;
import com.zenlano.rsl.business.MenuItem;

public class TodaysActivityExpandableListAdapter extends HBaseExpandableListAdapter
{
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
            View convertView, ViewGroup parent)
    {
        View vRow;

        synchronized (_lock)
        {
            if (!_adapterCanLoad)
            {
                vRow = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            else
            {
                // The child is cast to MenuItem, so every child must be one once loading is
                // allowed.
                MenuItem mi = (MenuItem) getChild(groupPosition, childPosition);

                // Only ITEM entries get the icon and description layout; any other type is drawn
                // as a separator that shows just its name.
                if (mi.itemType() == MenuItem.ItemType.ITEM)
                {
                    vRow = inflateOrRecycleRow(convertView, R.layout.menu_item_layout);

                    ImageView icon = (ImageView) findViewById(vRow, R.id.MenuItem_Icon);
                    ImageView ghostIcon = (ImageView) findViewById(vRow, R.id.MenuItem_GhostIcon);
                    TextView name = (TextView) findViewById(vRow, R.id.MenuItem_Name);
                    TextView desc = (TextView) findViewById(vRow, R.id.MenuItem_Description);
                    View descRow = findViewById(vRow, R.id.MenuItem_DescRow);

                    // set proper item
                    vRow.setTag(mi);

                    // set icon
                    if (mi._parentGroup._someChildrenHaveIcons)
                    {
                        icon.setVisibility(View.VISIBLE);
                        // The item's iconID is turned into a drawable resource by _view before it
                        // is set as the background.
                        icon.setBackgroundResource(_view.getImageResourceID(mi.iconID()));
                        ghostIcon.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        icon.setVisibility(View.GONE);
                        ghostIcon.setVisibility(View.GONE);
                    }
                    
                    //Set text
                    name.setText(mi.name());

                    //Set description
                    if (mi.description() == null)
                    {
                        descRow.setVisibility(View.GONE);
                    }
                    else
                    {
                        descRow.setVisibility(View.VISIBLE);
                        desc.setText(mi.description());
                    }
                }
                else
                {
                    vRow = inflateOrRecycleRow(convertView, R.layout.menu_separator_layout);

                    TextView name = (TextView) findViewById(vRow, R.id.MenuSeparator_Name);

                    // set proper item
                    vRow.setTag(mi);
                    name.setText(mi.name());
                }
            }
        }
        return vRow;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        View v;

        synchronized (_lock)
        {
            if (!_adapterCanLoad)
            {
                v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
            }
            else
            {
                // if recycling a proper type of view then use it, otherwise recycle nothing
                v = inflateOrRecycleRow(convertView instanceof TextView ? null : convertView, R.layout.menu_group_layout);

                TextView name = (TextView) findViewById(v, R.id.MenuGroup_Name);
                TextView desc = (TextView) findViewById(v, R.id.MenuGroup_Description);

                MenuGroup gi = (MenuGroup) getGroup(groupPosition);

                // set proper item
                v.setTag(gi);

                //Set text
                name.setText(gi.name());

                // The description shows only while the group is expanded and has one; otherwise
                // the view is GONE and takes no room.
                if (gi.description() != null && isExpanded)
                {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(gi.description());
                }
                else
                    desc.setVisibility(View.GONE);
            }
        }
        return v;
    }
}
