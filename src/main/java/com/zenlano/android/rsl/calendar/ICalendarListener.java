/*
 * Callbacks a calendar view makes to its host: getting the next view, switching views on a fling,
 * spinner control and touch forwarding.
 */
package com.zenlano.android.rsl.calendar;

import android.view.MotionEvent;
import android.view.View;

import com.zenlano.android.rsl.controls.CalendarBase;

public interface ICalendarListener {

	CalendarBase getNextView();

	View switchViews(boolean forward, float xVel, float yVel);

	void startProgressSpinner();

	void stopProgressSpinner();

	boolean onTouchEvent(MotionEvent event);
}
