package com.zenlano.rsl.business.presenters.noncall;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The travel information of a non-call activity that collects travel: odometer readings give the
 *  miles driven, and the branch office as destination brings the branch's address; both stay with the entry. */
@RunWith(RobolectricTestRunner.class)
public class NonCallMileageInfoJobTest
{
    @Test
    public void keepsOdometerMilesAndTheBranchOfficeDestination() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Both dates are set to the picker's preset values.
            host.steps("press Features", "row Non-Call Activity", "press add", "choose type_spinner Marketing Event",
                    "press nvt_edit_start_date", "answer Set",
                    "press nvt_edit_end_date", "answer Set", "press nvt_travel_info_button",
                    "choose mileage_tracker_method_spinner ACTUAL MILEAGE",
                    "type mileage_tracker_odo_starting_edit 12000", "type mileage_tracker_odo_ending_edit 12042");
            // The total is the ending reading minus the starting one: 12042 - 12000 = 42.
            assertTrue(host.screen(), host.screen().contains("mileage_tracker_odo_total_text [AppCompatTextView] 42"));
            // The first ok closes the travel screen and the second saves the activity; the entry
            // then opens again from the list.
            host.steps("choose mileage_tracker_desination_type BRANCH OFFICE", "press ok", "press ok",
                    "row Marketing Event");
            // \s+ allows any padding between fields; the branch office address comes from the
            // branch and is not typed.
            assertTrue(host.screen(), host.screen().matches("(?s).*Method: Actual Mileage Start:\\s+12000 End:\\s+12042 Total:\\s+42"
                    + " Dest: BRANCH OFFICE  Harrisburg Home Health 410 Market St Harrisburg .*"));
        }
    }
}
