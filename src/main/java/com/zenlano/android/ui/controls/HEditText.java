package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlano.android.ui.base.BVListeners;
import com.zenlano.android.ui.controls.listeners.HEditTextWatcherChangedRunnable;
import com.zenlano.android.ui.controls.listeners.HPhoneNumberTextWatcher;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IIgnoreNext;

/**
 * Custom EditText class which will also set the cursor at the end of the text
 * field.
 */
public class HEditText extends EditText implements IHTextInput
{
	/** Keeps track of what kind of watcher has been applied to this HEditText */
	enum WatcherType
	{
		NORMAL,
		PHONE
	}
	
	/* We track the max # of characters for mainly multiline Q's,
	 * this value will indicate how many Windows characters
	 * will be displayed, versus how many characters are actually
	 * in the entry field.
	 */
	private int _maxLength;
	/**
	 * The length limit last applied for multiline text, after the Windows-style extra characters
	 * are subtracted; checkLength reapplies the filter only when this changes.
	 */
	private int _multiLineMaxLength;
	
	/* Set to true while the text is being changed internally, so
	 * watchers can skip handling that change if necessary.
	 */
	public boolean _changingText = false;
	private WatcherType _watcherType = WatcherType.NORMAL;
	
	protected TextWatcher _watcher = null;
	
    public HEditText(Context context)
    {
        super(context);
        
        constructionHelper(null);
    }
    
    public HEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        constructionHelper(attrs);
    }
    
    public HEditText(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        
        constructionHelper(attrs);
    }
    
    private void commonConstruction()
    {
    	// Add an inputFilter for only single lines of edit text, if needed.
    	UIUtilities.addSingleLineInputFilterIfNeeded(this);
    }
    
    @Override
    public void setText(CharSequence text, TextView.BufferType type)
	{
    	if(_watcher != null)
    	{
	    	// A watcher that supports IIgnoreNext is told to skip the change this setText is about
	    	// to cause.
	    	if(_watcher instanceof com.zenlano.interfaces.IIgnoreNext)
	    	{
	    		IIgnoreNext ignore = (IIgnoreNext)_watcher;
	    		ignore.ignoreNext(true);
	    	}
    	}
    	
		// The cursor move is posted, so it runs after the new text is in place.
		this.setCursorAtEnd();
		
		super.setText(text, type);
	}
    
    @Override
    public void addTextChangedListener(HEditTextWatcherChangedRunnable onChange) 
    {
    	//Verify the watcher type, based on the input type of this EditText
    	if(_watcherType == WatcherType.NORMAL)
    	{
    		// Only the most recent watcher is kept in _watcher; earlier ones remain attached to
    		// the view.
    		HEditTextWatcher watcher = new HEditTextWatcher(this);
    		watcher.setOnChangeRunnable(onChange);
    		_watcher = watcher;
    		
    		super.addTextChangedListener(_watcher);
    	}
    	else if(_watcherType == WatcherType.PHONE)
    	{
    		HPhoneNumberTextWatcher watcher = new HPhoneNumberTextWatcher(this);
    		watcher.setOnChangeRunnable(onChange);
    		_watcher = watcher;
    		
    		super.addTextChangedListener(_watcher);
    	}
    	else
    		throw new UnsupportedValueException("Invalid watcher type");
    }
    
    @Override
    public void addTextChangedListener(TextWatcher watcher) 
    {
    	_watcher = watcher;
    	super.addTextChangedListener(_watcher);
    }
    
    private void constructionHelper(AttributeSet attrs)
    {
    	if (attrs != null)
    		applyAttributes(attrs);
    	
    	commonConstruction();
    }
    
	public boolean isMultiline()
	{
		TransformationMethod tmeth = this.getTransformationMethod();
		
		// Without a transformation method the field counts as multiline.
		if(tmeth == null)
			return true;
		
		if(tmeth instanceof SingleLineTransformationMethod)
			return false;
		
		return true;
	}
    
    /**
     * Looks through the attributes for something we care about, and acts on it. Some values,
     * such as inputType, need to be acted on manually.
     * @param attrs
     */
    private void applyAttributes(AttributeSet attrs)
    {
    	boolean foundInputType = false;
    	int attrCount = attrs.getAttributeCount();
    	for(int index = 0; index < attrCount; index++)
    	{
    		String value = attrs.getAttributeName(index);
    		if(value.equals("inputType"))
    		{
    			foundInputType = true;
    			// An inputType set in the layout stops the scan, so a maxLength that comes after
    			// it is not read.
    			break;
    		}
    		
    		//NOTE: We grab this value and save it for manual use with wrapping
    		if(value.compareTo("maxLength") == 0)
    		{
    			// Integer.decode accepts decimal, hex and octal forms and throws on text that is
    			// not a number.
    			_maxLength = Integer.decode( attrs.getAttributeValue(index) );
    		}
    	}
    	
    	if(!foundInputType)
    	{
    		int currentType = this.getInputType();
    		// The low four bits hold the input class; plain text without an explicit inputType
    		// defaults to all capitals.
    		if((currentType & 15) == InputType.TYPE_CLASS_TEXT)
    		{
    			currentType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS; 
    			this.setInputType(currentType);
    		}
    	}
    	
    	int inputType = this.getInputType();
    	if((this.getInputType() & 15) == InputType.TYPE_CLASS_PHONE)
    	{
    		_watcherType = WatcherType.PHONE;
    	}
		// Apply all caps through an input filter.
		if((inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0)
		{
			InputFilter abcfltr = new InputFilter.AllCaps();
			// Existing filters, including the length filter from maxLength, are kept.
			setOrReplaceFilter(abcfltr);
		}
    }

    /**
	 * For a given filter, we check for it in the control's filter collection, and replace it with the new one or add it.
	 * @param filter
	 */
	protected void setOrReplaceFilter(InputFilter filter)
	{
		InputFilter[] filters = getFilters();
		int index = -1;
		Class<? extends InputFilter> cls = filter.getClass();
		
		if(filters == null || filters.length == 0)
		{
			//There are no filters
			filters = new InputFilter[1];
			filters[0] = filter;
		}
		else
		{
			//See if this filter exists in the collection
			for(int i = 0; i < filters.length; i++)
			{
				// Filters are matched by class alone, so only one filter of each class is kept and
				// a new one replaces it.
				if(filters[i].getClass().equals(cls))
				{
					index = i;
					break;
				}
			}
			
			//Couldn't find the filter, so add it
			if(index == -1)
			{
				// The array is copied before the filter is appended, so the array returned by
				// getFilters is not changed.
				filters = java.util.Arrays.copyOf(filters, filters.length + 1);
				filters[filters.length - 1] = filter;
			}
			else
			{
				//Found existing filter, replace it
				filters[index] = filter;
			}
		}
		
		setFilters(filters);
	}
	
	public void setMaxDecimalPlaces(int maxDecimalPlaces)
	{
		InputFilter filter = new BVListeners.DecimalFilter(maxDecimalPlaces);
		
		setOrReplaceFilter(filter);
	}
	
    public void setMaxLength(int maxLength)
    {
    	_maxLength = maxLength;
    	
    	InputFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);

    	//Replace the existing filter maxLengthFilter, or add it if it doesn't exist.
    	setOrReplaceFilter(maxLengthFilter);
    	
    	if(getText() != null)
    	{
	    	String value = getText().toString();
	    	checkLength(value);
    	}
	}
    
    private void setNewLength(int newLength)
    {
    	InputFilter newFltr = new InputFilter.LengthFilter(newLength);
    	setOrReplaceFilter(newFltr);
    }
    
    public boolean checkLength(String initValue)
	{
		if(!isMultiline() || _maxLength <= 0)
			return true;
		
		int diff = Utilities.getWindowsExtraLength(initValue) ;
		// For example, with _maxLength 100 and 3 extra Windows characters, at most 97 characters
		// are allowed.
		int maxLen = _maxLength - diff;
		
		boolean success = true;
		
		if(initValue.length() > maxLen)
		{
			// The flag tells watchers that this truncation comes from the control, not from the
			// user.
			_changingText = true;
			success = false;
			// A negative maxLen, when the extra characters exceed _maxLength, makes substring
			// throw.
			String newtext = initValue.substring(0, maxLen);
	    	setText(newtext);
	    	_changingText = false;
		}
		
		if(maxLen != _multiLineMaxLength)
		{
			setNewLength(maxLen);
			_multiLineMaxLength = maxLen;
		}
		return success;
	}
	
    @Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			if(focused && isEnabled())
			{
				setCursorAtEnd();
			}
	}
	
	public void setCursorAtEnd()
	{
		post(new Runnable()
		{	
			@Override
			public void run() 
			{
				Editable currentText = getText();
				
				int length = 0;
				
				if(currentText != null)
					length = currentText.length();
				
				// Empty text leaves the cursor where it is.
				if(length > 0)
					setSelection(length);
			}
		});
	}
	
	public void setCursorToPosition(int position)
	{
		Editable currentText = getText();
		
		int length = 0;
		
		if(currentText != null)
			length = currentText.length();
		
		// A position equal to the length goes to the posted end-of-text move instead of being set
		// here.
		if(currentText != null && position < length)
			setSelection(position);
		else //Error
		{
			Logger.warning("HEditText", "Invalid cursor position or invalid text");
			setCursorAtEnd();
		}
	}
    
    public int getMaxLength()
    {
    	return _maxLength;
    }
}
