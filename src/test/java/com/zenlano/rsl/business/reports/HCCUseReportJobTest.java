/*
 * Opens the Provider Link Users report from Features, Reports, and checks for an office name and
 * two portal users.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Provider Link Users report lists each office's portal users with their last sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HCCUseReportJobTest
{
    /**
     * The report's row label in the picker is Provider Link Users.
     */
    @Test
    public void listsPortalUsers() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports", "row Provider Link Users");
            assertTrue(host.screen(), host.screen().contains("Okafor Samuel"));
            // Each user shows as a title or role, a colon, then the name; Nurse and Mr. both come
            // from the data.
            assertTrue(host.screen(), host.screen().contains("Nurse: Ana Ruiz"));
            assertTrue(host.screen(), host.screen().contains("Mr.: Tom Albright"));
        }
    }
}
