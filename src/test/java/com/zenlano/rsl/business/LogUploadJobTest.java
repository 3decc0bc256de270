package com.zenlano.rsl.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlano.core.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** After the app has logged a WTF (as its crash handlers do), the next sync uploads the app's log to
 *  the server, which keeps it, and the WTF is then cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest
{
    @Test
    public void theSyncAfterAWtfUploadsTheLog() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            // A new account and a login are needed before a sync can run.
            host.steps(AppHost.NEW_ACCOUNT);
            host.steps("type login_Password Passw0rd!", "press Login", "answer Dismiss");
            File logs = new File(System.getProperty("stubserver.dir", "target/stubserver"), "state/device-logs");
            // No log has been kept yet, so the one counted after the sync came from this sync.
            assertFalse(logs.exists());
            Logger.wtf("Test", "Something went wrong before the sync.");
            // Gives the sync time to finish before the screen is read.
            host.steps("row Synchronize", "answer Yes", "wait 8");
            assertTrue(host.screen(), host.screen().contains("Sync successful."));
            // Exactly one file: the log was uploaded once.
            assertEquals(1, logs.list().length);
            String kept = new String(Files.readAllBytes(logs.listFiles()[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(kept, kept.contains("Something went wrong before the sync."));
            // Checked after the upload has got through.
            assertNull(Logger.getLastWtfError());
        }
    }
}
