/*
 * Saves a non-call entry with a recognisable details text, backs out of the screen, and starts a
 * sync from the menu. After the sync it reads the table file the stub server keeps, to find that
 * text among the uploaded rows.
 */
package com.zenlano.rsl.business.presenters.noncall;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A saved non-call time goes to the server with the next sync (the stub server keeps uploaded rows). */
@RunWith(RobolectricTestRunner.class)
public class NonCallTimeSyncJobTest
{
    /**
     * Passes only if the sync reports success and the kept file holds the typed details as a
     * field.
     */
    @Test
    public void theNextSyncUploadsASavedEntry() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Non-Call Activity", "press add", "choose type_spinner Staff Meeting",
                    "press nvt_edit_start_date", "answer Set", "press nvt_edit_end_date", "answer Set",
                    "press nvt_details_button", "type textentry_edit Quarterly planning", "press PositiveButton",
                    "press ok", "back", "menu Sync", "answer Yes");
            // Waits for the sync started by the menu step before its outcome is looked for on the
            // screen.
            host.awaitSync();
            assertTrue(host.screen(), host.screen().contains("Sync successful"));
            // The stub server's directory comes from the stubserver.dir system property and
            // otherwise defaults to target/stubserver, relative to the working directory.
            Path kept = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "state", "tables", "NonvisitTime.tsv");
            // A missing file becomes an empty string, so the check below fails with an empty
            // message instead of throwing.
            String rows = Files.exists(kept) ? new String(Files.readAllBytes(kept), "UTF-8") : "";
            // The tabs on both sides match the details only as a whole tab-separated field, not as
            // part of a longer value.
            assertTrue(rows, rows.contains("\tQuarterly planning\t"));
        }
    }
}
