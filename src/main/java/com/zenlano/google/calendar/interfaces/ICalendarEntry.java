/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.zenlano.google.calendar.interfaces;

public interface ICalendarEntry
{
}
