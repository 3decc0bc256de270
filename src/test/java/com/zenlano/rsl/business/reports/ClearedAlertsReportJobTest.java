/*
 * Opens the Cleared Alerts report from Features, Reports, and checks that a cleared alert shows
 * its facility and its detail text.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Cleared Alerts report shows a cleared alert with the details its description carries. */
@RunWith(RobolectricTestRunner.class)
public class ClearedAlertsReportJobTest
{
    /**
     * Both checks look for plain text anywhere on the screen, not in a particular field.
     */
    @Test
    public void showsClearedAlertDetails() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports", "row Cleared Alerts Report");
            assertTrue(host.screen(), host.screen().contains("Cumberland Valley Rehab Center"));
            // This text is the detail that the alert's description carries.
            assertTrue(host.screen(), host.screen().contains("Hip replacement"));
        }
    }
}
