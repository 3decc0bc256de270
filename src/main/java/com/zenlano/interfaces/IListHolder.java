/*
 * Declares a node in a tree of list items. Each holder can reach its root, parent, groups and
 * children, reports its positions, layout and size, and carries row attributes.
 */
package com.zenlano.interfaces;

import java.util.List;

public interface IListHolder 
{
	
	void setSelectableInMultiSelectMode(boolean value);
	boolean isSelectableInMultiselectMode();
	
	List<Integer> calculateNumberOfSubTypes();	
	int getNumberOfSubTypes();
	
	Object getReturnTagReference();
	Integer getGroupPosition();
	IListHolder getGroup(int index);
	Integer getChildPosition();
	IListHolder getChild(int groupIndex, int childIndex);
	IListHolder getRoot();	
	Integer getLayout();
	IListHolder getParent();	
	List<RowAttribute> getRowAttributes();
	int size();
	
	public enum AttributeType 
	{
		SET_TEXT,
		SET_TEXT_HTML,
		SET_TEXT_STYLE,
		SET_TEXT_SIZE,
		SET_TEXT_SHADOW,
		SET_BUTTON_IMAGE,
		SET_IMAGE,
		SET_VISIBILITY,
		SET_FOREGROUND_COLOR,
		SET_BACKGROUND_COLOR,
		SET_IS_CLICKABLE,
	}
	
	/**
	 * Pairs an AttributeType action with a presenter id and an untyped value. All three are final
	 * and fixed at construction.
	 */
	static public class RowAttribute 
	{
		public final AttributeType Action;
		public final Object Obj;
		public final int PresenterID;

		/**
		 * The arguments run action, presenterID, obj, which is not the order in which the fields
		 * are declared.
		 */
		public RowAttribute(AttributeType action, int presenterID, Object obj) 
		{ 
			Action = action;
			PresenterID = presenterID;
			Obj = obj;
		} 
	}
}
