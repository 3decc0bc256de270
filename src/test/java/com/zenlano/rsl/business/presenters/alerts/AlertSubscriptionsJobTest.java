package com.zenlano.rsl.business.presenters.alerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Subscribing to an alert type in the Maintenance menu's Alert Subscriptions brings that type's
 *  alerts to the Dashboard's alert list. */
@RunWith(RobolectricTestRunner.class)
public class AlertSubscriptionsJobTest
{
    @Test
    public void subscribingToNewReferralsShowsTheirAlerts() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Alerts");
            // Before subscribing, no Referrals category appears.
            assertFalse(host.screen(), host.screen().contains("Referrals"));
            // Tapping New Referral subscribes to it, and two backs return to the Dashboard.
            host.steps("back", "menu Maintenance", "row Alert Subscriptions", "row Referrals", "row New Referral",
                    "back", "back", "row Alerts", "row Referrals");
            // The number after the type is its alert count, here the one new referral.
            assertTrue(host.screen(), host.screen().contains("| New Referral  1"));
        }
    }
}
