/*
 * Callback for a radio button press, identified by the control's integer ID.
 */
package com.zenlano.interfaces.events;

public interface IRadioButtonEventListener
{
    boolean onRadioButtonPressed(int id);
}
