/*
 * Drives the app from the dashboard to a referral source found by search and asks for a GPS
 * reading from its long-press menu. The host then feeds a position, and the test checks that the
 * menu no longer offers a reading.
 */
package com.zenlano.rsl.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A referral source without a position gets a GPS reading from its menu; it then needs none. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeCaptureJobTest
{
    @Test
    public void takesTheReadingOfASource() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "press rs_sectionbar", "type rs_filter_search_text Okafor",
                    "press Search", "press rs_sectionbar", "hold Okafor, Samuel", "pick Get GPS Reading", "press Start",
                    "location 40.299 -76.87");
            assertTrue(host.screen(), host.screen().contains("GPS Reading Successful."));
            host.steps("answer Dismiss", "hold Okafor, Samuel");
            // After the success dialog is dismissed, the same menu opens again with its other
            // entries but without Get GPS Reading.
            assertTrue(host.screen(), host.screen().contains("| View Competitive Info"));
            assertFalse(host.screen(), host.screen().contains("Get GPS Reading"));
        }
    }
}
