package com.zenlano.rsl.business;

import com.zenlano.core.DBG;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IMultiSelectTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Titles and icons for a multi-select action bar plus the per-item menu entries. Icons line up
 * with text by index and -1 means no icon.
 */
public class MultiSelectTypes implements IMultiSelectTypes, Serializable {
	
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 886507194412395973L;
	
	// Commonly used types:
	final public static int TYPE_DELETE = 0;
	/**
	 * These values are the cases createPreDefinedType accepts; anything else returns null.
	 */
	final public static int TYPE_INACTIVATE = 1;
	final public static int TYPE_SELECT = 2;

	// Any new types will start at
	final public static int TYPE_CUSTOM_BASE = 5000;
	
	
	public ArrayList<CharSequence> menu_title;
	/**
	 * Holds four values per entry from setupMenuItem, in order: menu ID, position, order ID, user
	 * data. Entry n starts at index 4*n and its title is menu_title[n].
	 */
	public ArrayList<Integer> 	   menu_ints;
	
	
	public String[] text = null;
	public int[]    icons = null;		// can be null if a text-only may be used
	boolean _initialized = false;
	String extraText = "";					// subtitle extra text
	
	public MultiSelectTypes(String[] text)
	{
		this.text = text;
		// Two entries of -1, matching the two-label arrays (action, cancel) built by
		// createPreDefinedType.
		this.icons = new int[] {-1, -1};		// say that no items have icons as no icon array was passed in
		this.menu_title = new ArrayList<CharSequence>();
		this.menu_ints = new ArrayList<Integer>();
	}
	
	public MultiSelectTypes(String[] text, int[] icons)
	{
		this.text = text;
		this.icons = icons;
		this.menu_title = new ArrayList<CharSequence>();
		this.menu_ints = new ArrayList<Integer>();
	}
	
	/**
	 * Extra text if supported to show below the title
	 * @param text
	 */
	public void setupExtraText(String text) {
		this.extraText = text;	
	}

	/**
	 * Each selection item in the menu can be setup individually 
	 */
	@Override
	public void setupMenuItem(int menu_ID, int itemPosition, int itemOrderID, CharSequence itemTitle, int userData) {
		menu_title.add(itemTitle);
		menu_ints.add(menu_ID);				// menu ID
		menu_ints.add(itemPosition);		// item position
		menu_ints.add(itemOrderID);			// order placed (eg: 0, 1, 2...)
		menu_ints.add(userData);			// user data that you can attach to the menu
	}
	
	public static IMultiSelectTypes createPreDefinedType(IBasePresenter presenter, int type) {
		MultiSelectTypes t;
		switch(type)
		{
			case TYPE_DELETE:
				t = new MultiSelectTypes(
							new String[] {ResourceString.ACTION_DELETE.toString(), ResourceString.ACTION_CANCEL.toString()},
							new int[] {2101, -1});
				t.setupExtraText("Select items to delete");
				break;
			case TYPE_INACTIVATE:
				t = new MultiSelectTypes(
							new String[] {ResourceString.ACTION_INACTIVATE.toString(), ResourceString.ACTION_CANCEL.toString()});
				t.setupExtraText("Select items to inactivate");
				break;
			case TYPE_SELECT:
				t = new MultiSelectTypes(
							new String[]{ResourceString.ACTION_SELECT.toString(), ResourceString.ACTION_CANCEL.toString()});
				t.setupExtraText("Select items");
				break;
			default:
				// Asserting true is a no-op, so an unknown type only shows up as the null return.
				DBG.Assert(true);	// something is just wrong!
				return null;
		}
		
		return t;
		
	}
	

	@Override
	public String[] getText() {
		return text;
	}
	
	@Override
	public int[] getIcons() {
		return icons;	// can be null
	}
	
	@Override
	public String getExtraText() {
		// Null only if setupExtraText was given null; the field starts as an empty string.
		return extraText;		// can be null
	}

	/**
	 * Returns true only on the first call
	 */
	@Override
	public boolean initialize() {
		// Lets callers run one-time setup once per instance.
		if (_initialized == false) {
			_initialized = true;
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Called when a selection changes; no extra handling here.
	 * @see com.zenlano.interfaces.IMultiSelectTypes#onSelectionChanged(java.util.Map, int, boolean)
	 */
	@Override
	public boolean onSelectionChanged(Map<Integer, Object> selArray, int clickPos, boolean sel) {
		return false;
	}
}
