/*
 * Checks parsing, formatting, calendar fields and date arithmetic of HDateTime and HDate under an
 * application-wide time zone that HDateTime holds statically. Each test sets that zone to New York
 * and restores the previous one afterwards. Expected values come from java.time in a named zone,
 * independent of the code under test. The same instant gives a different day and hour once
 * setTimeZone changes the zone. Months passed to constructors and setters count from zero, and
 * setters return new instances instead of changing the receiver.
 */
package com.zenlano.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HDateTimeTest
{
    private static final String NEW_YORK = "America/New_York";

    /**
     * Zone in effect before the test, put back in restoreZone because every HDateTime shares it.
     */
    private TimeZone _savedZone;

    @Before
    public void useNewYork()
    {
        _savedZone = HDateTime.getTimeZone();
        HDateTime.setTimeZone(TimeZone.getTimeZone(NEW_YORK));
    }

    @After
    public void restoreZone()
    {
        HDateTime.setTimeZone(_savedZone);
    }

    /**
     * Epoch milliseconds of a wall-clock time in the given zone; months here count from 1 as in
     * java.time, and ms times 1,000,000 gives the nanoseconds.
     */
    private static long millis(String zone, int year, int month, int day, int hour, int minute, int second, int ms)
    {
        return LocalDateTime.of(year, month, day, hour, minute, second, ms * 1000000)
                .atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
    }

    @Test
    public void parseReadsTheServerAndTestDataFormsInTheApplicationZone()
    {
        assertEquals(Long.valueOf(millis(NEW_YORK, 2012, 12, 11, 0, 0, 0, 0)), HDateTime.parse("12/11/2012 12:00:00 AM"));
        // Hour 00 with AM is read as midnight too, the same instant as 12:00:00 AM.
        assertEquals(Long.valueOf(millis(NEW_YORK, 2012, 12, 11, 0, 0, 0, 0)), HDateTime.parse("12/11/2012 00:00:00 AM"));
        assertEquals(Long.valueOf(millis(NEW_YORK, 2200, 12, 31, 23, 59, 0, 0)), HDateTime.parse("12/31/2200 11:59:00 PM"));
        assertEquals(Long.valueOf(millis(NEW_YORK, 2006, 6, 3, 12, 14, 5, 0)), HDateTime.parse("06/03/2006 12:14:05 PM"));
        assertEquals(Long.valueOf(millis(NEW_YORK, 2012, 12, 31, 23, 59, 59, 0)), HDateTime.parse("2012-12-31 23:59:59"));
        // An ISO date followed by a time still parses when AM comes after it.
        assertEquals(Long.valueOf(millis(NEW_YORK, 1900, 1, 1, 0, 0, 0, 0)), HDateTime.parse("1900-01-01 00:00:00 AM"));
        // Single-digit month and day are accepted, and a date alone gives midnight.
        assertEquals(Long.valueOf(millis(NEW_YORK, 2006, 6, 3, 0, 0, 0, 0)), HDateTime.parse("6/3/2006"));
        assertEquals(Long.valueOf(millis(NEW_YORK, 2012, 12, 31, 0, 0, 0, 0)), HDateTime.parse("2012-12-31"));
        // HDate gives the day as a yyyymmdd integer, and its toString form parses back to the same
        // number.
        assertEquals(Integer.valueOf(20121231), HDate.parse("2012-12-31"));
        assertEquals(Integer.valueOf(20121231), HDate.parse(HDate.valueOf(20121231).toString()));

        // Text that is no date, or a day or time that does not exist, gives null
        assertNull(HDateTime.parse(null));
        assertNull(HDateTime.parse("Y"));
        assertNull(HDateTime.parse("12500023"));
        // Month 13, February 30 in the leap year 2012 (which has 29 days) and hour 24 all give
        // null instead of rolling over.
        assertNull(HDateTime.parse("13/01/2012"));
        assertNull(HDateTime.parse("2/30/2012"));
        assertNull(HDateTime.parse("12/11/2012 24:00:00"));
        assertNull(HDateTime.valueOf("not a date"));
    }

    @Test
    public void formattersWriteTheirPatternsAndParseReadsBackTheStoredOnes()
    {
        // 3 June 2006 at 14:07:05.045 New York time, a Saturday.
        HDateTime t = new HDateTime(millis(NEW_YORK, 2006, 6, 3, 14, 7, 5, 45));

        assertEquals("06/03/2006", HDateTime.DateFormat_MDY.format(t));
        assertEquals("06/03/06", HDateTime.DateFormat_MMDDYY.format(t));
        assertEquals("6/3/2006", HDateTime.DateFormat_MDYYYY.format(t));
        assertEquals("06/03/2006 2:07 PM", HDateTime.DateFormat_MDY_HM_AMPM.format(t));
        assertEquals("2:07 PM", HDateTime.TimeFormat_HM_AMPM.format(t));
        assertEquals("2:07:05 PM", HDateTime.TimeFormat_HMS_AMPM.format(t));
        assertEquals("14:07", HDateTime.TimeFormat_HHM.format(t));
        assertEquals("06-03 14:07", HDateTime.TimeFormat_MMDD_HHMM.format(t));
        assertEquals("2006-06-03 14:07:05.045", HDateTime.DateFormat_YMD_HMSms.format(t));
        assertEquals("Saturday, Jun 3, 2006", HDateTime.DateFormat_EEEEMMM_D_YYYY.format(t));
        assertEquals("2021-03-15", HDateTime.DateFormat_YMD.format(HDate.valueOf(20210315)));
        assertEquals("03/15/21", HDate.DateFormat_MMDDYY.format(HDate.valueOf(20210315)));
        // A null date formats to null rather than throwing.
        assertNull(HDateTime.DateFormat_MDY.format((HDateTime) null));

        // The forms that are stored or sent and read back lose only the milliseconds
        long toTheSecond = t.getTime() - 45;
        // These patterns drop the 45 milliseconds of t, so each parsed value equals t minus 45.
        assertEquals(Long.valueOf(toTheSecond), HDateTime.parse(HDateTime.DateFormat_MDY_HMS.format(t)));
        assertEquals(Long.valueOf(toTheSecond), HDateTime.parse(HDateTime.DateFormat_YMD_HMS.format(t)));
        assertEquals(Long.valueOf(toTheSecond), HDateTime.parse(HDateTime.DateFormat_YMD_HMS_Sync.format(t)));
        // toString and getDatabaseString keep the milliseconds
        assertEquals(Long.valueOf(t.getTime()), HDateTime.parse(t.toString()));
        assertEquals(t, HDateTime.valueOf(t.getDatabaseString()));
    }

    @Test
    public void monthsCountFromZeroAndSettersReturnNewInstances()
    {
        // Month 9, counting from zero, is October: 1 October 2015, a Thursday.
        HDateTime icd10Start = new HDateTime(2015, 9, 1);
        assertEquals("10/01/2015", HDateTime.DateFormat_MDY.format(icd10Start));
        assertEquals(9, icd10Start.getMonth());
        assertEquals(2015, icd10Start.getYear());
        assertEquals(1, icd10Start.getDate());
        assertEquals(Calendar.THURSDAY, icd10Start.getDayOfWeek());

        // Month 2 is March, so this is 31 March 2016 at 9:30.
        HDateTime march31 = new HDateTime(2016, 2, 31).setTimePart(9, 30, 0, 0);
        // February 2016 has 29 days, so day 31 is clamped to 29, and march31 itself stays
        // unchanged.
        HDateTime february = march31.setMonth(1);
        assertEquals("02/29/2016 9:30 AM", HDateTime.DateFormat_MDY_HM_AMPM.format(february));
        assertEquals("03/31/2016 9:30 AM", HDateTime.DateFormat_MDY_HM_AMPM.format(march31));
        assertEquals("01/01/1900", HDateTime.DateFormat_MDY.format(
                march31.setMonth(0).setDayOfMonth(1).setYear(1900).setTimePartZero()));
        assertEquals("12/31/2015 9:30 AM", HDateTime.DateFormat_MDY_HM_AMPM.format(march31.setDatePart(2015, 11, 31)));
        // Adding a month to 31 March gives 30 April, as April has no 31st, and one more day gives
        // 1 May.
        assertEquals("05/01/2016 9:30 AM", HDateTime.DateFormat_MDY_HM_AMPM.format(march31.add(Calendar.MONTH, 1).add(Calendar.DAY_OF_MONTH, 1)));
        assertEquals(0, new HDateTime(2016, 2, 31).setTimePartZero().getHours());
    }

    @Test
    public void theApplicationTimeZoneDecidesDaysTimesAndParsing()
    {
        // 03:00 UTC on 11 December is 22:00 on 10 December in New York, five hours behind in
        // winter.
        HDateTime instant = new HDateTime(millis("UTC", 2012, 12, 11, 3, 0, 0, 0));
        assertEquals(10, instant.getDate());
        assertEquals(22, instant.getHours());
        assertEquals(Integer.valueOf(20121210), Integer.valueOf(HDate.valueOf(instant).getDateInt()));

        HDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(11, instant.getDate());
        assertEquals("3:00 AM", HDateTime.TimeFormat_HM_AMPM.format(instant));
        assertEquals(Long.valueOf(millis("UTC", 2012, 12, 11, 0, 0, 0, 0)), HDateTime.parse("12/11/2012 12:00:00 AM"));
        // The constructor builds midnight in the current zone, here UTC.
        assertEquals(millis("UTC", 2012, 12, 11, 0, 0, 0, 0), new HDateTime(2012, 11, 11).getTime());

        // Day arithmetic follows the zone's calendar, across a daylight saving change too
        HDateTime.setTimeZone(TimeZone.getTimeZone(NEW_YORK));
        // Noon on 10 March 2012; New York clocks moved forward early on 11 March.
        HDateTime beforeChange = new HDateTime(2012, 2, 10).setTimePart(12, 0, 0, 0);
        HDateTime afterChange = beforeChange.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(12, afterChange.getHours());
        // Keeping noon across the change makes the day 23 hours long, 23 × 3,600,000 ms, while
        // diffDays still counts 1.
        assertEquals(23L * 60 * 60 * 1000, afterChange.getTime() - beforeChange.getTime());
        assertEquals(1, afterChange.diffDays(beforeChange));
        assertTrue(afterChange.setTimePartZero().isSameDayAs(afterChange));
        assertFalse(beforeChange.isSameDayAs(afterChange));
        // Twenty hours after noon on the 10th falls on the morning of the 11th, the same day as
        // afterChange, so isSameDayOrAfter holds.
        assertTrue(afterChange.isSameDayOrAfter(beforeChange.add(Calendar.HOUR, 20)));
    }
}
