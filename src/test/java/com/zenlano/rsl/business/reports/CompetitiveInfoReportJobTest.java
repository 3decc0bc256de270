/*
 * Opens View Competitive Info on a scheduled physician call, and checks the agency's share against
 * competitors, a hospice referral count and the related facilities.
 */
package com.zenlano.rsl.business.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** View Competitive Info on a physician's call shows the agency's share, its competitors and related facilities. */
@RunWith(RobolectricTestRunner.class)
public class CompetitiveInfoReportJobTest
{
    /**
     * Each assertion pins one section of the report as a single run of screen text.
     */
    @Test
    public void showsMarketShares() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Calls Scheduled (3)", "row Samuel Okafor", "pick View Competitive Info");
            // The agency and the ALL column come first, then each competitor with its figure, in
            // the order the report lists them.
            assertTrue(host.screen(), host.screen().contains("Harrisburg Home Health ALL 28 Keystone Home Care 36 Valley Visiting Nurses 22"));
            assertTrue(host.screen(), host.screen().contains("Hospice referrals 12 mo 12"));
            // The related facilities are listed one after another under their heading.
            assertTrue(host.screen(), host.screen().contains("Related Facilities Riverview Skilled Nursing Susquehanna General Hospital"));
        }
    }
}
