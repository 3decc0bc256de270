/*
 * Opens Unsigned Items and checks the rows for two offices. It then follows one office's link and
 * checks an order number, the order content and a face-to-face status.
 */
package com.zenlano.rsl.business.reports.unsigneditems;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Unsigned Items lists the offices with unsigned orders or face-to-face forms; an office's link opens its items. */
@RunWith(RobolectricTestRunner.class)
public class UnsignedItemsReportJobTest
{
    /**
     * The office name serves as the link to that office's items.
     */
    @Test
    public void listsOfficesAndTheirItems() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Reports", "row Unsigned Items");
            // After the name and address come the office's figures, in the report's column order.
            assertTrue(host.screen(), host.screen().contains("Okafor, Samuel 3 Capital Blvd 1 1 2"));
            assertTrue(host.screen(), host.screen().contains("Patel, Raj"));
            host.step("link Okafor, Samuel");
            assertTrue(host.screen(), host.screen().contains("Order Number 880101"));
            assertTrue(host.screen(), host.screen().contains("Order Content Reason Medications, Calendar"));
            // The face-to-face status is shown in upper case.
            assertTrue(host.screen(), host.screen().contains("F2F Status INCOMPLETE F2F - VALID DATE"));
        }
    }
}
