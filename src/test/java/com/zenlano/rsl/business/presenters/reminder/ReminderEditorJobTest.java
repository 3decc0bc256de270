/*
 * Turns on device calendar sync in Settings and creates a reminder through the date picker. After
 * the save, it queries Robolectric's calendar content provider for an event carrying the
 * reminder's text. pickDate moves the picker from the date it shows to a target date, changing
 * year and month only when they differ. The test calls it twice, and the second call starts from
 * the date the first one set.
 */
package com.zenlano.rsl.business.presenters.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rslstart.AppHost;

/** A new reminder is saved for today and, with device calendar sync on, put on the device's calendar. */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditorJobTest
{
    /**
     * Passes only if the reminder shows in the list and exactly one calendar event matches its
     * text.
     */
    @Test
    public void savesANewReminderAndPutsItOnTheDeviceCalendar() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Sync With Device Calendar is switched on first, because the calendar event is
            // checked only under that setting. Reminders (1) becomes Reminders (2) after the save.
            host.steps("menu Maintenance", "row Settings", "row Sync With Device Calendar", "answer Yes", "back",
                    "hold Reminders (1)", "pick New Reminder");
            // the picker's earliest day is yesterday, which Set takes; today is then picked again
            LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
            pickDate(host, today, yesterday);
            // The date field shows yesterday after the first pick.
            assertTrue(host.screen(), host.screen().contains("reminder_date [AppCompatTextView] " + yesterday.format(MDY)));
            // Starts from yesterday, the picker's state after the first call, and returns to
            // today.
            pickDate(host, yesterday, today);
            host.steps("type reminder_text Call the hospice team about Mrs. Ames", "back", "answer Save", "row Reminders (2)");
            assertTrue(host.screen(), host.screen().contains("| Call the hospice team about Mrs. Ames"));
            // Gives the calendar write time to finish before the provider is queried.
            host.step("wait 2");
            // Searches event descriptions with a LIKE pattern, so the query finds the event by
            // part of the typed text.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    android.net.Uri.parse("content://com.android.calendar/events"), null,
                    "description LIKE ?", new String[] { "%hospice team%" }, null))
            {
                // A count of exactly 1 also rules out a second event being written for the same
                // reminder.
                assertEquals(1, c.getCount());
            }
        }
    }

    /**
     * Matches both the text of the reminder date field and the label that the Set step carries.
     */
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    /**
     * Steps through the picker from the date shown to the target date; shown must be what the
     * picker displays when it opens.
     */
    private static void pickDate(AppHost host, LocalDate shown, LocalDate date) throws Exception
    {
        host.step("press reminder_select_date");
        // The year changes only across a year boundary. For example, on January 1 yesterday is
        // December 31, so the year header is pressed and the previous year's row is chosen.
        if (date.getYear() != shown.getYear())
            host.steps("press " + shown.getYear(), "row " + date.getYear());
        // The month header is pressed by its short upper-case name, such as JAN, and the month is
        // chosen by its full name, such as December. Locale.US keeps both names in English
        // whatever the default locale.
        if (date.getMonth() != shown.getMonth())
            host.steps("press " + shown.getMonth().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase(),
                    "row " + date.getMonth().getDisplayName(TextStyle.FULL, Locale.US));
        // The day is pressed without padding, for example 5, while the Set step carries the full
        // MM/dd/yyyy date, where the same day reads 05.
        host.steps("press " + date.getDayOfMonth(), "press Set " + date.format(MDY));
    }
}
