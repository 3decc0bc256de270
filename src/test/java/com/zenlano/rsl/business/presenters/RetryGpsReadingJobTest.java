/*
 * Copies the stub server's data into its own directory with two extra environment rows, points the
 * stub server at it and launches. It starts a check-in with no location given and waits past the
 * timeout, checks the failure prompt, then retries with a location and confirms that the call now
 * offers Check-Out.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** For an agency that requires check-in, a check-in whose GPS reading fails is offered again. */
@RunWith(RobolectricTestRunner.class)
public class RetryGpsReadingJobTest
{
    @Test
    public void offersToRetryAFailedCheckIn() throws Exception
    {
        // this agency's settings: check-in required, readings time out after 5 seconds
        Path shipped = Paths.get("stubs/server/data"), data = Paths.get("target/agency-retry-gps");
        for (Path f : (Iterable<Path>) Files.walk(shipped)::iterator)
            if (Files.isDirectory(f))
                Files.createDirectories(data.resolve(shipped.relativize(f).toString()));
            else
                Files.copy(f, data.resolve(shipped.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        // Each appended row is a value, a tab and a setting name, ended by a newline; only this
        // copy gains the rows, not the shipped data.
        Files.write(data.resolve("tables/RslEnvironment.tsv"), "Y\tRSLCheckinRequired\n5\tRSLGPSTIMEOUT\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        System.setProperty("stubserver.data", data.toAbsolutePath().toString());
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // No location step follows the pick, so the wait of 8 outlasts the timeout of 5 set
            // above and the reading fails.
            host.steps("row Calls Scheduled (3)", "tap db_gps_imagebutton Helen Marsh", "pick Check-In", "wait 8");
            assertTrue(host.screen(), host.screen().contains("GPS Check-In Reading failed."));
            host.steps("answer Retry", "location 40.259 -76.862", "wait 8");
            assertTrue(host.screen(), !host.screen().contains("Reading failed"));
            host.step("tap db_gps_imagebutton Helen Marsh");
            assertTrue(host.screen(), host.screen().contains("| Check-Out"));
        }
    }
}
