package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Send Log File encrypts the log and asks the device's mail app to send it to support. */
@RunWith(RobolectricTestRunner.class)
public class SendLogFileJobTest
{
    @Test
    public void mailsTheEncryptedLog() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Diagnostics", "row Send Log File");
            assertTrue(host.screen(), host.screen().contains("act=android.intent.action.SEND typ=vnd.android.cursor.dir/email"));
            assertTrue(host.screen(), host.screen().contains("SUBJECT=Log File From DEMO, ACID 1001"));
            // attached as a content URI that the mail app is allowed to read, not as a file URI
            assertTrue(host.screen(), host.screen().contains("STREAM=content://com.zenlano.android.rsl.provider/external/log.txt"));
        }
    }
}
