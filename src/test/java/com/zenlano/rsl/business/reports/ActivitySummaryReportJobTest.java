package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Results tab's Activity Summary shows the budget and, through its link, the referrals still pending. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySummaryReportJobTest
{
    @Test
    public void showsResultsAndPendingReferrals() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Results", "press Activity Summary");
            // The screen is read as flat text, so each label and its value are matched with a
            // single space between them.
            assertTrue(host.screen(), host.screen().contains("Budget/Quota 30"));
            // Follows the link inside the report to the list of pending referrals.
            host.step("link View All Pending Referrals");
            assertTrue(host.screen(), host.screen().contains("Yoder, Ruth"));
            assertTrue(host.screen(), host.screen().contains("Lancaster Regional Medical Center"));
            // A pending referral has no admit date: the label shows with an empty date.
            assertTrue(host.screen(), host.screen().contains("Non-Admitted N/A"));
        }
    }
}
