package com.zenlano.rsl.business.presenters.location;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** C6: after a new call is saved, the other referral sources at its location are offered, and a call is
 *  added for the one picked. */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckJobTest
{
    @Test
    public void addsACallForAnotherSourceAtTheLocation() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Calls Scheduled (3)", "row Helen Marsh", "pick Document Call", "press Schedule Next", "press ce_schedule_calltype_sectionbar",
                    "choose ce_schedule_calltype Phone Call", "press ce_purpose_sectionbar", "press Referral Follow-up",
                    "press Save Open Call", "answer Yes");
            assertTrue(host.screen(), host.screen().contains("(layout locations_check)"));
            assertTrue(host.screen(), host.screen().contains("| Patel, Raj  Harrisburg / 450 Linglestown Rd"));
            host.steps("row Patel, Raj", "press ce_schedule_calltype_sectionbar", "choose ce_schedule_calltype Office Visit", "press ce_purpose_sectionbar",
                    "press Introduce Services", "press Save Open Call", "answer No", "menu Sync", "answer Yes");
            host.awaitSync();
            host.steps("press Close", "row Calls Scheduled (5)");
            assertTrue(host.screen(), host.screen().contains("Raj Patel  Office Visit"));
        }
    }
}
