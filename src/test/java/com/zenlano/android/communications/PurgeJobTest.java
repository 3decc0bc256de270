package com.zenlano.android.communications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rslstart.AppHost;

/** A device reported lost gets the server's signed PURGE command when it signs in at sync: the app
 *  erases its data (the account's keys too), says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class PurgeJobTest
{
    @Test
    public void theServersPurgeCommandErasesTheDataAndClosesTheApp() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            host.steps("type server DEMO", "type accountID 1009", "type setupCode RSL-9009", "type password1 Casey999",
                    "type password2 Casey999", "press validate", "answer Dismiss");
            // The key store must exist after account setup, so its absence at the end shows that
            // the purge erased it.
            File keys = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RSL.KeyStoreMulti");
            assertTrue(keys.exists());
            host.steps("type login_Password Casey999", "press Login", "answer Dismiss", "row Synchronize", "answer Yes", "wait 8");
            // The whole screen text is the failure message, so a mismatch shows what the app
            // displayed instead.
            assertTrue(host.screen(), host.screen().contains("The server asked for all RSL data to be removed from this device."));
            host.step("answer Dismiss");
            // Dismissing the purge message must close the app before the key store is checked.
            assertTrue(host.ended());
            assertFalse(keys.exists());
        }
    }
}
