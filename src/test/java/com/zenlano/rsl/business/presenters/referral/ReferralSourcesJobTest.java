package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlano.interfaces.IQuery;
import com.zenlano.rsl.business.BusinessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Features, Contacts lists the referral sources in A-Z sections, a location or specialty filter narrows
 *  them, Refresh reloads them, and the contacts show when the list is switched to them. */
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
            // rs_sectionbar is pressed once to open the filter panel and again to close it after
            // the choice.
            host.steps("press rs_sectionbar", "choose rs_filter_location Lancaster City", "press rs_sectionbar");
            assertTrue(host.screen(), host.screen().contains("| Lindqvist, Victor  900 Walnut St  Lancaster, PA 17602"));
            // Bennett's office is in Camp Hill, so the Lancaster City filter must drop her.
            assertFalse(host.screen(), host.screen().contains("Bennett, Lucia"));
            host.steps("press rs_sectionbar", "choose rs_filter_source Contacts", "press rs_sectionbar");
            // With the source filter on Contacts, rows show the contact with its referral source
            // and work phone instead of an address.
            assertTrue(host.screen(), host.screen().contains("| Albright, Tom  Referral Source: Marsh, Helen  Work Phone: 717-555-0141"));
            // after a delete, the later rows still open their own contacts
            host.steps("hold Albright, Tom", "pick Delete", "answer Delete", "hold Nguyen, Carol", "pick View");
            // Viewing Nguyen after Albright was deleted must open Nguyen's own record, not the one
            // that used to sit at that position.
            assertTrue(host.screen(), host.screen().contains("Ms. Carol Nguyen Riverview Skilled Nursing"));
            host.steps("back", "press rs_sectionbar", "choose rs_filter_source Referral Sources",
                    "choose rs_filter_specialties Internal Medicine");
            assertTrue(host.screen(), host.screen().contains("| Bennett, Lucia"));
            // Susquehanna General Hospital has no Internal Medicine specialty here, so the
            // specialty filter must hide it.
            assertFalse(host.screen(), host.screen().contains("Susquehanna General Hospital"));
            // Refresh reloads the sources and applies the filters in use again
            IQuery rename = BusinessApplication.getApplication().getDatabase()
                    .createQuery("UPDATE PhysicianOffices SET lastname = @lastname WHERE poid = @poid");
            rename.addParameter("@lastname", "Bennett-Cole");
            // 2003 is Bennett's poid in the starting data, which the Bennett-Cole check below
            // relies on.
            rename.addParameter("@poid", 2003);
            BusinessApplication.getApplication().getDatabase().execNonQuery(rename);
            host.step("press rs_filter_refresh");
            // Patel, Raj staying hidden shows the specialty filter was applied again after the
            // reload.
            assertTrue(host.screen(), host.screen().contains("| Bennett-Cole, Lucia") && !host.screen().contains("Patel, Raj"));
        }
    }
}
