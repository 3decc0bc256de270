/*
 * Drives the app's screens from the dashboard to the memory test, sets a size of 16 MB, starts it
 * and checks the result text on the screen.
 */
package com.zenlano.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The memory test writes and checks patterns in the memory size the user gives. */
@RunWith(RobolectricTestRunner.class)
public class MemTestJobTest
{
    @Test
    public void testsSixteenMegabytes() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Diagnostics", "row Memory Test", "press memtest_memsize_max", "type memtest_memsize_edit 16", "press Begin");
            // The screen text is the failure message, so a failing run shows what was displayed.
            assertTrue(host.screen(), host.screen().contains("All tests OK (16 MB, 1 pass"));
        }
    }
}
