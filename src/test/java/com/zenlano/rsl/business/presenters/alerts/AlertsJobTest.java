package com.zenlano.rsl.business.presenters.alerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Dashboard's alert row opens the alerts by category and type; a type's report shows each alert's
 *  details, and clearing an alert takes it off the report, the alert list and the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest
{
    @Test
    public void showsAnAlertsDetailsAndClearsIt() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Category first, then type, then that type's report.
            host.steps("row Alerts", "row Non-Admits", "row Non-Admit");
            assertTrue(host.screen(), host.screen().contains("Patient T. Hughes Reason Patient declined services"));
            host.step("link Clear");
            // Clearing the only Non-Admit alert empties its report.
            assertTrue(host.screen(), host.screen().contains("No Non-Admit Alerts found."));
            host.step("back");
            // It was the only alert, so the whole list is empty too.
            assertTrue(host.screen(), host.screen().contains("There are no alerts."));
            host.step("back");
            // With no alerts left, the Dashboard drops its Alerts row.
            assertFalse(host.screen(), host.screen().contains("| Alerts"));
        }
    }
}
