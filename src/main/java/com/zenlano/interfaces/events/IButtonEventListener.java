/*
 * Callbacks for button and date/time presses, identified by the control's integer ID.
 */
package com.zenlano.interfaces.events;

public interface IButtonEventListener
{
    boolean onButtonPressed(int id);
    boolean onDateTimePressed(int id, boolean chooseTime);
}
