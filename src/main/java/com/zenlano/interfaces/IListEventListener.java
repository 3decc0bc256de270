/*
 * Declares the callbacks a list view sends to its owner: clicks, long clicks, sub-view button
 * clicks, group expand and collapse, and multi-select completion. It also declares the queries the
 * list view uses to get item counts and data. Most calls come in a flat form keyed by row and a
 * grouped form keyed by group and position.
 */
package com.zenlano.interfaces;

import java.util.Map;

public interface IListEventListener {
	
	void onListItemClick(int listViewId, int groupPosition, int listItemPosition, Object itemDataObject);
	void onListItemClick(int listID, int rowID, Object item); // Standard click on list of rows
	void onListItemLongClick(int listViewId, int groupPosition, int listItemPosition, Object itemDataObject);
	void onListItemLongClick(int listViewId, int rowID, Object item, long id); // Long click on list of rows	
	void onListItemButtonClick(int listViewId, int rowID, Object item, int subViewID); //handle subviews button click	
	void onListItemGroupCollapse(int listViewId, int groupIndex);
	void onListItemGroupExpand(int listViewId, int groupIndex);
	/**
	 * The selected items arrive in a map keyed by Integer, and the action arrives as a separate
	 * int code.
	 */
	void onMultiSelectFinished(int listViewId, int action, final Map<Integer, Object> selectedItems);
	int getListItemCount(int listViewId);
	int getListItemCount(int listViewId, int groupPosition);
	/**
	 * The flat and grouped getListItemData forms match the two getListItemCount overloads.
	 */
	Object getListItemData(int listViewId, int rowID);
	Object getListItemData(int listViewId, int groupPosition, int position);
}
