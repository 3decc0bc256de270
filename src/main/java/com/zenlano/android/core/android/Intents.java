package com.zenlano.android.core.android;

/**
 * Centralized location for inter application Intent communications
 *
 */
public class Intents{
public Intents(){}

/**
 * Intent action that asks the calendar to refresh its RSL data.
 */
public static final String CALENDAR_REFRESH_RSL = "com.zenlano.application.calendar.refresh.rsl";


}
