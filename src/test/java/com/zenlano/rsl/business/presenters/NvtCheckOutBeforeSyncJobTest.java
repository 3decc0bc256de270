/*
 * Builds a private copy of the stub server's data with one extra environment setting, points the
 * stub server at it through a system property, and then launches the app. It adds a non-call
 * activity and presses Sync, and checks that Sync is held back until the activity is checked out.
 * It then checks in and out so that Sync goes ahead.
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

/** For an agency that requires check-in, Sync first sends the user to check out of a non-call activity,
 *  and syncs once that is done. */
@RunWith(RobolectricTestRunner.class)
public class NvtCheckOutBeforeSyncJobTest
{
    @Test
    public void sendsTheUserToCheckOutBeforeSyncing() throws Exception
    {
        // this agency's settings: check-in required
        Path shipped = Paths.get("stubs/server/data"), data = Paths.get("target/agency-nvt-checkout");
        // Files.walk lists each directory before its contents, so each directory is created before
        // files are copied into it; REPLACE_EXISTING lets a rerun overwrite the copy left in
        // target.
        for (Path f : (Iterable<Path>) Files.walk(shipped)::iterator)
            if (Files.isDirectory(f))
                Files.createDirectories(data.resolve(shipped.relativize(f).toString()));
            else
                Files.copy(f, data.resolve(shipped.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        // Appending keeps the shipped rows and adds one row after them.
        Files.write(data.resolve("tables/RslEnvironment.tsv"), "Y\tRSLCheckinRequired\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        System.setProperty("stubserver.data", data.toAbsolutePath().toString());
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Non-Call Activity", "press add", "choose type_spinner Staff Meeting",
                    "press nvt_edit_start_date", "answer Set", "press nvt_edit_end_date", "answer Set", "press ok", "back",
                    "menu Sync");
            assertTrue(host.screen(), host.screen().contains("A Check-Out reading must be taken for Non-Call Activity"));
            host.step("answer OK");
            assertTrue(host.screen(), host.screen().contains("(layout noncall_time_edit)"));
            host.steps("press db_gps_imagebutton", "pick Check-In", "location 40.26 -76.88", "press db_gps_imagebutton",
                    "pick Check-Out", "location 40.26 -76.88", "press ok", "menu Sync");
            assertTrue(host.screen(), host.screen().contains("Upload your changes and download fresh data"));
        }
    }
}
