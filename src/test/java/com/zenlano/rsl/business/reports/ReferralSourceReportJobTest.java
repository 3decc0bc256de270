/*
 * Taps a referral source in Contacts to open its report. It checks the specialty, the targets line
 * and an unsigned order number, then follows the Last Month link to the activity summary.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Tapping a referral source in Contacts opens its report, with its targets, unsigned orders and referrals. */
@RunWith(RobolectricTestRunner.class)
public class ReferralSourceReportJobTest
{
    /**
     * A plain tap opens the report, whereas a long-press opens the action menu.
     */
    @Test
    public void showsTheSource() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "row Donnelly, Grace");
            assertTrue(host.screen(), host.screen().contains("Specialty Orthopedics"));
            // Column headings and values run together in the dump, so the whole targets line is
            // matched as one string.
            assertTrue(host.screen(), host.screen().contains("Priority Decile Rank Current Market Share B 6 8%"));
            assertTrue(host.screen(), host.screen().contains("Order Number 880102"));
            host.step("link Last Month");
            // Same destination as the Last Month link on the call view.
            assertTrue(host.screen(), host.screen().contains("Activity Summary TOP Last Month Month to Date"));
        }
    }
}
