/*
 * Drives the non-call time editor through scripted screen steps on a host started at the
 * dashboard, and checks the screen's text dump at each stage. The entry gets branch LAN, typed
 * details, and a GPS check-in and check-out at the same position. It is then saved and reopened
 * from its list row. The later assertions therefore read what was stored, not the form that was
 * still open.
 */
package com.zenlano.rsl.business.presenters.noncall;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The non-call time editor keeps the branch, the details typed on the text entry screen and the
 *  GPS check-in and check-out taken for the entry. */
@RunWith(RobolectricTestRunner.class)
public class NonCallTimeEditJobTest
{
    /**
     * One pass covers the branch, the details and both GPS actions, so a failure message shows the
     * screen at the assertion that broke.
     */
    @Test
    public void keepsBranchDetailsAndGpsCheckInOut() throws Exception
    {
        // AppHost is AutoCloseable, so try-with-resources closes the host even when an assertion
        // fails.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Non-Call Activity", "press add", "choose branch_spinner LAN",
                    "choose type_spinner Marketing Event");
            // Checks that the type spinner accepts a choice before it is switched to Staff
            // Meeting; the later list row is found by that second type.
            assertTrue(host.screen(), host.screen().contains("type_spinner (HSpinner, 2 rows)\n    | Marketing Event"));
            // The details dialog is confirmed with PositiveButton, and each GPS pick is followed
            // by a location step at the same coordinates.
            host.steps("choose type_spinner Staff Meeting", "press nvt_edit_start_date", "answer Set",
                    "press nvt_edit_end_date", "answer Set", "press nvt_details_button",
                    "type textentry_edit Quarterly planning with the Lancaster team", "press PositiveButton",
                    "press db_gps_imagebutton", "pick Check-In", "location 40.04 -76.31",
                    "press db_gps_imagebutton", "pick Check-Out", "location 40.04 -76.31", "press ok",
                    "row Staff Meeting");
            // Read after reopening the entry, so LAN must come from the saved entry.
            assertTrue(host.screen(), host.screen().contains("branch_spinner (HSpinner, 2 rows)\n    | LAN"));
            assertTrue(host.screen(), host.screen().contains("nvt_details [AppCompatTextView] Quarterly planning with the Lancaster team"));
            // Pressing the GPS button on the reopened entry offers Undo Check-Out only if the
            // check-out was kept.
            host.step("press db_gps_imagebutton");
            assertTrue(host.screen(), host.screen().contains("| Undo Check-Out"));
        }
    }
}
