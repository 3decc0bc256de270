/*
 * Documents Helen Marsh's call through its purpose, contact and duration sections, closes it and
 * syncs. It then reads the stub server's tab-separated table files to check the uploaded call row
 * and its purpose and contact rows.
 */
package com.zenlano.rsl.business.presenters.call;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A call documented in the calls editor (purpose, contact, duration, mileage) and closed goes to the
 *  server with the next sync (the stub server keeps uploaded rows). */
@RunWith(RobolectricTestRunner.class)
public class DocumentCallJobTest
{
    @Test
    public void theNextSyncUploadsTheClosedCall() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The duration is 45 minutes, with an odometer start of 1200 and an end of 1230, so
            // the mileage shown next is 1230 - 1200 = 30.
            host.steps("row Calls Scheduled (3)", "row Helen Marsh", "pick Document Call", "press ce_purpose_sectionbar",
                    "press Education", "press ce_contacts_sectionbar", "row Mr. Tom Albright", "press ce_duration_sectionbar",
                    "type ce_duration_minutes 45", "type ce_duration_odometer_start 1200", "type ce_duration_odometer_end 1230");
            assertTrue(host.screen(), host.screen().contains("Mileage: 30"));
            // Pending is answered with Close so that the call is closed before the sync runs.
            // awaitSync waits for that sync before the table files are read.
            host.steps("press Pending", "answer Close", "menu Sync", "answer Yes");
            host.awaitSync();
            // The stub server directory comes from the stubserver.dir system property and falls
            // back to target/stubserver. Its uploaded tables sit under state/tables.
            Path tables = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"), "state", "tables");
            String calls = new String(Files.readAllBytes(tables.resolve("Calls.tsv")), "UTF-8");
            // The call row must hold 7001 and one run of tab-separated fields with 45, 1230, 30
            // and 1200 and the status C. Any change to the upload's column order breaks this
            // substring.
            assertTrue(calls, calls.contains("\t7001\t") && calls.contains("\t45\t1230\t30\t0\t2001\t0\t5001\t1200\tC\t"));
            String purposes = new String(Files.readAllBytes(tables.resolve("CallPurposes.tsv")), "UTF-8");
            // (?s) lets .* span lines, so the match finds a row anywhere in the file that has
            // 7001, then any number, then 3.
            assertTrue(purposes, purposes.matches("(?s).*\t7001\t\\d+\t3\t.*"));
            String contacts = new String(Files.readAllBytes(tables.resolve("CallContacts.tsv")), "UTF-8");
            assertTrue(contacts, contacts.matches("(?s).*\t7001\t\\d+\t5002\t.*"));
        }
    }
}
