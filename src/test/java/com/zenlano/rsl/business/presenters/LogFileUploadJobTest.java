package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Upload Log File sends the app's log, with the user's comment, to the sync server. */
@RunWith(RobolectricTestRunner.class)
public class LogFileUploadJobTest
{
    @Test
    public void uploadsTheLog() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The comment is typed before Upload is pressed, since it is sent with the log.
            host.steps("menu Maintenance", "row Diagnostics", "row Upload Log File", "type textentry_edit Sync failed this morning", "press Upload");
            // Success shows as a toast, which the screen dump lists with a "toast:" prefix.
            assertTrue(host.screen(), host.screen().contains("toast: Log file upload successful"));
        }
    }
}
