/*
 * Starts a new Marketing Event non-call activity and opens its travel info. It sets the
 * destination type to OTHER and fills in the custom facility form. It then checks the destination
 * on the travel screen and again on the activity screen.
 */
package com.zenlano.rsl.business.presenters.noncall;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A destination of type Other is entered on the custom facility screen (name, address, state) and
 *  becomes the non-call activity's travel destination. */
@RunWith(RobolectricTestRunner.class)
public class NonCallMileageFacilityJobTest
{
    @Test
    public void setsACustomDestination() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Non-Call Activity", "press add", "choose type_spinner Marketing Event",
                    "press nvt_travel_info_button",
                    "choose mileage_tracker_desination_type OTHER", "press mileage_tracker_destination_set",
                    "type other_name Cumberland Valley Health Fair", "type street 100 Fairground Rd",
                    "type city Carlisle", "choose state PA", "type zip 17013", "press ok");
            // The form's name, street, city, state and zip come back upper-cased and joined in one
            // line.
            assertTrue(host.screen(), host.screen().contains(
                    "mileage_tracker_destination_description [AppCompatTextView] CUMBERLAND VALLEY HEALTH FAIR 100 FAIRGROUND RD CARLISLE PA 17013"));
            // The second ok closes the travel info. The activity then shows the destination with
            // OTHER before it and wider gaps around state and zip.
            host.step("press ok");
            assertTrue(host.screen(), host.screen().contains("Dest: OTHER  CUMBERLAND VALLEY HEALTH FAIR 100 FAIRGROUND RD CARLISLE   PA  17013"));
        }
    }
}
