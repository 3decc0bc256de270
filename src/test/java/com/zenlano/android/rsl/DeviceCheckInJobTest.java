package com.zenlano.android.rsl;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** With the agency's check-in feature on (every 24 hours in the stub server's RslEnvironment), the
 *  device checks in with the server once the interval has passed since its last contact. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckInJobTest
{
    @Test
    public void checksInWithTheServerWhenTheIntervalHasPassed() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            String before = lastCheckIn();
            // Idle counts in minutes here, so 1441 is one minute past the 24-hour interval (24 ×
            // 60 = 1440); the wait gives the check-in time to reach the stub server before its
            // state is read.
            host.steps("idle 1441", "wait 5");
            assertNotNull(lastCheckIn());
            // Before the first check-in the earlier value is null, and null against a later time
            // still counts as changed.
            assertNotEquals(before, lastCheckIn());
        }
    }

    /** When the stub server last had this machine's device check in (its state keeps the device). */
    private static String lastCheckIn() throws Exception
    {
        Properties devices = new Properties();
        // FileReader throws if the stub server has not written its state yet, so the test fails
        // instead of reading nothing.
        try (Reader r = new FileReader(System.getProperty("stubserver.dir", "target/stubserver") + "/state/devices.properties"))
        {
            devices.load(r);
        }
        // Property names come back in no set order, so this depends on the state holding a single
        // device.
        for (String name : devices.stringPropertyNames())
            if (name.endsWith(".lastCheckIn"))
                return devices.getProperty(name);
        // Null means no device has checked in yet.
        return null;
    }
}
