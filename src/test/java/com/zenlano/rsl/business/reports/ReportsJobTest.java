/*
 * Opens Features, Reports and checks that the picker lists the fixed reports, the guidance report
 * and a row for each active sales program.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Features, Reports lists the reports, with guidance (the agency has it on) and one row per active sales program. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest
{
    /**
     * Each expected row is checked on its own, so the order of the rows is not tested.
     */
    @Test
    public void listsTheReports() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports");
            assertTrue(host.screen(), host.screen().contains("Activity Summary"));
            // The guidance row is expected because guidance is on for the agency in the data.
            assertTrue(host.screen(), host.screen().contains("Call Activity Guidance"));
            assertTrue(host.screen(), host.screen().contains("Provider Link Users"));
            assertTrue(host.screen(), host.screen().contains("Cleared Alerts Report"));
            // Sales program rows are labelled "Sales Program: " followed by the program name.
            assertTrue(host.screen(), host.screen().contains("Sales Program: Heart Failure Program"));
            assertTrue(host.screen(), host.screen().contains("Sales Program: COPD at Home"));
            assertTrue(host.screen(), host.screen().contains("Unsigned Items"));
        }
    }
}
