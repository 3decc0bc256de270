package com.zenlano.interfaces;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An immutable instant in milliseconds since 1970-01-01 00:00 UTC. Its calendar fields (year,
 * 0-based month, day, time of day) are read in the application time zone that setTimeZone sets for
 * the whole process. The "setters" return new instances.
 */
public final class HDateTime implements Comparable<HDateTime>, Serializable {
	private static final long serialVersionUID = -2293467160915310823L;

	/** The application time zone; the device zone until setTimeZone is called. */
	private static volatile TimeZone _timeZone = TimeZone.getDefault();

	// Formatters for display, storage and the server. All use the application time zone.
	public static final HSimpleDateFormat DateFormat_MDY = new HSimpleDateFormat("MM/dd/yyyy");
	public static final HSimpleDateFormat DateFormat_MMDDYY = new HSimpleDateFormat("MM/dd/yy");
	public static final HSimpleDateFormat DateFormat_MDYYYY = new HSimpleDateFormat("M/d/yyyy");
	public static final HSimpleDateFormat DateFormat_MD = new HSimpleDateFormat("MM/dd");
	public static final HSimpleDateFormat DateFormat_MDY_HM = new HSimpleDateFormat("MM/dd/yyyy H:mm");
	public static final HSimpleDateFormat DateFormat_MDY_HHM = new HSimpleDateFormat("MM/dd/yyyy HH:mm");
	public static final HSimpleDateFormat DateFormat_MDY_HM_AMPM = new HSimpleDateFormat("MM/dd/yyyy h:mm a");
	public static final HSimpleDateFormat DateFormat_MDY_HMS = new HSimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	public static final HSimpleDateFormat DateFormat_MDYYYY_HMS = new HSimpleDateFormat("M/d/yyyy HH:mm:ss");
	public static final HSimpleDateFormat DateFormat_YMD = new HSimpleDateFormat("yyyy-MM-dd");
	public static final HSimpleDateFormat DateFormat_YMD_HMS = new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final HSimpleDateFormat DateFormat_YMD_HMSms = new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/** Date/time values sent to the server. */
	public static final HSimpleDateFormat DateFormat_YMD_HMS_Sync = new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final HSimpleDateFormat DateFormat_EEEEMMM_D_YYYY = new HSimpleDateFormat("EEEE, MMM d, yyyy");
	public static final HSimpleDateFormat TimeFormat_HM_AMPM = new HSimpleDateFormat("h:mm a");
	public static final HSimpleDateFormat TimeFormat_HMS_AMPM = new HSimpleDateFormat("h:mm:ss a");
	public static final HSimpleDateFormat TimeFormat_HM_AMPM_EEEE = new HSimpleDateFormat("h:mm a EEEE");
	public static final HSimpleDateFormat TimeFormat_HHM = new HSimpleDateFormat("HH:mm");
	/** The date and time prefix of a Logcat line. */
	public static final HSimpleDateFormat TimeFormat_MMDD_HHMM = new HSimpleDateFormat("MM-dd HH:mm");

	/** toString and getDatabaseString write this; parse reads it back. */
	private static final HSimpleDateFormat _canonicalFormat = new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Month/day/year (M/d/yyyy) or year-month-day (yyyy-M-d), then an optional time H:mm[:ss[.f]]
	 * after a space or 'T', then an optional AM/PM.
	 */
	private static final Pattern _dateTimePattern = Pattern.compile(
			"(?:(\\d{1,2})/(\\d{1,2})/(\\d{4})|(\\d{4})-(\\d{1,2})-(\\d{1,2}))"
			+ "(?:(?:\\s+|T)(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?(?:\\s*([AaPp])[Mm])?)?");

	/** A date written as yyyyMMdd, as HDate.toString writes it. */
	private static final Pattern _dateIntPattern = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");

	private final long _time;

	/**
	 * The current date and time.
	 */
	public HDateTime() {
		_time = System.currentTimeMillis();
	}

	/**
	 * @param time
	 *            milliseconds since 1970-01-01 00:00 UTC.
	 */
	public HDateTime(long time) {
		_time = time;
	}

	/**
	 * Midnight at the start of the given day in the application time zone.
	 * 
	 * @param month
	 *            0-based (January is 0). Values out of range roll over, so month 12 is January of
	 *            the next year and day 0 is the last day of the previous month.
	 */
	public HDateTime(int year, int month, int dayOfMonth) {
		GregorianCalendar gcal = new GregorianCalendar(_timeZone);
		// clear() zeroes the time fields; otherwise they would keep the current time and the
		// result would not be midnight.
		gcal.clear();
		gcal.set(year, month, dayOfMonth);
		_time = gcal.getTimeInMillis();
	}

	public static HDateTime valueOf(long time) {
		return new HDateTime(time);
	}

	/**
	 * @return null when the text is null or parse does not accept it.
	 */
	public static HDateTime valueOf(String dateTime) {
		Long time = parse(dateTime);
		return time == null ? null : new HDateTime(time);
	}

	/**
	 * The application time zone, in which all calendar fields and formatters work.
	 */
	public static TimeZone getTimeZone() {
		return _timeZone;
	}

	/**
	 * Sets the application time zone for the whole process.
	 */
	public static void setTimeZone(TimeZone timeZone) {
		// Instances keep their instant, but their calendar fields and text change with the zone.
		_timeZone = timeZone;
	}

	/**
	 * Reads a date or date and time in the application time zone. Accepted forms are
	 * "M/d/yyyy", "yyyy-M-d" and "yyyyMMdd", the first two optionally followed by a time
	 * "H:mm", "H:mm:ss" or "H:mm:ss.fff" and an optional AM/PM, for example
	 * "12/11/2012 12:00:00 AM", "12/11/2012 00:00:00 AM", "2012-12-31 23:59:59" and the text of
	 * toString(). With AM/PM, 12 AM is midnight, hours 1 to 11 PM gain 12 and hours from 13 are
	 * taken as they are. A date alone is midnight.
	 * 
	 * @return the milliseconds since 1970-01-01 00:00 UTC, or null when the text is null, has
	 *         another form, or names a day or time that does not exist.
	 */
	public static Long parse(String dateTime) {
		if (dateTime == null)
			return null;

		// matches() needs the whole trimmed text to fit, so any trailing text makes parse return
		// null.
		final String text = dateTime.trim();
		int year, month, day;
		int hour = 0, minute = 0, second = 0, millisecond = 0;

		Matcher m = _dateTimePattern.matcher(text);
		if (m.matches()) {
			// Group 1 is set only when the M/d/yyyy form matched.
			if (m.group(1) != null) {
				month = Integer.parseInt(m.group(1));
				day = Integer.parseInt(m.group(2));
				year = Integer.parseInt(m.group(3));
			} else {
				year = Integer.parseInt(m.group(4));
				month = Integer.parseInt(m.group(5));
				day = Integer.parseInt(m.group(6));
			}

			if (m.group(7) != null) {
				hour = Integer.parseInt(m.group(7));
				minute = Integer.parseInt(m.group(8));
				if (m.group(9) != null)
					second = Integer.parseInt(m.group(9));
				if (m.group(10) != null) {
					// Only the first three fraction digits count: ".5" is 500 ms, ".1234567" 123 ms.
					String fraction = (m.group(10) + "00").substring(0, 3);
					millisecond = Integer.parseInt(fraction);
				}
				// Hours above 12 ignore the marker. "0:30 PM" gives 12:30, and "0:30 AM" stays
				// 0:30.
				if (m.group(11) != null && hour <= 12) {
					boolean pm = Character.toUpperCase(m.group(11).charAt(0)) == 'P';
					if (hour == 12)
						hour = pm ? 12 : 0;
					else if (pm)
						hour += 12;
				}
			}
		} else {
			m = _dateIntPattern.matcher(text);
			if (!m.matches())
				return null;

			year = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(3));
		}

		// Checked before the calendar is used, because a lenient calendar would roll month 13 into
		// January instead of failing. The digit groups are never negative.
		if (month < 1 || month > 12 || day < 1 || hour > 23 || minute > 59 || second > 59)
			return null;

		GregorianCalendar gcal = new GregorianCalendar(_timeZone);
		gcal.clear();
		// Day 1 is set first so that getActualMaximum gives this month's length: 2/29/2013 is
		// rejected, 2/29/2012 accepted.
		gcal.set(year, month - 1, 1);
		if (day > gcal.getActualMaximum(Calendar.DAY_OF_MONTH))
			return null;

		gcal.set(year, month - 1, day, hour, minute, second);
		gcal.set(Calendar.MILLISECOND, millisecond);
		return gcal.getTimeInMillis();
	}

	/**
	 * Milliseconds since 1970-01-01 00:00 UTC.
	 */
	public long getTime() {
		return _time;
	}

	private GregorianCalendar getCalendar() {
		GregorianCalendar gcal = new GregorianCalendar(_timeZone);
		// A new calendar for each call: nothing is shared between calls, and each call uses the
		// zone current at that moment.
		gcal.setTimeInMillis(_time);
		return gcal;
	}

	/**
	 * The full year, e.g. 2012.
	 */
	public int getYear() {
		return getCalendar().get(Calendar.YEAR);
	}

	/**
	 * The month starting from 0 (January is 0, December is 11).
	 */
	public int getMonth() {
		return getCalendar().get(Calendar.MONTH);
	}

	/**
	 * The day of the month starting from 1.
	 */
	public int getDayOfMonth() {
		return getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The day of the month starting from 1; the same as getDayOfMonth.
	 */
	public int getDate() {
		return getDayOfMonth();
	}

	/**
	 * The day of the week starting from 1 for Sunday; the same as getDayOfWeek. The calendar's
	 * all-day events count their day this way within a week that starts on Sunday.
	 */
	public int getDay() {
		return getDayOfWeek();
	}

	/**
	 * One of Calendar.SUNDAY, Calendar.MONDAY, ...
	 */
	public int getDayOfWeek() {
		return getCalendar().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The hour of the day, 0 to 23.
	 */
	public int getHours() {
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return getCalendar().get(Calendar.MINUTE);
	}

	public int getSeconds() {
		return getCalendar().get(Calendar.SECOND);
	}

	/**
	 * Returns a new instance moved by the given amount of a Calendar field (e.g. Calendar.MINUTE,
	 * Calendar.DAY_OF_MONTH, Calendar.MONTH), as Calendar.add does it in the application time
	 * zone: adding one month to January 31 gives the last day of February.
	 */
	public HDateTime add(int calendarField, int amount) {
		// Returning this is fine because instances never change.
		if (amount == 0)
			return this;

		GregorianCalendar gcal = getCalendar();
		gcal.add(calendarField, amount);
		return new HDateTime(gcal.getTimeInMillis());
	}

	/**
	 * Returns a new instance at midnight at the start of this day.
	 */
	public HDateTime setTimePartZero() {
		return setTimePart(0, 0, 0, 0);
	}

	/**
	 * Returns a new instance on this day with the given time of day.
	 */
	public HDateTime setTimePart(int hours, int minutes, int seconds, int milliseconds) {
		GregorianCalendar gcal = getCalendar();
		// Values out of range roll over: hour 24 is midnight of the next day.
		gcal.set(Calendar.HOUR_OF_DAY, hours);
		gcal.set(Calendar.MINUTE, minutes);
		gcal.set(Calendar.SECOND, seconds);
		gcal.set(Calendar.MILLISECOND, milliseconds);
		return new HDateTime(gcal.getTimeInMillis());
	}

	public HDateTime setMilliseconds(int milliseconds) {
		GregorianCalendar gcal = getCalendar();
		gcal.set(Calendar.MILLISECOND, milliseconds);
		return new HDateTime(gcal.getTimeInMillis());
	}

	/**
	 * Returns a new instance on the given day with this time of day.
	 * 
	 * @param month
	 *            0-based; values out of range roll over as in the constructor.
	 */
	public HDateTime setDatePart(int year, int month, int dayOfMonth) {
		GregorianCalendar gcal = getCalendar();
		// The time of day stays. An out-of-range day rolls over, so April 31 is May 1, unlike
		// setMonth, which cuts it.
		gcal.set(year, month, dayOfMonth);
		return new HDateTime(gcal.getTimeInMillis());
	}

	/**
	 * Returns a new instance with the given year. The day is cut to the length of the month, so
	 * February 29 becomes February 28 in a year that is not a leap year.
	 */
	public HDateTime setYear(int year) {
		return setYearAndMonth(year, getMonth());
	}

	/**
	 * Returns a new instance with the given 0-based month. The day is cut to the length of the
	 * month, so setting February on March 31 gives the last day of February.
	 */
	public HDateTime setMonth(int month) {
		return setYearAndMonth(getYear(), month);
	}

	private HDateTime setYearAndMonth(int year, int month) {
		GregorianCalendar gcal = getCalendar();
		int day = gcal.get(Calendar.DAY_OF_MONTH);
		// Day 1 before the year and month, so March 31 set to February does not roll into March;
		// the day is then cut to the month's length.
		gcal.set(Calendar.DAY_OF_MONTH, 1);
		gcal.set(Calendar.YEAR, year);
		gcal.set(Calendar.MONTH, month);
		gcal.set(Calendar.DAY_OF_MONTH, Math.min(day, gcal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return new HDateTime(gcal.getTimeInMillis());
	}

	/**
	 * Returns a new instance with the given day of this month and this time of day.
	 */
	public HDateTime setDayOfMonth(int dayOfMonth) {
		GregorianCalendar gcal = getCalendar();
		// Values out of range roll over: 0 is the last day of the previous month.
		gcal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return new HDateTime(gcal.getTimeInMillis());
	}

	public boolean after(HDateTime compareDate) {
		// Compares instants only; compareDate must not be null.
		return _time > compareDate._time;
	}

	public boolean before(HDateTime compareDate) {
		return _time < compareDate._time;
	}

	/**
	 * Whether both fall on the same day in the application time zone, whatever the times.
	 */
	public boolean isSameDayAs(HDateTime compareDate) {
		return HDate.valueOf(this).isSameDayAs(HDate.valueOf(compareDate));
	}

	public boolean isSameDayOrAfter(HDateTime compareDate) {
		return HDate.valueOf(this).isSameDayOrAfter(HDate.valueOf(compareDate));
	}

	public boolean isSameDayOrBefore(HDateTime compareDate) {
		return HDate.valueOf(this).isSameDayOrBefore(HDate.valueOf(compareDate));
	}

	/**
	 * Whether this instant lies between the bounds, both inclusive; a null bound is satisfied.
	 */
	public boolean isBetween(HDateTime startDate, HDateTime endDate) {
		// The bounds are inclusive: an instant equal to a bound is between.
		if (startDate != null && _time < startDate._time)
			return false;

		if (endDate != null && _time > endDate._time)
			return false;

		return true;
	}

	/**
	 * The number of calendar days from diffDate's day to this day, positive when this is later;
	 * the times of day do not count.
	 */
	public int diffDays(HDateTime diffDate) {
		return HDate.valueOf(this).diffDays(HDate.valueOf(diffDate));
	}

	/**
	 * The number of full years between the days of the two, as HDate.diffYears counts them.
	 */
	public int diffYears(HDateTime diffDate) {
		return HDate.valueOf(this).diffYears(HDate.valueOf(diffDate));
	}

	@Override
	public int compareTo(HDateTime compareDate) {
		return Long.compare(_time, compareDate._time);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only for the same instant, consistent with compareTo.
		return obj instanceof HDateTime && _time == ((HDateTime) obj)._time;
	}

	@Override
	public int hashCode() {
		// The same folding as Long.hashCode.
		return (int) (_time ^ (_time >>> 32));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss.SSS" in the application time zone, which parse reads back.
	 */
	@Override
	public String toString() {
		return _canonicalFormat.format(this);
	}

	/**
	 * The text form kept in text columns and settings; valueOf reads it back.
	 */
	public String getDatabaseString() {
		// The same format as toString: changing one changes the text that stored values are
		// written and read in.
		return _canonicalFormat.format(this);
	}
}
