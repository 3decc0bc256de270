package com.zenlano.rsl.business.presenters.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A long press on today's noon call in the day view offers the call's actions; Delete takes the call away,
 *  and Copy Call starts a new call with the original's details and deliverables. */
@RunWith(RobolectricTestRunner.class)
public class CellMenuJobTest
{
    /**
     * Deleting the call under the noon cell leaves that cell empty, so the cell menu changes from
     * the call's actions to Create Call.
     */
    @Test
    public void deletesTheCallUnderTheCell() throws Exception
    {
        // try-with-resources closes the host when the test ends, even if an assertion fails.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // the day view from 8 am, an hour 50 points high: the noon call (an hour long) lies under 390
            host.steps("press Features", "row Calendar", "menu Day View", "touch 240 390 long");
            // Copy Call is offered only when a call lies under the touched point.
            assertTrue(host.screen(), host.screen().contains("| Copy Call"));
            // The same long press at 390 after the delete checks the cell and not just the list.
            host.steps("pick Delete", "answer Delete", "touch 240 390 long");
            assertTrue(host.screen(), host.screen().contains("| Create Call"));
            assertFalse(host.screen(), host.screen().contains("| Copy Call"));
            // a copy of yesterday's 11 am call (under 335) starts with its details and deliverables
            host.steps("back", "press calendar_prev", "touch 240 335 long", "pick Copy Call", "press ce_details_sectionbar",
                    "press ce_deliverables_sectionbar");
            // The copied call brings the original's note and its deliverable quantity of 10.
            assertTrue(host.screen(), host.screen().contains("Dr. Patel's office wants COPD program material."));
            assertTrue(host.screen(), host.screen().contains("| Service Brochure  Qty: 10"));
        }
    }
}
