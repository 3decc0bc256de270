package com.zenlano.interfaces;

/**
 * Checks each change to an entry field; a rejected change is discarded and getErrorMessage
 * supplies the reason.
 */
public interface ITextEntryValidations {

	/**
	 * Called when the text has been changed for the entry field.
	 * 
	 * @param text String representation of the entry field.
	 * @return true to allow the change, false to discard it.
	 */
	boolean isValid(String text);

	/**
	 * Called when isValid has invalidated the text entered in the entry field.
	 * 
	 * @return String representing the reason the text was not accepted.
	 */
	String getErrorMessage();

}
