package com.zenlano.interfaces;

import java.util.Map;

/**
 * What a multi-select screen offers: the action labels and icons, a subtitle and the per-item
 * menu entries. Implementations travel to the screen in an Intent, so they must be Serializable.
 */
public interface IMultiSelectTypes
{
	/**
	 * Adds one menu entry; userData comes back with the selection.
	 */
	public void setupMenuItem(int menu_ID, int itemPosition, int itemOrderID, CharSequence itemTitle, int userData);

	/**
	 * Action labels; getIcons, when not null, has one entry per text at the same index.
	 */
	public String[] getText();

	/**
	 * One icon resource per text, -1 for none; may be null.
	 */
	public int[] getIcons();

	/**
	 * The subtitle of the screen.
	 */
	public String getExtraText();

	/**
	 * Returns true the first time it is called.
	 */
	public boolean initialize();

	/**
	 * Called when the item at clickPos is selected or deselected; returns true when the selection
	 * was changed here.
	 */
	public boolean onSelectionChanged(Map<Integer, Object> selArray, int clickPos, boolean sel);
}
