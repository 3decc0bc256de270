/*
 * Declares a single lookup from one int resource ID to another int id.
 */
package com.zenlano.interfaces;

public interface IResourceLookup {
	public int getIdFromResourceID(int resourceID);
}
