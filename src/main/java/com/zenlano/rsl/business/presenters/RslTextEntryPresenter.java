package com.zenlano.rsl.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.IRSLTextEntryValidations;

/**
 * Text entry presenter whose title, instructions, hint, buttons, cursor
 * position and validation can be customized.
 */
public class RslTextEntryPresenter extends RSLBasePresenter {

    //user is required to enter a value
    protected boolean _required = false;
	protected IRSLTextEntryValidations _validator = null;
    
    //	can be set to the end, beginning, or some index in the text.
    private static final int CURSOR_END	= -1;
    private static final int CURSOR_START = -2;
    private static final int CURSOR_NO_SET = -3;
    
    /**
     * Any value below zero other than the named constants is ignored when the cursor is applied.
     */
    protected int _cursorPosition = CURSOR_NO_SET;
	protected String _title;
	final protected int _maxLength;

    //property - if there is some instruction here 
	//  we display it in the space that we have
	protected String _instructionText;

	// Text thats displayed by default
	protected String _hintWhenEmpty = null;

    //names/texts for the buttons to save or cancel.
	protected String _saveButtonText;
	protected String _cancelButtonText;

    //the value that was sent to the screen on start
	//currently this is a readonly variable
	final protected String _initialValue;
	
	//the initial value is put into the view the first time onCreated runs
	protected boolean _initialValueNeedsToBeSet;
	
	//this is set in save and cancel
	protected String _result;

	//view element ids
	public static final int TITLE = 1;
	public static final int EDITTEXT = 2;
	public static final int SAVEBUTTON = 3;
	public static final int CANCELBUTTON = 4;
	public static final int INSTRUCTIONTEXT = 5;
	
	
	/** Creates the presenter without an initial value */
	public RslTextEntryPresenter(final RslState state, final String title, final int maxLength) {
		super(state);

		_instructionText = null;
		_hintWhenEmpty = null;

		_saveButtonText = ResourceString.ACTION_SAVE.toString();
		_cancelButtonText = ResourceString.ACTION_DISCARD.toString();
		_initialValueNeedsToBeSet = true;
		_required = false;
		_validator = null;
		_cursorPosition = CURSOR_NO_SET;
		_title = title;
		_maxLength = maxLength;
		_initialValue = null;
		_result = null;
	}

	/**
	 * With the initial value being passed in, user just wants to
	 * change the value, not necessarily type in a new one.
	 * The initial value is truncated to maxLength.
	 */
	public RslTextEntryPresenter(final RslState state,
					final String title,
					final int maxLength,
					String initialValue) {

		super(state);

		_instructionText = null;
		_hintWhenEmpty = null;

		_saveButtonText = ResourceString.ACTION_SAVE.toString();
		_cancelButtonText = ResourceString.ACTION_DISCARD.toString();
		_initialValueNeedsToBeSet = true;
		_required = false;
		_validator = null;
		_cursorPosition = CURSOR_NO_SET;
		_title = title;
		_maxLength = maxLength;

		// Truncates the initial value to the limit. For example, "abcdef" with maxLength 4 becomes
		// "abcd".
		if  (initialValue != null && initialValue.length() > maxLength) {
			initialValue = initialValue.substring(0, maxLength);
		}

		_initialValue = initialValue;
		// Starts with the initial value so getResult returns it if the view never saves.
		_result = _initialValue;
	}

	/** Sets the validator applied on save */
	public void setValidator(final IRSLTextEntryValidations validator) {
		_validator = validator;
	}
	
	/**
	 * Represents the instruction shown on the screen so the
	 * user can enter data correctly.
	 */
	public void setInstructionText(final String instructionText) {
		_instructionText = instructionText;
	}
	
	/**
	 * Some entries don't require a response be entered
	 */
	public void setRequired(final boolean required) {
		_required = required;
		// The default hint is used only when no hint was set first. Calling setHintWhenEmpty
		// afterwards overrides it.
		if (_required && _hintWhenEmpty == null) {
			_hintWhenEmpty = "Required";
		}
	}
	/**
	 * Assign a string that'll be in the text box when the box is empty
	 */
	public void setHintWhenEmpty(final String hintOnEmpty) {
		_hintWhenEmpty = hintOnEmpty;
	}
	/** Make sure to put cursor at end of text box */
	public void setCursorAtEnd() {
		_cursorPosition = CURSOR_END;
	}
	/** Make sure to put cursor at beginning of text box */
	public void setCursorAtBeginning() {
		_cursorPosition = CURSOR_START;
	}
	/** Put cursor at an index defined by the passed in value */
	public void setCursorAtPosition(final int position) {
		_cursorPosition = position;
	}

	// default is 'save'
	public void setSaveButtonText(final String saveText) {
		_saveButtonText = saveText;
	}

	// default is 'discard'
	public void setCancelButtonText(final String cancelText) {
		_cancelButtonText = cancelText;
	}

	/** Publicly accessible text that was set using this presenter.  */
	public String getResult() {
		return _result;
	}

	/**
	 * Also stores the current view text in _result as a side effect.
	 */
	protected boolean dataHasChanged() {
		_result = _view.getEditText(EDITTEXT);

		// When either value is null, the result counts as unchanged only if both are null.
		// Otherwise the comparison ignores case, so "abc" and "ABC" count as unchanged.
		if (_initialValue == null || _result == null) {
			return _result != _initialValue;
		} else {
			return !_result.equalsIgnoreCase(_initialValue);
		}
	}

	/**
	 * Fills the view with the title, initial value, instructions, hint,
	 * button texts and max length, and positions the cursor if requested.
	 */
	@Override
	public void onCreated(final IBaseView view) {
		super.onCreated(view);

		_view.setText(TITLE, _title);
		if (_required) {
			// A required entry has no cancel button, so leaving goes through onBackRequested or
			// onSave.
			_view.setVisible(CANCELBUTTON, IBaseView.VisibilityType.GONE);
		}

		// Sets the initial text only the first time, so a repeated onCreated keeps what the user
		// typed.
		if (_initialValueNeedsToBeSet) {
			_view.setText(EDITTEXT, _initialValue);
			_view.setCursorAtEnd(EDITTEXT);
			_initialValueNeedsToBeSet = false;
		}

		if (_instructionText != null) {
			_view.setVisible(INSTRUCTIONTEXT, IBaseView.VisibilityType.VISIBLE);
			_view.setText(INSTRUCTIONTEXT, _instructionText);
		}

		_view.setHintOnEmptyText(EDITTEXT, _hintWhenEmpty);

		_view.setText(SAVEBUTTON, _saveButtonText);
		_view.setText(CANCELBUTTON, _cancelButtonText);

		//MaxLength is always set here
		_view.setMaxLength(EDITTEXT, _maxLength);

		//Cursor Position is possibly set here
		switch (_cursorPosition) {
			// Runs after the initial text is placed, so an explicit position overrides the default
			// cursor at the end.
			case CURSOR_END:
				_view.setCursorAtEnd(EDITTEXT);
				break;
			case CURSOR_START:
				_view.setCursorAtPosition(EDITTEXT, 0);
				break;
			case CURSOR_NO_SET:
				break;
			default:
				if (_cursorPosition >= 0) {
					_view.setCursorAtPosition(EDITTEXT, _cursorPosition);
				}
				break;
		}

		//the requested cursor position is applied only once
		_cursorPosition = CURSOR_NO_SET;
	}

	/**
	 * Default save implementation
	 * - When view calls this method presenter should process / validate entry
     * Then save it.  if its not valid pass user a message box saying
     * invalid for reason <here>  and stay on screen
     *
     * If the value is valid return to the caller the method ended with a "Save"
	 */
	@Override
	public void onSave() {

		_result = _view.getEditText(EDITTEXT);

		// A value of only whitespace counts as empty here but is saved as typed when not required.
		if (_required && (_result == null || _result.trim().length() == 0)) {
			_view.showMessageBox(VALUE_REQUIRED_ERRMESSAGE);
			return;
		}

		if (_validator != null) {
			if (!_validator.isValid(_result)) {
				_view.showMessageBox(_validator.getErrorMessage(), IBaseView.IconType.ERROR);
				return;
			}
		}

		_resultCode = BasePresenter.ResultCodes.Save.Code;
        _view.close();
	}

	/** Button click action */
	@Override
	public boolean onButtonPressed(final int buttonId) {
		switch (buttonId) {
			case SAVEBUTTON:
                onSave();
				break;
			// Any button other than save is treated like back, including the cancel button.
			default:
				onBackRequested();
				break;
		}
		return true;
	}

	/** Keypad action */
	@Override
	public void onIMEAction(final int actionId, final String stringVal) {
        onSave();
	}

	protected static final String VALUE_REQUIRED_ERRMESSAGE = "You must enter a value.";


	/**
	 * Sets the result to null and marks the result as a canceled operation.
	 * calls the view to close.
	 */
	protected void cancel() {
		_result = null;
        _resultCode = BasePresenter.ResultCodes.Cancel.Code;
        _view.close();
	}

	/**
	 * The default behavior for when the back key is pressed.
	 *
	 * If the entry is required, we ask user if they want to save or stay.
	 *
	 * if the entry is not required, we check if the value is different,
	 * if it is the same, just cancel, if it is different, ask the user
	 * if they want to save the results before dismissing the view.
	 *
	 */
	@Override
	public void onBackRequested() {
		if (_required) {
			// Choosing stay, or dismissing the prompt, leaves the screen open with no result code
			// set.
			if (_view.showMessageBox(
                "Would you like to save?", new ResourceString[] {
						ResourceString.ACTION_SAVE, ResourceString.ACTION_STAY
				}, IBaseView.IconType.QUESTION) == ResourceString.ACTION_SAVE) {
				onSave();
			}
		} else {
			_result = _view.getEditText(EDITTEXT);

			if (!dataHasChanged()) {
				cancel();
				return;
			}

			final Object result = _view.showMessageBox(
			ResourceString.ConfirmCancel_LeaveSaveOrStay.toString(),
			new ResourceString[] {
				ResourceString.ACTION_SAVE, ResourceString.ACTION_DISCARD
			}, IBaseView.IconType.QUESTION);

			if(result == ResourceString.ACTION_SAVE) {
				onSave();
			} else if(result == ResourceString.ACTION_DISCARD) {
				// Any other answer leaves the screen open.
				cancel();
			}
		}
	}
}
