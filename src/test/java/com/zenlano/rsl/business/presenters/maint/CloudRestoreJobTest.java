package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rslstart.AppHost;

/** Restore Database brings back the last cloud backup after the local database was deleted; it writes
 *  the calls into the device calendar only while Sync With Device Calendar is on. */
@RunWith(RobolectricTestRunner.class)
public class CloudRestoreJobTest
{
    @Test
    public void restoresTheDeletedDatabaseFromTheBackup() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // A backup is taken before the delete, so the restore has data to bring back.
            host.steps("menu Maintenance", "row Database", "row Backup Database", "answer Backup", "wait 10", "row Delete Database", "answer Delete", "answer Dismiss", "row Restore Database", "answer Restore");
            assertTrue(host.screen(), host.screen().contains("toast: Database restored successfully."));
            // Sync With Device Calendar starts off, so the restore writes no calls into the device
            // calendar.
            assertFalse(inDeviceCalendar("Marsh, Helen"));
            host.steps("back");
            assertTrue(host.screen(), host.screen().contains("Calls Scheduled (3)"));
            // with the sync on, a call deleted after the backup comes back into the device calendar
            host.steps("menu Maintenance", "row Settings", "row Sync With Device Calendar", "answer Yes", "back",
                    "press Features", "row Calendar", "menu Day View", "touch 240 390 long", "pick Delete", "answer Delete");
            assertFalse(inDeviceCalendar("Okafor, Samuel"));
            host.steps("back", "back", "menu Maintenance", "row Database", "row Restore Database", "answer Restore");
            assertTrue(host.screen(), host.screen().contains("toast: Database restored successfully."));
            // The backup was taken before the delete, so the call comes back and, with the sync
            // on, returns to the device calendar.
            assertTrue(inDeviceCalendar("Okafor, Samuel"));
        }
    }

    /**
     * True if any device calendar event has exactly this title; an empty result makes moveToFirst
     * return false.
     */
    private static boolean inDeviceCalendar(String title)
    {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] { "_id" }, "title=?", new String[] { title }, null))
        {
            return c.moveToFirst();
        }
    }
}
