package com.zenlano.android.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.ILog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import rslstart.AppHost;

/** The app keeps the battery's last state (80%, not charging) for its log, and a server session
 *  holds a wake lock while it runs and lets it go at its end. */
@RunWith(RobolectricTestRunner.class)
public class PowerJobTest
{
    @Test
    public void logsTheBatteryAndHoldsAWakeLockOnlyDuringASession() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            String log = Logger.combineLogFiles(new ILog.LogDirectoryInfo());
            // The combined log must show the battery at 80% and discharging. The whole log is the
            // failure message.
            assertTrue(log, log.contains("tag=\"Power\"") && log.contains("Pct=\"80\"") && log.contains("Charge=\"DISCHARGING\""));
            // No wake lock may exist before a session starts.
            assertEquals(null, ShadowPowerManager.getLatestWakeLock());
            host.steps(AppHost.NEW_ACCOUNT);
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertNotNull(lock);
            assertEquals("PowerAPI", shadowOf(lock).getTag());
            // The account setup's session takes the lock exactly once.
            assertEquals(1, shadowOf(lock).getTimesHeld());
            // The lock must be released by the end of the session.
            assertFalse(lock.isHeld());
        }
    }
}
