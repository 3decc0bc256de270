package com.zenlano.interfaces;

/**
 * Told when a region of a graphical menu is clicked.
 */
public interface IRegionClickEvent
{
	/**
	 * @param regionId
	 *            the id of the region clicked.
	 */
	public void onRegionClick(int regionId);
}
