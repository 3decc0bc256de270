package com.zenlano.interfaces;

/**
 * Picks items out of a collection.
 */
public interface IFilter {
	/**
	 * Takes Object, so implementations cast to the item type they filter.
	 */
	boolean isAccepted(Object item);
}
