package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** R1: Features, Contacts lists the referral sources in A-Z sections, a location filter narrows them, and the
 *  contacts show when the list is switched to them. */
@RunWith(RobolectricTestRunner.class)
public class ReferralSourcesJobTest
{
    @Test
    public void filtersTheSourcesByLocationAndShowsTheContacts() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts");
            assertTrue(host.screen(), host.screen().contains("| Bennett, Lucia  77 Market St  Camp Hill, PA 17011"));
            host.steps("press rs_sectionbar", "choose rs_filter_location Lancaster City", "press rs_sectionbar");
            assertTrue(host.screen(), host.screen().contains("| Lindqvist, Victor  900 Walnut St  Lancaster, PA 17602"));
            assertFalse(host.screen(), host.screen().contains("Bennett, Lucia"));
            host.steps("press rs_sectionbar", "choose rs_filter_source Contacts", "press rs_sectionbar");
            assertTrue(host.screen(), host.screen().contains("| Albright, Tom  Referral Source: Marsh, Helen  Work Phone: 717-555-0141"));
        }
    }
}
