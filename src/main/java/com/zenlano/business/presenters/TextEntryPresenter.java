/*
 * Runs a text entry screen for one value. Callers set the title, length limit, seed text, hints,
 * button labels and cursor placement before the view is created. onCreated copies these settings
 * into the view, writing the seed only the first time. Save stores the edited text and closes with
 * the Save code unless a required value is blank. Back and other buttons either close with a null
 * result and the Cancel code or ask whether to save, depending on whether the text changed.
 * Callers read getResult after the screen closes.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.interfaces.IBaseView;

public final class TextEntryPresenter extends BasePresenter
{
	public  static final int TITLE = 0x1;
	public  static final int EDITTEXT = 0x2;
	public  static final int SAVEBUTTON = 0x3;
	public  static final int CANCELBUTTON = 0x4;
	public static final int INSTRUCTIONTEXT = 0x5;

	/**
	 * Negative sentinels for _cursorPosition; any value from 0 up is an explicit character offset.
	 */
	private static final int CURSOR_NO_SET = -3;
	private static final int CURSOR_START = -2;
	private static final int CURSOR_END = -1;
	
	private static final String VALUE_REQUIRED_ERRMESSAGE = "You must enter a value.";
	
	/**
	 * One-shot cursor request, applied by onCreated and then reset to CURSOR_NO_SET.
	 */
	private int _cursorPosition;
	private String _title;
	private String _instructionText = null;
	private int _maxLength;
	private String _initialValue;
	private String _hintWhenEmpty = null;
	private boolean _required;
	private String _saveButtonText = LibraryResourceString.ACTION_SAVE.toString();
	private String _cancelButtonText = LibraryResourceString.ACTION_DISCARD.toString();
	/**
	 * Ensures the seed is written into the editor only on the first onCreated, so a later
	 * re-creation does not overwrite what the user typed.
	 */
	private boolean _initialValueNeedsToBeSet = true;

	/**
	 * Text last read from the editor; cancel sets it to null.
	 */
	private String _result;
	
	public TextEntryPresenter(final String title, final int maxLength)
	{
		_required = false;
		_cursorPosition = CURSOR_NO_SET;
		_title = title;
		_maxLength = maxLength;
		_initialValue = null;
		_result = null;
	}
	
	/**
	 * A seed longer than maxLength is cut to fit; with maxLength 5, "abcdefg" becomes "abcde".
	 * _result starts as the seed, so getResult returns it before any save.
	 */
	public TextEntryPresenter(final String title, final int maxLength, final String textSeed)
	{
		_required = false;
		_cursorPosition = CURSOR_NO_SET;
		_title = title;
		_maxLength = maxLength;
		
		if( textSeed != null )
		{
			_initialValue = textSeed.length() > _maxLength ?  textSeed.substring(0, _maxLength) :  textSeed;
		}
		else
		{
			_initialValue = textSeed;
		}
		
		_result = _initialValue;
	}
	
	public void setInstructionText(String text) { _instructionText = text; };
	
	/**
	 * Supplies the "Required" hint only when no hint is set yet, so a hint set earlier is kept and
	 * one set later replaces it.
	 */
	public void setRequired(final boolean isRequired) 
	{ 
		_required = isRequired;
		if( isRequired && _hintWhenEmpty == null )
			_hintWhenEmpty = "Required";
	}
	
	public void setHintWhenEmpty(final String hint)
	{
		_hintWhenEmpty = hint;
	}
	
	public void setCursorAtEnd()
	{
		_cursorPosition = CURSOR_END;
	}
	
	public void setCursorAtBeginning()
	{
		_cursorPosition = CURSOR_START;
	}
	
	/**
	 * Consumed once by onCreated, then forgotten.
	 */
	public void setCursorAtPosition(final int position)
	{
		_cursorPosition = position;
	};

	public void setSaveButtonText(final String text)
	{
		_saveButtonText = text;
	}
	
	public void setCancelButtonText(final String text)
	{
		_cancelButtonText = text;
	}
	
	public String getResult()
	{
		return _result;
	}
	
	/**
	 * Compares the View's data with the initial value AND captures the data to 
	 * _result. Two nulls count as unchanged; otherwise the strings are compared
	 * ignoring case. This is used to see if the user has made a change.
	 * @return true if the text differs from the initial value
	 */
	private boolean dataHasChanged()
	{
		boolean hasChanged = false;
		// Side effect: _result takes the current editor text even when nothing changed. With seed
		// "abc" and edited text "ABC" this returns false, so onBackRequested cancels without
		// asking.
		_result = _view.getEditText(EDITTEXT);
		
		if( _initialValue != null && _result != null)
			hasChanged = !_result.equalsIgnoreCase(_initialValue);
		else
			hasChanged = !( _result == null && _initialValue == null);
		
		return hasChanged;
	}
	
	@Override
	public void onCreated(IBaseView view)
	{
		super.onCreated(view);

		_view.setText(TITLE, _title);
		
		if( _required )
			_view.setVisible(CANCELBUTTON, IBaseView.VisibilityType.GONE);
		
		if( _initialValueNeedsToBeSet ) {
			_view.setText(EDITTEXT, _initialValue);
			// Default placement at the end of the seed; a cursor request applied further down
			// overrides it.
			_view.setCursorAtEnd(EDITTEXT);
			_initialValueNeedsToBeSet = false;
		}
		
		if( _instructionText != null ) {
			_view.setVisible(INSTRUCTIONTEXT,IBaseView.VisibilityType.VISIBLE);
			_view.setText(INSTRUCTIONTEXT, _instructionText);
		}
		
		_view.setHintOnEmptyText(EDITTEXT, _hintWhenEmpty);
		
		_view.setText(SAVEBUTTON, _saveButtonText);
		_view.setText(CANCELBUTTON, _cancelButtonText);	
		_view.setMaxLength(EDITTEXT, _maxLength);

		// Applied after the text is set, so the offset refers to the final text; CURSOR_NO_SET
		// leaves the cursor where it is.
		if( _cursorPosition == CURSOR_END )
			_view.setCursorAtEnd(EDITTEXT);
		else if ( _cursorPosition == CURSOR_START )
			_view.setCursorAtPosition(EDITTEXT, 0);
		else if (_cursorPosition >= 0 )
			_view.setCursorAtPosition(EDITTEXT, _cursorPosition);
				
		// Reset so the request affects only this creation.
		_cursorPosition = CURSOR_NO_SET;
	}
	
	@Override
	public void onSave()
	{
		_result = _view.getEditText(EDITTEXT);
		// Whitespace-only input counts as blank; the screen stays open behind the message.
		if (_required && (_result == null || _result.trim().length() == 0)) {
			_view.showMessageBox(VALUE_REQUIRED_ERRMESSAGE);
		}
		else {
			_resultCode = ResultCodes.Save.Code;
			_view.close();
		}
	}
	
	@Override
	public boolean onButtonPressed(final int buttonId)
	{
		// Any button other than save goes through the back flow, so it may prompt instead of
		// closing.
		if( buttonId == SAVEBUTTON )
			onSave();
		else // Treat any unknown buttons as cancel
			onBackRequested();
		
		return true;
	}
	
	/**
	 * Any IME action, on any control, saves.
	 */
	@Override
	public void onIMEAction(final int controlId, final String text)
	{
		onSave();
	}
	
	/**
	 * Clears the result so callers can tell a cancel from a save by a null result as well as by
	 * the result code.
	 */
	private void cancel()
	{
		_result = null;
		_resultCode = ResultCodes.Cancel.Code;
		_view.close();
	}
	
	@Override
	public void onBackRequested()
	{
		
		// A required entry has no cancel button and can only be left by saving; any answer other
		// than save keeps the screen open.
		if( _required )
		{
			final LibraryResourceString response = _view.showMessageBox(
					"Would you like to save?",
					new LibraryResourceString[] { LibraryResourceString.ACTION_SAVE, LibraryResourceString.ACTION_STAY },
					IBaseView.IconType.QUESTION);
					
			if( response == LibraryResourceString.ACTION_SAVE )
				onSave();
		}
		else
		{
			_result = _view.getEditText(EDITTEXT);
			
			// Unchanged text closes as a cancel without asking. Changed text asks whether to save
			// or discard, and any other answer keeps the screen open.
			if( dataHasChanged() == false)
				cancel();
			else
			{
				final Object response = _view.showMessageBox(
					LibraryResourceString.ConfirmCancel_LeaveSaveOrStay.toString(),
					new LibraryResourceString[] { LibraryResourceString.ACTION_SAVE, LibraryResourceString.ACTION_DISCARD },
					IBaseView.IconType.QUESTION);

				if( response == LibraryResourceString.ACTION_SAVE )
					onSave();
				else if ( response == LibraryResourceString.ACTION_DISCARD )
					cancel();
			}
		}
	}
}
