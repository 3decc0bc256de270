/*
 * Checks a text entry against configured rules in a fixed order: required, must differ from the
 * initial text, and no asterisk. isValid trims the input, stops at the first rule that fails and
 * stores its message, which getErrorMessage returns until the next call.
 */
package com.zenlano.rsl.business;

import com.zenlano.rsl.interfaces.IRSLTextEntryValidations;

public class RSLTextEntryValidations
                implements IRSLTextEntryValidations
{
    /**
     * Starting value of _textLimit.
     */
    public static final int MAX_EDITTEXT_CHARACTERS_DEFAULT = 2000; 

    // This is the text you start with
    protected String _initialText;

    protected boolean _allowAsterisk   = true;
    protected boolean _enforceChange   = false;
    protected boolean _allowCancel     = true;
    protected int     _textLimit       = MAX_EDITTEXT_CHARACTERS_DEFAULT;

    protected boolean _isRequired      = false;
    protected String _errorMessage     = "";

    public RSLTextEntryValidations(String initialText)
    {
        _initialText = initialText;
    }

    public void setAllowAsterisk(boolean allowAsterisk)
    {
        _allowAsterisk = allowAsterisk;
    }

    public void setEnforceChange(boolean enforceChange)
    {
        _enforceChange = enforceChange;
    }

    public void setIsRequired(boolean isRequired)
    {
        _isRequired = isRequired;
    }

    public void setAllowCancel(boolean allowCancel)
    {
        _allowCancel = allowCancel;
    }

    public void setTextLimit(int textLimit)
    {
        _textLimit = textLimit;
    }

    @Override
    public String getErrorMessage()
    {
        return _errorMessage;
    }

    /**
     * Determines if a text entry is valid according to the rules
     * previously set.
     */
    @Override
    public boolean isValid(final String text)
    {
        // Cleared on every call so an earlier error does not survive a later pass.
        _errorMessage = "";
        
        // Trimming makes whitespace-only input count as empty, while null stays null.
        final String trimmed = text == null ? null : text.trim();

        // Check empty
        if (_isRequired && (trimmed == null || trimmed.length()== 0))
        {
            _errorMessage = "Please enter some text.";
            return false;
        }

        // Check unchanged
        if (_enforceChange)
        {
            // The initial text is compared untrimmed and case-insensitively: initial "Abc" with
            // input " abc " counts as unchanged, but initial "abc " with input "abc" counts as
            // changed.
            final boolean bothNull = trimmed == null && _initialText == null;
            
            final boolean isUnchanged = trimmed != null
                                      && _initialText != null
                                      && trimmed.equalsIgnoreCase(_initialText);
            
            if (bothNull || isUnchanged)
            {
                _errorMessage = "Please enter some text.";
                return false;
            }
        }

        // Search for asterisk
        if (!_allowAsterisk && trimmed != null && trimmed.contains("*"))
        {
            _errorMessage = "The text contains an asterisk (wildcard). Please" +
                    " replace the asterisk with appropriate text.";
            return false;
        }

        // If there was no error, return true
        return true;
    }

}
