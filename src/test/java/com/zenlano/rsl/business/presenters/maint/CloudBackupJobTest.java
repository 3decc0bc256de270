package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Backup Database runs the backup workers: a sign-in token, a backup session, the zipped and
 *  split database stored and the session committed. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupJobTest
{
    @Test
    public void backsUpTheDatabase() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // "wait 10" lets the backup workers finish before the result toast is read.
            host.steps("menu Maintenance", "row Database", "row Backup Database", "answer Backup", "wait 10");
            assertTrue(host.screen(), host.screen().contains("toast: Database backed up successfully."));
        }
    }
}
