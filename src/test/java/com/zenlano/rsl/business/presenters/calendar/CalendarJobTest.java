/*
 * Opens the calendar and compares its title with today's date formatted by SimpleDateFormat: once
 * for the month view, and twice for the day view reached from the month and week views. It then
 * starts a new call and checks its date field.
 */
package com.zenlano.rsl.business.presenters.calendar;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The calendar opens on this month, moves a month on, comes back to today, shows the day (also from the week
 *  view) and creates a call on it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest
{
    @Test
    public void goesToTodayAndCreatesACallOnIt() throws Exception
    {
        Date today = new Date();
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Calendar");
            assertTrue(host.screen(), host.screen().contains("calendar_title [AppCompatTextView] " + new SimpleDateFormat("MMMM yyyy").format(today)));
            // Moving a month on before Today shows that Today brings the view back to the current
            // date rather than leaving it where it was.
            host.steps("press >", "menu Today", "menu Day View");
            assertTrue(host.screen(), host.screen().contains("calendar_title [AppCompatTextView] " + new SimpleDateFormat("EEEE, MMMM d, yyyy").format(today)));
            host.steps("back", "menu Week View", "press >", "menu Today", "menu Day View");
            assertTrue(host.screen(), host.screen().contains("calendar_title [AppCompatTextView] " + new SimpleDateFormat("EEEE, MMMM d, yyyy").format(today)));
            host.steps("menu Create Call", "press ce_schedule_sectionbar");
            // Create Call from the day view fills the call date with that day, which here is
            // today.
            assertTrue(host.screen(), host.screen().contains("ce_schedule_call_date [AppCompatTextView] " + new SimpleDateFormat("MM/dd/yyyy").format(today)));
        }
    }
}
