package com.zenlano.interfaces;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat pattern (US English names and AM/PM) applied to HDateTime. Unless a time zone
 * is set on the instance, each call uses HDateTime's application time zone as it is at that
 * moment. Instances may be shared between threads.
 */
public final class HSimpleDateFormat {
	private final SimpleDateFormat _format;
	private TimeZone _timeZone = null;

	public HSimpleDateFormat(String pattern) {
		_format = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing: a text naming a day that does not exist, such as February 30, throws
		// ParseException instead of rolling over into the next month.
		_format.setLenient(false);
	}

	/**
	 * Fixes the time zone of this instance instead of following HDateTime.getTimeZone().
	 */
	public synchronized void setTimeZone(TimeZone timeZone) {
		_timeZone = timeZone;
	}

	/**
	 * Returns null for a null date.
	 */
	public synchronized String format(HDateTime date) {
		if (date == null)
			return null;

		// Set on every call because the shared SimpleDateFormat keeps the last zone set, and the
		// application zone may have changed since.
		_format.setTimeZone(_timeZone == null ? HDateTime.getTimeZone() : _timeZone);
		return _format.format(new Date(date.getTime()));
	}

	/**
	 * Formats the date at midnight; returns null for a null date.
	 */
	public synchronized String format(HDate date) {
		if (date == null)
			return null;

		TimeZone timeZone = _timeZone == null ? HDateTime.getTimeZone() : _timeZone;
		// Midnight in the zone used for output, so the day printed is the date's own day.
		GregorianCalendar gcal = new GregorianCalendar(timeZone);
		// Drops the current time of day the calendar starts with, so the instant is exactly
		// midnight.
		gcal.clear();
		gcal.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
		_format.setTimeZone(timeZone);
		return _format.format(gcal.getTime());
	}

	/**
	 * @throws ParseException
	 *             if the text does not match the pattern or is not a valid date.
	 */
	public synchronized HDateTime parse(String text) throws ParseException {
		// Unlike format, a null text throws instead of returning null.
		if (text == null)
			throw new ParseException("null", 0);

		_format.setTimeZone(_timeZone == null ? HDateTime.getTimeZone() : _timeZone);
		return new HDateTime(_format.parse(text).getTime());
	}
}
