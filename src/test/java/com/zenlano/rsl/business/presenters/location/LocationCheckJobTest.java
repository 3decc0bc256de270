package com.zenlano.rsl.business.presenters.location;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** After a new call is saved, the other referral sources at its location are offered, and a call is
 *  added for the one picked, on the first call's day. */
@RunWith(RobolectricTestRunner.class)
public class LocationCheckJobTest
{
    @Test
    public void addsACallForAnotherSourceAtTheLocation() throws Exception
    {
        // The new call is scheduled from tomorrow's call, so "the first call's day" is tomorrow.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // the next call after tomorrow's call, at Camp Hill
            host.steps("row Next Day's Calls (2)", "row Lucia Bennett", "pick Document Call", "press Schedule Next",
                    "press ce_schedule_calltype_sectionbar", "choose ce_schedule_calltype Phone Call", "press ce_purpose_sectionbar",
                    "press Referral Follow-up", "press Save Open Call", "answer Yes");
            // Saving a new call opens the locations check before returning.
            assertTrue(host.screen(), host.screen().contains("(layout locations_check)"));
            assertTrue(host.screen(), host.screen().contains("| Cumberland Valley Rehab Center  Camp Hill / 2100 Carlisle Pike"));
            // The second call is for the source picked from the check list, saved with its own
            // call type and purpose.
            host.steps("row Cumberland Valley Rehab Center", "press ce_schedule_calltype_sectionbar",
                    "choose ce_schedule_calltype Office Visit", "press ce_purpose_sectionbar", "press Introduce Services",
                    "press Save Open Call", "answer No", "menu Sync", "answer Yes");
            host.awaitSync();
            // the added call is on the first call's day
            host.steps("press Close", "row Next Day's Calls (4)");
            // Tomorrow's count goes from 2 to 4: the scheduled next call and the one added for the
            // other source.
            assertTrue(host.screen(), host.screen().contains("Cumberland Valley Rehab Center  Office Visit"));
            // Today's count stays at 3, so the added call did not land on today.
            assertTrue(host.screen(), host.screen().contains("| Calls Scheduled (3)"));
        }
    }
}
