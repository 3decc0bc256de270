package com.zenlano.interfaces;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class represents a date without any time information.
 */
public final class HDate implements Comparable<HDate>, Serializable {
	private static final long serialVersionUID = 4479175633805357996L;
	private static final TimeZone _timeZoneGMT = TimeZone.getTimeZone("GMT");

	public static final HSimpleDateFormat DateFormat_MMDDYY = HDateTime.DateFormat_MMDDYY;

	// Cache the dates from 128 days before to 127 days after today.
	private static final Map<Integer, HDate> _dateCache = new HashMap<Integer, HDate>(256, 1.0f);
	private static final int _dateCacheMin;
	private static final int _dateCacheMax;

	/**
	 * Encoded as year * 10000 + month(1-12) * 100 + day, so 15 March 2021 is 20210315 and numeric
	 * order equals date order.
	 */
	private final int _date;

	static {
		GregorianCalendar gcal = new GregorianCalendar(_timeZoneGMT);
		gcal.setLenient(false);
		gcal.set(Calendar.HOUR_OF_DAY, 12);
		gcal.add(Calendar.DAY_OF_MONTH, -128);
		int temp = convertToDateInt(gcal.get(Calendar.YEAR),
				gcal.get(Calendar.MONTH), gcal.get(Calendar.DAY_OF_MONTH));
		_dateCacheMin = temp;
		_dateCache.put(_dateCacheMin, new HDate(_dateCacheMin));

		// 255 more iterations after the first entry, giving 256 cached dates; the last date seen
		// becomes the upper bound.
		for (int i = -127; i < 128; i++) {
			gcal.add(Calendar.DAY_OF_MONTH, 1);
			temp = convertToDateInt(gcal.get(Calendar.YEAR),
					gcal.get(Calendar.MONTH), gcal.get(Calendar.DAY_OF_MONTH));
			_dateCache.put(temp, new HDate(temp));
		}
		_dateCacheMax = temp;
	}

	@Deprecated
	public HDate() {
		throw new RuntimeException();
	}

	/**
	 * Validation runs on every construction, so an impossible encoding such as 20210230 throws
	 * instead of producing a date.
	 */
	private HDate(int date) {
		_date = date;
		validate();
	}

	/**
	 * Dates inside the cached window share instances, but callers must still compare with
	 * equals(), because dates outside the window are new objects. A null argument throws on
	 * unboxing.
	 */
	public static HDate valueOf(Integer date) {
		if (date < _dateCacheMin || date > _dateCacheMax) {
			return new HDate(date);
		}

		HDate d = _dateCache.get(date);
		if (d == null) {
			return new HDate(date);
		}

		return d;
	}

	/**
	 * The day is taken in HDateTime's time zone, not GMT, so the same instant can give different
	 * dates in different zones.
	 */
	public static HDate valueOf(HDateTime date) {
		return valueOf(convertToDateInt(date.getTime()));
	}

	public static HDate valueOf(String date) {
		Integer temp = parse(date);
		if (temp == null)
			throw new IllegalArgumentException("Invalid date: " + date);

		return valueOf(temp);
	}

	public static HDate valueOf(int year, int month,
			int oneBasedDayOfMonth) {
		return valueOf(convertToDateInt(year, month,
				oneBasedDayOfMonth));
	}

	public static HDate getCurrentDate() {
		return valueOf(new HDateTime());
	}

	/**
	 * The calendar is built in the default zone and then switched to GMT. Every HDate is handled
	 * the same way, so differences between them work out to whole days.
	 */
	private GregorianCalendar getGregorianDate() {
		GregorianCalendar gcal = new GregorianCalendar(getYear(), getMonth(),
				getDayOfMonth(), 0, 0, 0);
		// The timebase of this date has to be independent of time zones in
		// order for the following math to work
		gcal.setTimeZone(_timeZoneGMT);

		// Clear the milliseconds
		gcal.set(Calendar.MILLISECOND, 0);

		return gcal;
	}

	/**
	 * Validates the date of this instance.
	 * 
	 * @throws IllegalArgumentException
	 *             if the date is invalid.
	 */
	private void validate() {
		// A non-lenient calendar throws IllegalArgumentException from getTime() when a field is
		// out of range, for example day 31 in April.
		GregorianCalendar gcal = getGregorianDate();
		gcal.setLenient(false);
		gcal.getTime(); // Just to throw an exception if not valid
	}

	private static int convertToDateInt(long date) {
		GregorianCalendar cal = new GregorianCalendar(HDateTime.getTimeZone());
		cal.setTimeInMillis(date);

		return convertToDateInt(
				cal.get(GregorianCalendar.YEAR),
				cal.get(GregorianCalendar.MONTH),
				cal.get(GregorianCalendar.DAY_OF_MONTH));
	}

	/**
	 * Returns null for input that HDateTime.parse rejects; valueOf(String) turns that null into an
	 * exception.
	 */
	public static Integer parse(String date) {
		Long temp = HDateTime.parse(date);
		return temp == null ? null : convertToDateInt(temp);
	}

	/**
	 * On a tie, min returns the first argument and max returns the second.
	 */
	public static HDate min(HDate one, HDate two) {
		return one.compareTo(two) >= 0 ? two : one;
	}

	public static HDate max(HDate one, HDate two) {
		return one.compareTo(two) <= 0 ? two : one;
	}

	public int getDateInt() {
		return _date;
	}

	@Override
	@Deprecated
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public String toString() {
		return Integer.toString(_date);
	}

	@Override
	public int compareTo(HDate compareDate) {
		// Subtracting the encoded ints keeps the sign correct, because real encodings are far from
		// int overflow.
		return _date - compareDate._date;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = obj instanceof HDate && _date == ((HDate) obj)._date;

		return retVal;
	}

	@Override
	public int hashCode() {
		return _date;
	}

	private static final long MILLISECONDS_PER_24HRS = 1000L * 60L * 60L * 24L;

	/**
	 * Calculates the number of days difference between two dates.
	 */
	public int diffDays(HDate diffDate) {
		// Both calendars are in GMT at midnight, so there are no daylight-saving hours and the
		// division is exact. The result is positive when this date is later.
		GregorianCalendar that = diffDate.getGregorianDate();
		GregorianCalendar me = getGregorianDate();

		return (int) ((me.getTimeInMillis() - that.getTimeInMillis()) / MILLISECONDS_PER_24HRS);
	}

	/**
	 * Calculates the number of years difference between two dates. NOTE: The
	 * exact computation is defined to be the full years between two dates. This
	 * is not a fractional value.
	 */
	public int diffYears(HDate diffDate) {
		// Just a year difference
		int yearDiff = 0;

		int me = getYear();
		// Compares month and day as MMDD. For example, 20210315 versus 20000316 gives 21 - 1 = 20
		// full years, because 0315 comes before 0316.
		int myMonthDay = _date % 10000;
		int that = diffDate.getYear();
		int thatMonthDay = diffDate._date % 10000;

		if (_date >= diffDate._date) {
			yearDiff = me - that - (myMonthDay < thatMonthDay ? 1 : 0);
		} else {
			// When this date is earlier, the result is negative, and the partial-year correction
			// moves toward zero.
			yearDiff = me - that + (myMonthDay > thatMonthDay ? 1 : 0);
		}

		return yearDiff;
	}

	/**
	 * Returns the current HDate's full year in 4 digit format.
	 * 
	 * @return The year as a 4 digit value.
	 */
	public int getYear() {
		return _date / 10000;
	}

	/**
	 * Gets the month component of this date starting from 0.
	 * 
	 * @return The month of this date as a zero-based number (e.g. January will
	 *         return 0; February will return 1...December will return 11)
	 */
	public int getMonth() {
		return ((_date % 10000) / 100) - 1;
	}

	/**
	 * Gets the day of month component of this date starting from 1.
	 * 
	 * @return The day of this date as a one-based number.
	 */
	public int getDayOfMonth() {
		return _date % 100;
	}

	/**
	 * Returns the day of the week of this date. The return value is one of
	 * Calendar.SUNDAY, Calendar.MONDAY,...
	 */
	public int getDayOfWeek() {
		return getGregorianDate().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Returns a new HDate instance with the specified "year" entry while
	 * maintaining the individual month and day entries.
	 * 
	 * @param year
	 *            The year to set within the return HDate instance.
	 * @return A new HDate instance whose month and day entries match those of
	 *         the current HDate instance, except the year entry is replaced
	 *         with the newly specified year entry.
	 */
	public HDate setYear(int year) {
		return valueOf(year, getMonth(), getDayOfMonth());
	}

	/**
	 * Returns a new HDate instance with the specified "month" entry while
	 * maintaining the individual year and day entries.
	 * 
	 * @param month
	 *            The zero-based month to set within the return HDate instance
	 *            (e.g.: January = 0, February = 1,...December = 11)
	 * @return A new HDate instance whose year and day entries match those of
	 *         the current HDate instance, except the month entry is replaced
	 *         with the newly specified month entry.
	 */
	public HDate setMonth(int month) {
		return valueOf(getYear(), month, getDayOfMonth());
	}

	/**
	 * Returns a new HDate instance with the specified "dayOfMonth" entry while
	 * maintaining the individual year and month entries.
	 * 
	 * @param dayOfMonth
	 *            The day of the month for which to set within the return HDate
	 *            instance.
	 * @return A new HDate instance whose year and month entries match those of
	 *         the current HDate instance, except the day entry is replaced
	 *         with the newly specified day entry.
	 */
	public HDate setDayOfMonth(int dayOfMonth) {
		return valueOf(getYear(), getMonth(), dayOfMonth);
	}

	/**
	 * HDate supports adding 1 or more of type DAY_OF_MONTH, MONTH, or YEAR.
	 * The arithmetic is performed on a copy and a new HDate is returned.
	 * 
	 * @param calendarType
	 *            This is a value of <code>Calendar.DAY_OF_MONTH</code>,
	 *            <code>Calendar.MONTH</code>, or <code>Calendar.YEAR</code>
	 * @param value
	 *            This is the number of values to add or subtract with this
	 *            type. Adding 1 with DAY_OF_MONTH returns the next day, while
	 *            -1 returns the previous day.
	 * @return A new HDate object, calculated as a result of the add operation.
	 * @throws IllegalArgumentException
	 *             if an invalid type is called.
	 */
	public HDate add(int calendarType, int value) {
		// A zero offset returns this instance without any calendar work.
		if (value == 0) {
			return this;
		}

		switch (calendarType) {
		case Calendar.YEAR:
		case Calendar.MONTH:
		case Calendar.DAY_OF_MONTH:
			break;
		default:
			throw new IllegalArgumentException(
					"Date airthmetic is only supported for YEAR, MONTH, and DAY_OF_MONTH.");
		}

		// The calendar rolls over month and year boundaries, and a day clamps on MONTH or YEAR
		// adds, so adding one month to January 31 gives the last day of February.
		GregorianCalendar gcal = getGregorianDate();
		gcal.add(calendarType, value);
		return valueOf(gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH),
				gcal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Returns whether the current HDate occurs past the compare date.
	 * 
	 * @param compareDate
	 *            The HDate to compare this value to.
	 * @return true if this date is after compareDate; false if it's before or
	 *         the same as compareDate.
	 */
	public boolean after(HDate compareDate) {
		return _date > compareDate._date;
	}

	/**
	 * Returns whether the current HDate occurs before the compare date.
	 * 
	 * @param compareDate
	 *            The HDate to compare this value to.
	 * @return True if the current HDate instance occurs before the compare
	 *         date; otherwise returns false.
	 */
	public boolean before(HDate compareDate) {
		return _date < compareDate._date;
	}

	/**
	 * Returns whether the current HDate occurs in the same day as the compare
	 * date without considering times.
	 * 
	 * @param compareDate
	 *            The HDate to compare this value to.
	 * @return True if the current HDate instance occurs on the same day as the
	 *         compare date; otherwise returns false.
	 */
	public boolean isSameDayAs(HDate compareDate) {
		return _date == compareDate._date;
	}

	public boolean isSameDayOrBefore(HDate compareDate) {
		return _date <= compareDate._date;
	}

	public boolean isSameDayOrAfter(HDate compareDate) {
		return _date >= compareDate._date;
	}

	/**
	 * Get the first day of the week for the saved date.
	 * 
	 * @return The first day of the current week for the current date. If a
	 *         week's first day is Aug 1, 2004, and the current date is Aug 3,
	 *         2004, getFirstDayOfWeek will return Aug 1, 2004
	 */
	public HDate getFirstDayOfWeek() {
		// Weeks run Sunday to Saturday, so a Tuesday moves back by 3 - 1 = 2 days.
		return add(Calendar.DAY_OF_MONTH,
				Calendar.SUNDAY - getDayOfWeek());
	}

	/**
	 * Get the last day of the week for the saved date.
	 * 
	 * @return The last day of the current week for the current date. If a
	 *         week's last day is Aug 7, 2004, and the current date is Aug 3,
	 *         2004, getLastDayOfWeek will return Aug 7 2004
	 */
	public HDate getLastDayOfWeek() {
		return add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY
				- getDayOfWeek());
	}

	/**
	 * Check if two dates are in the same week (a week begins on Sunday and ends
	 * on Saturday).
	 * 
	 * @param date
	 *            The HDate to be compared against.
	 * @return If two dates are in the same week, return true, otherwise false
	 */
	public boolean isSameWeekAs(HDate date) {
		return getFirstDayOfWeek().equals(date.getFirstDayOfWeek());
	}

	/**
	 * Returns whether this date is between the dates specified in the
	 * parameters.
	 * 
	 * @param startDate
	 *            The start (inclusive) date to compare this value against. If
	 *            <code>null</code>, start date is satisfied.
	 * @param endDate
	 *            The end (inclusive) date to compare this value against. If
	 *            <code>null</code>, end date is satisfied
	 * @return True if the current HDate instance occurs between startDate and
	 *         endDate; otherwise, returns false.
	 */
	public boolean isBetween(HDate startDate, HDate endDate) {
		if (startDate != null) {
			if (_date < startDate._date)
				return false;
		}

		if (endDate != null) {
			if (_date > endDate._date)
				return false;
		}

		return true;
	}

	/**
	 * @param month
	 *            is 0 based where 0 = January, 1 = February, etc.
	 */
	public static String getMonthAsDisplayString(int month) {
		switch (month) {
		case 0:
			return "January";
		case 1:
			return "February";
		case 2:
			return "March";
		case 3:
			return "April";
		case 4:
			return "May";
		case 5:
			return "June";
		case 6:
			return "July";
		case 7:
			return "August";
		case 8:
			return "September";
		case 9:
			return "October";
		case 10:
			return "November";
		case 11:
			return "December";
		default:
			throw new IllegalArgumentException("Invalid month: " + month);
		}
	}

	/**
	 * Gets the month as an English name.
	 * 
	 * @return The name of the month as a string.
	 */
	public String getMonthAsDisplayString() {
		return getMonthAsDisplayString(getMonth());
	}

	/**
	 * @param dayOfWeek
	 *            a GregorianCalendar.DAY_OF_WEEK constant
	 */
	public static String getDayOfWeekLong(int dayOfWeek) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return "Sunday";
		case Calendar.MONDAY:
			return "Monday";
		case Calendar.TUESDAY:
			return "Tuesday";
		case Calendar.WEDNESDAY:
			return "Wednesday";
		case Calendar.THURSDAY:
			return "Thursday";
		case Calendar.FRIDAY:
			return "Friday";
		case Calendar.SATURDAY:
			return "Saturday";
		default:
			throw new IllegalArgumentException("Invalid day-of-week: "
					+ dayOfWeek);
		}
	}

	public static String getDayOfWeekShort(int dayOfWeek) {
		// Takes the first three letters of the long name, for example "Wed".
		return getDayOfWeekLong(dayOfWeek).substring(0, 3);
	}

	/**
	 * @param dayOfWeek
	 *            is a GregorianCalendar.DAY_OF_WEEK constant
	 */
	public static String getDayOfWeekAbbreviate(int dayOfWeek) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return "S";
		case Calendar.MONDAY:
			return "M";
		case Calendar.TUESDAY:
			return "T";
		case Calendar.WEDNESDAY:
			return "W";
		case Calendar.THURSDAY:
			return "Th";
		case Calendar.FRIDAY:
			return "F";
		case Calendar.SATURDAY:
			return "Sa";
		default:
			throw new IllegalArgumentException("Unknown day of week: "
					+ dayOfWeek);
		}
	}

	public String getDayOfWeekLong() {
		return getDayOfWeekLong(getDayOfWeek());
	}

	public String getDayOfWeekShort() {
		return getDayOfWeekShort(getDayOfWeek());
	}

	public String getDayOfWeekAbbreviate() {
		return getDayOfWeekAbbreviate(getDayOfWeek());
	}

	/**
	 * Converting the year, zero-based month, and day into a single int via
	 * <code>year * 10000 + (month + 1) * 100 + day</code>
	 */
	private static int convertToDateInt(int year, int zeroBasedMonth,
			int dayOfMonth) {
		// For example, year 2021, zero-based month 2 and day 5 give 20210305.
		return year * 10000 + (zeroBasedMonth + 1) * 100 + dayOfMonth;
	}

}
