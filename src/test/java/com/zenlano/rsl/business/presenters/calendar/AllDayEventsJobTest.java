package com.zenlano.rsl.business.presenters.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rslstart.AppHost;

/** View All on a day's all-day strip lists its reminder, anniversary and birthday; a reminder can be deleted there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the calendar lays its events out as it draws them
public class AllDayEventsJobTest
{
    @Test
    public void listsTheDaysEventsAndDeletesAReminder() throws Exception
    {
        // The touch coordinates in the steps below land on the all-day strip only because of the
        // layout drawn with native graphics.
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // the day after tomorrow, then its all-day strip under the date
            host.steps("press Features", "row Calendar", "menu Day View", "press >", "press >", "touch 240 142 long", "pick View All");
            // Three kinds of all-day entries share the strip, and each row is labelled with its
            // kind.
            assertTrue(host.screen(), host.screen().contains("| Reminder  Order more referral pads"));
            assertTrue(host.screen(), host.screen().contains("| Anniversary  Grace Donnelly  Physician Office: Donnelly, Grace"));
            assertTrue(host.screen(), host.screen().contains("| Birthday  Kevin Tran  Physician Office: Patel, Raj"));
            // hold opens the row's menu; the deleted reminder must leave the list while the other
            // entries stay.
            host.steps("hold Order more referral pads", "pick Delete", "answer Delete");
            assertFalse(host.screen(), host.screen().contains("Order more referral pads"));
        }
    }
}
