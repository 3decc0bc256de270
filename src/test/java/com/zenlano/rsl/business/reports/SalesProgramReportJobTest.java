/*
 * Opens a sales program's row from the report picker, and checks that the overview shows its
 * heading, a selling message, a material and a comment.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A sales program's row in the report picker opens its overview: run dates, selling messages, materials, comments. */
@RunWith(RobolectricTestRunner.class)
public class SalesProgramReportJobTest
{
    /**
     * One text from each part of the overview is checked.
     */
    @Test
    public void showsTheProgramOverview() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports", "row Sales Program: Heart Failure Program");
            assertTrue(host.screen(), host.screen().contains("Sales Program Overview"));
            assertTrue(host.screen(), host.screen().contains("Nurse visit within 24 hours of discharge."));
            assertTrue(host.screen(), host.screen().contains("Heart failure program flyer"));
            // The comment text must appear on the same overview screen, with no further
            // navigation.
            assertTrue(host.screen(), host.screen().contains("Lead with 30-day readmission numbers."));
        }
    }
}
