package com.zenlano.interfaces;

import android.view.View;

/**
 * A screen where the rows of a list can be selected; list adapters ask it how to show each row.
 */
public interface IMultiSelect
{
	/**
	 * Whether the row at the position is selected.
	 */
	public boolean getMultiSelectSelectedState(int position);

	/**
	 * Shows the row's selector as selected or not.
	 */
	public void multiSelectToggleSelector(View rowView, int position, boolean selected);

	/**
	 * Shows or hides the row's selector.
	 */
	public void multiSelectSelectorVisibility(View rowView, int position, boolean visible);
}
