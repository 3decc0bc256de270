/*
 * Declares setters that wire a list adapter to its context, list view id, presenter and view.
 */
package com.zenlano.interfaces;

public interface IBaseAdapter {
	public static final String ITEM_LOADING_AND_NOT_CLICKABLE = "Loading...";
	
	void setContext(Object value);
	void setListViewId(int value);
	void setPresenter(IBasePresenter value);
	void setView(IBaseView value);
}
