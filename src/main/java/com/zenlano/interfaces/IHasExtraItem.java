/*
 * Declares methods to test for and remove an extra item, plus an isSetBySpinner call.
 */
package com.zenlano.interfaces;

public interface IHasExtraItem {
	boolean hasExtraItem();
	void removeExtraItem();
	void isSetBySpinner();
}
