package com.zenlano.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IListHolder;

import java.util.ArrayList;
import java.util.List;

/**
 Generic implementation of the IListHolder interface
 */
public class ListHolder implements IListHolder
{
	/**
	 * Mask of the alpha byte in a packed ARGB color int; a value with this byte zero would draw
	 * fully transparent.
	 */
	private static final int   ALPHA                        = 0xFF000000;
	public  static final int   PRESENTER_ID_FOR_ROW  = -1  ;
	
	protected Integer 					_groupPosition = null;
	protected Integer 					_childPosition = null;
	protected ListHolder				_parent  = null;
	
	protected Object 					_returnTagReference = null;
	protected boolean 					_isSelectableInMultiselectMode = true;
	
	/** this is only populated when this object is a group (and equivalent).
	 * in the case it is an ordinary item, there will be no children */
	protected ArrayList<IListHolder>	_childHolders    = null;
	protected final ArrayList<RowAttribute> _rowAttributes  = new ArrayList<RowAttribute>();
	
	protected final int                 _layout;
	
	/**
		Constructor
		@param layout the layout id for inflation
	 */
	public ListHolder (final int layout)
	{
		_layout = layout;
	}
	
	private void addAttribute(final AttributeType action, int presenterID, final Object o)
	{
		// Attributes aimed at the row's own layout id are stored under PRESENTER_ID_FOR_ROW, so
		// setting by layout id and by -1 replace each other.
		if (presenterID == _layout) presenterID = PRESENTER_ID_FOR_ROW;
		// remove any previous value of the same action for this presenter
		for (final RowAttribute att : _rowAttributes)
		{
			// At most one attribute per presenter and action is kept, so removing the first match
			// is enough and breaking at once avoids changing the list mid-iteration.
			if (att.PresenterID == presenterID && att.Action.equals(action))
			{
				_rowAttributes.remove(att);
				break;
			}
		}
		// add the new value
		final RowAttribute rowAttribute = new RowAttribute(action, presenterID, o);
		_rowAttributes.add(rowAttribute);
	}
	
	public final void setText(final int presenterID, final String value)
	{
		final String nnValue = (value == null) ? "" : value;
		addAttribute(AttributeType.SET_TEXT, presenterID, nnValue);
	}
	
	public final void setClickable(final int presenterID, final boolean value)
	{
		addAttribute(AttributeType.SET_IS_CLICKABLE, presenterID, value);
	}
	
	public final void setTextHTML(final int presenterID, final String value)
	{
		final String nnValue = (value == null) ? "" : value;
		addAttribute(AttributeType.SET_TEXT_HTML, presenterID, nnValue);
	}
	
	public final void setButtonImage(final int presenterID, final int value)
	{
		addAttribute(AttributeType.SET_BUTTON_IMAGE, presenterID, value);
	}
	
	public final void setImage(final int presenterID, final int value)
	{
		addAttribute(AttributeType.SET_IMAGE, presenterID, value);
	}
	
	public final void setVisibility(final int presenterID, final IBaseView.VisibilityType value)
	{
		final IBaseView.VisibilityType tempValue = (value == null) ? IBaseView.VisibilityType.VISIBLE : value;
		addAttribute(AttributeType.SET_VISIBILITY, presenterID, tempValue);
	}
	
	public final void setForegroundColor(final int presenterID, final int value)
	{
		// Colors given without alpha are made opaque, e.g. 0x00FF0000 becomes 0xFFFF0000.
		final int newValue = (value & ALPHA) == 0 ? ALPHA | value : value;
		addAttribute(AttributeType.SET_FOREGROUND_COLOR, presenterID, newValue);
	}
	
	public final void setBackgroundColor(final int presenterID, final int value)
	{   
		int newValue = value;
		// Only positive values lacking alpha are adjusted; 0 and negative ints (alpha high bit
		// set) pass through unchanged.
		if ((value & ALPHA) == 0 && value > 0)
		{
			Logger.warning("ListHolder", "Please specify an alpha when setting the background color.");
			// A missing alpha becomes 0x50 (partly transparent), e.g. 0x0000FF00 becomes
			// 0x5000FF00.
			newValue = 0x50000000 | value;
		}
		addAttribute(AttributeType.SET_BACKGROUND_COLOR, presenterID, newValue);
	}
	
	public final void setTextStyle(final int presenterID, final IBaseView.TextStyle value)
	{
		final IBaseView.TextStyle tempValue = (value == null) ? IBaseView.TextStyle.NORMAL : value;
		addAttribute(AttributeType.SET_TEXT_STYLE, presenterID, tempValue);
	}
	
    public final void setTextSize(final int presenterID, final float size)
    {
        addAttribute(AttributeType.SET_TEXT_SIZE, presenterID, size);
    }
    
    public final void setTextShadow(final int presenterID, final float value)
    {
        addAttribute(AttributeType.SET_TEXT_SHADOW, presenterID, value);
    }
    
	@Override
	public final void setSelectableInMultiSelectMode(final boolean value)
	{
		_isSelectableInMultiselectMode = value;
	}
	
	// used to retrieve actions associated with this list holder
	// so that we can update the views for this holder when redrawn
	@Override
	public final List<RowAttribute> getRowAttributes()
	{
		// A shallow copy is returned so callers cannot add or remove attributes of this holder;
		// the RowAttribute objects themselves are shared.
		return (List<RowAttribute>)_rowAttributes.clone();
	}
	
	/**
		Get the child at the given position within the given group
	 */
	@Override
	public final IListHolder getChild(final int groupPosition, final int childPosition)
	{
		// This holder answers directly only if it is a group itself (has a group position and no
		// child position); otherwise the group is looked up from the root.
		if (_groupPosition != null && _groupPosition == groupPosition && _childPosition == null)
		{
			// Negative positions are not checked and would throw from the list.
			if (_childHolders != null && childPosition < _childHolders.size())
			{
				return _childHolders.get(childPosition);
			}
			else
			{
				return null;
			}
		}
		else
		{
			final IListHolder group = getGroup(groupPosition);
			if (group != null)
			{
				// Delegates to the found group, which then matches the first branch.
				return group.getChild(groupPosition, childPosition);
			}
			else
			{
				return null;
			}
		}
	}

	public final IListHolder getChild(final int position)
    {
	    return getGroup(position);
    }

	/**
		Get the group (from the flat list that it always is)
	 */
	@Override
	public final IListHolder getGroup(final int groupPosition)
	{
		if (_parent == null)
		{
			// Groups live only in the root's child list, so a non-root holder forwards the lookup
			// to the root.
			if (_childHolders != null && groupPosition < _childHolders.size())
			{
				return _childHolders.get(groupPosition);
			}
			else
			{
				return null;
			}
		}
		else
		{
			// retrieve the information from the root
			final IListHolder root = getRoot();
			return root.getGroup(groupPosition);
		}
	}
		
	/** 
		Add a group to this object. Groups are always added to the root list holder.
		@param mainListHolder the entry to add
	 */
	public final void addGroup(final ListHolder mainListHolder)
	{
		// Groups always end up in the root; a non-root caller forwards upward until the parent is
		// null.
		if (_parent == null)
		{
			if (_childHolders == null) _childHolders = new ArrayList<IListHolder>();
			// The group position is the index in the root's list, set before the holder is added.
			mainListHolder.setGroupPosition(_childHolders.size());
			mainListHolder.setParentListHolder(this);
			_childHolders.add(mainListHolder);
		}
		else
		{
			_parent.addGroup(mainListHolder);
		}
	}
	
	/**
		Add a child to this object
		@param listHolder the child to add
	 */
	public final void addChild(final ListHolder listHolder)
	{
		if (_childHolders == null) _childHolders = new ArrayList<IListHolder>();
		// Children get a child position and no group position, which is how getChild tells groups
		// from items.
		listHolder.setChildPosition(_childHolders.size());
		listHolder.setParentListHolder(this);
		_childHolders.add(listHolder);
	}

	@Override
	public final IListHolder getRoot()
	{
		if (_parent == null)
		{
			return this;
		}
		else
		{
			return _parent.getRoot();
		}
	}

	@Override
	public final Integer getGroupPosition()
    {
	    return _groupPosition;
    }
	
	private final void setGroupPosition(final Integer groupPosition)
    {
	    this._groupPosition = groupPosition;
    }

	@Override
	public final Integer getChildPosition()
    {
	    return _childPosition;
    }

	private final void setChildPosition(final Integer childPosition)
    {
	    this._childPosition = childPosition;
    }

	@Override
	public final int getNumberOfSubTypes()
    {
		if (_parent != null)
		{
			// The count is always taken over the whole tree from the root.
			return getRoot().getNumberOfSubTypes(); 
		}
		else
		{
			final List<Integer> types = calculateNumberOfSubTypes();
			final ArrayList<Integer> distinctTypes = new ArrayList<Integer>();
			for (Integer type : types)
			{
				// Distinct layout ids are counted; e.g. leaf layouts [5, 7, 5] give 2.
				if (!distinctTypes.contains(type)) distinctTypes.add(type);
			}
			return distinctTypes.size();
		}
    }

	@Override
	public final List<Integer> calculateNumberOfSubTypes()
    {
		final List<Integer> holders = new ArrayList<Integer>();
		// A holder with no children is a leaf and reports its own layout id; a holder with
		// children reports only its descendants' ids, not its own.
		if (_childHolders == null)
		{
			final List<Integer> returns = new ArrayList<Integer>(1); 
			returns.add((_layout));
			return returns; // stop here and return holder's identifier
		}
		else
		{
			for (final IListHolder holder : _childHolders)
			{
				final List<Integer> subtypeHolders;
				subtypeHolders = holder.calculateNumberOfSubTypes();
				holders.addAll(subtypeHolders);
			}
		}
		// return all of the layout ids from this holder's children
	    return holders;
    }

	@Override
	public final Integer getLayout()
	{
		return _layout;
	}
	
	@Override
    public final IListHolder getParent()
    {
	    return _parent;
    }

	private final void setParentListHolder(final IListHolder parentListHolder)
    {
	    // The cast requires the parent to be a ListHolder; any other IListHolder throws
	    // ClassCastException.
	    this._parent = (ListHolder)parentListHolder;
    }
	
	@Override
    public final Object getReturnTagReference() 
    {
    	return _returnTagReference;
    }

    /** 
	<br> 
    Set a reference to any generic object you would like to 'pool' with the row.
    <br><b>Note: </b> it is invalid to store "subject data" in this holder (e.g., an address/patient/contact object, etc).

    @param returnTagReference the object to associate with the row
    */
    public final void setReturnTagReference(final Object returnTagReference) 
    {
    	this._returnTagReference = returnTagReference;
    }

	@Override
    public final int size()
    {
		// Counts only direct children; 0 when none were ever added.
		if (_childHolders != null)
		{
			return _childHolders.size();
		}
		else
		{
		    return 0;
		}
    }

	@Override
    public final boolean isSelectableInMultiselectMode()
    {
	    return _isSelectableInMultiselectMode;
    }
}
