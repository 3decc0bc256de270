package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** M6, B6: Restore Database brings back the last cloud backup after the local database was deleted. */
@RunWith(RobolectricTestRunner.class)
public class CloudRestoreJobTest
{
    @Test
    public void restoresTheDeletedDatabaseFromTheBackup() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Database", "row Backup Database", "answer Backup", "wait 10", "row Delete Database", "answer Delete", "answer Dismiss", "row Restore Database", "answer Restore");
            assertTrue(host.screen(), host.screen().contains("toast: Database restored successfully."));
            host.steps("back");
            assertTrue(host.screen(), host.screen().contains("Calls Scheduled (3)"));
        }
    }
}
