/*
 * Text validator: checks a string and supplies the matching error message.
 */
package com.zenlano.rsl.interfaces;

public interface IRSLTextEntryValidations
{
    boolean isValid(String text);
    String getErrorMessage();
}
