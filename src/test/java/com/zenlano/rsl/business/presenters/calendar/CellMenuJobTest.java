package com.zenlano.rsl.business.presenters.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** C2: a long press on today's noon call in the day view offers the call's actions; Delete takes the call away. */
@RunWith(RobolectricTestRunner.class)
public class CellMenuJobTest
{
    @Test
    public void deletesTheCallUnderTheCell() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // the day view from 8 am, an hour 50 points high: the noon call (an hour long) lies under 390
            host.steps("press Features", "row Calendar", "menu Day View", "touch 240 390 long");
            assertTrue(host.screen(), host.screen().contains("| Copy Call"));
            host.steps("pick Delete", "answer Delete", "touch 240 390 long");
            assertTrue(host.screen(), host.screen().contains("| Create Call"));
            assertFalse(host.screen(), host.screen().contains("| Copy Call"));
        }
    }
}
