/*
 * Drives the Dashboard's reminder list through a discarded edit, a saved edit and a delete,
 * checking the screen text after each phase.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A reminder row of the Dashboard offers add, edit and delete; an edit left without saving changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest
{
    @Test
    public void editsAndDeletesAReminder() throws Exception
    {
        // Try-with-resources closes the host even when an assertion fails.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Reminders (1)", "row Send Dr. Okafor the heart failure program flyer", "pick Edit",
                    "type reminder_text Send Dr. Okafor a note", "back", "answer Discard",
                    "row Send Dr. Okafor the heart failure program flyer", "pick Edit");
            // The field still holds the original text after reopening, so Discard dropped the
            // typed change.
            assertTrue(host.screen(), host.screen().contains("reminder_text [HEditText] Send Dr. Okafor the heart failure program flyer"));
            // Reopening the Reminders row refreshes the list so the saved text can be checked.
            host.steps("type reminder_text Send Dr. Okafor the updated flyer", "back", "answer Save", "row Reminders (1)");
            assertTrue(host.screen(), host.screen().contains("| Send Dr. Okafor the updated flyer"));
            host.steps("row Send Dr. Okafor the updated flyer", "pick Delete", "answer Delete");
            assertTrue(host.screen(), host.screen().contains("| Reminders (0)"));
            // The count alone could hide a leftover row; no "flyer" text anywhere confirms it is
            // gone.
            assertTrue(host.screen(), !host.screen().contains("flyer"));
        }
    }
}
