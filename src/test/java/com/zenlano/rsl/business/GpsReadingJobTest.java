package com.zenlano.rsl.business;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A check-in takes a GPS reading in the background, which is kept with the event and uploaded by the
 *  next sync (the stub server keeps uploaded rows). */
@RunWith(RobolectricTestRunner.class)
public class GpsReadingJobTest
{
    @Test
    public void keepsTheReadingOfACheckIn() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("row Calls Scheduled (3)", "tap db_gps_imagebutton Helen Marsh", "pick Check-In",
                    "location 40.2591 -76.8623", "menu Sync", "answer Yes");
            // Waits for the sync to end before reading the files the stub server wrote.
            host.awaitSync();
            // The stub server's folder comes from the stubserver.dir property and defaults to
            // target/stubserver.
            Path tables = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "state", "tables");
            String events = new String(Files.readAllBytes(tables.resolve("GPSEvents.tsv")), "UTF-8");
            // Matched between tabs, so it is a whole field and not part of a longer number.
            assertTrue(events, events.contains("\t7001\t"));
            String readings = new String(Files.readAllBytes(tables.resolve("GPSLocations.tsv")), "UTF-8");
            // (?s) lets .* span lines. The row must hold the latitude, the longitude, one
            // character and Y at the end of the line.
            assertTrue(readings, readings.matches("(?s).*\t40\\.2591\t-76\\.8623\t.\tY\n.*"));
        }
    }
}
