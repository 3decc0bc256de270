package com.zenlano.android.rsl.calendar.sync;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Once the sync is on, the calls are in the device calendar, and a call moved there moves in the app. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncJobTest
{
    @Test
    public void takesACallMovedInTheDeviceCalendar() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The sync is switched on in Settings before the call is moved in the device calendar,
            // so the move has a synced event to act on.
            host.steps("menu Maintenance", "row Settings", "row Sync With Device Calendar", "answer Yes", "back",
                    "calendar Okafor, Samuel 300", "press Features", "row Calendar", "menu Day View",
                    // the day view from 8 am, an hour 50 points high: the call now at 5 pm lies under 640
                    "touch 240 640 long", "pick View");
            // Both checks read the app's own view of the call, so they pass only if the move made
            // in the device calendar came back into the app.
            assertTrue(host.screen(), host.screen().contains("Okafor, Samuel"));
            assertTrue(host.screen(), host.screen().contains("5:00 PM Duration 1 hr 0 min"));
        }
    }
}
