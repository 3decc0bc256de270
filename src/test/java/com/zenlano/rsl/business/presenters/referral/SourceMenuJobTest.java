/*
 * Long-presses a referral source and checks its action menu. It then starts a new referral request
 * from that menu and checks that the request form names the source.
 */
package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Long-pressing a referral source offers its actions; a new referral request starts for that source. */
@RunWith(RobolectricTestRunner.class)
public class SourceMenuJobTest
{
    @Test
    public void startsAReferralRequestForTheSource() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "hold Bennett, Lucia");
            // The four items are matched as one block with their line breaks, which checks their
            // order and that they are adjacent, not just that they are present.
            assertTrue(host.screen(), host.screen().contains("| Sales Programs\n    | Add Contact\n    | New Referral Request\n"
                    + "    | Map This Referral Source\n"));
            host.step("pick New Referral Request");
            assertTrue(host.screen(), host.screen().contains("(layout referral_requests)"));
            // The request form opens with the long-pressed source already filled in.
            assertTrue(host.screen(), host.screen().contains("rr_refsrc [AppCompatTextView] Bennett, Lucia"));
        }
    }
}
