/*
 * Opens the Maintenance settings and checks that device calendar sync starts unchecked. It taps
 * the row, answers Yes to the confirmation and checks that the row reads checked.
 */
package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The user turns on the sync with the device calendar after confirming. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalendarSyncSettingJobTest
{
    @Test
    public void turnsCalendarSyncOn() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Settings");
            assertTrue(host.screen(), host.screen().contains("| Sync With Device Calendar (unchecked)"));
            // The tap alone only asks; the row shows checked once the prompt is answered Yes.
            host.steps("row Sync With Device Calendar", "answer Yes");
            assertTrue(host.screen(), host.screen().contains("| Sync With Device Calendar (checked)"));
        }
    }
}
