/*
 * Renders menu groups and their entries in an expandable list. Each MenuGroup becomes a group row,
 * and each MenuItem becomes either a full item row or a separator row. Both methods hold the
 * shared lock and use the base adapter's rendering until it reports that it can load. Rows are
 * recycled by layout, and each row is tagged with its model object so click handling can read it
 * back.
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

public class MenuExpandableListAdapter extends HBaseExpandableListAdapter {
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            // Children are assumed to be MenuItem instances; any other child type fails this cast.
            MenuItem menuItem = (MenuItem)getChild(groupPosition, childPosition);

            View row;

            // Only ITEM entries get the icon, name and description layout; every other item type
            // is drawn as a separator that shows just the name.
            if (menuItem.itemType() == MenuItem.ItemType.ITEM) {
                row = inflateOrRecycleRow(convertView, R.layout.menu_item_layout);

                ImageView itemIcon = (ImageView) findViewById(row, R.id.MenuItem_Icon);
                ImageView itemGhostIcon = (ImageView) findViewById(row, R.id.MenuItem_GhostIcon);
                TextView itemName = (TextView) findViewById(row, R.id.MenuItem_Name);
                TextView itemDescription = (TextView) findViewById(row, R.id.MenuItem_Description);
                View itemDescRow = findViewById(row, R.id.MenuItem_DescRow);

                row.setTag(menuItem);  //TODO: member variable

                // The flag is set per group. When any sibling has an icon, this row shows its own
                // icon and keeps the ghost icon INVISIBLE, which still takes layout space.
                // Otherwise both are GONE and take no space.
                if (menuItem._parentGroup._someChildrenHaveIcons) {
                    itemIcon.setVisibility(View.VISIBLE);
                    itemIcon.setBackgroundResource(_view.getImageResourceID(menuItem.iconID()));
                    itemGhostIcon.setVisibility(View.INVISIBLE);
                } else {
                    itemIcon.setVisibility(View.GONE);
                    itemGhostIcon.setVisibility(View.GONE);
                }

                itemName.setText(menuItem.name());
                // A null description hides the whole description row rather than leaving an empty
                // line.
                if (menuItem.description() == null) {
                    itemDescRow.setVisibility(View.GONE);
                } else {
                    itemDescRow.setVisibility(View.VISIBLE);
                    itemDescription.setText(menuItem.description());
                }
            } else {
                row = inflateOrRecycleRow(convertView, R.layout.menu_separator_layout);

                TextView itemName = (TextView) findViewById(row, R.id.MenuSeparator_Name);
                row.setTag(menuItem);  //TODO: member variable
                itemName.setText(menuItem.name());
            }

            return row;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        synchronized (_lock) {
            if (!_adapterCanLoad)
                return super.getGroupView(groupPosition, isExpanded, convertView, parent);

            convertView = convertView instanceof TextView ? null : convertView;  // a TextView convertView is not a group row,
                                                                                 // so it is not recycled.
            View row = inflateOrRecycleRow(convertView, R.layout.menu_group_layout);
            TextView groupName = (TextView) findViewById(row, R.id.MenuGroup_Name);
            TextView groupDescription = (TextView) findViewById(row, R.id.MenuGroup_Description);
            // Groups are assumed to be MenuGroup instances.
            MenuGroup menuGroup = (MenuGroup) getGroup(groupPosition);

            row.setTag(menuGroup);
            groupName.setText(menuGroup.name());
            // A collapsed group always hides its description, even when it has one; it shows only
            // on an expanded group with a non-null description.
            if (menuGroup.description() == null || isExpanded == false) {
                groupDescription.setVisibility(View.GONE);
            } else {
                groupDescription.setVisibility(View.VISIBLE);
                groupDescription.setText(menuGroup.description());
            }

            return row;
        }
    }
}
