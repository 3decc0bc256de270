/*
 * Runs the Database group's three actions in turn from one Maintenance visit. Each action is
 * confirmed in its dialog and followed by a check of its result message.
 */
package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Database group compacts the database, rebuilds its indexes and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsJobTest
{
    @Test
    public void compactsRebuildsIndexesAndDeletes() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Database", "row Compact Database", "answer Compact");
            // Only the start of the message is checked; the amount after "by" is not.
            assertTrue(host.screen(), host.screen().contains("Database size reduced by"));
            host.steps("answer Dismiss", "row Rebuild Indexes", "answer Rebuild Indexes");
            assertTrue(host.screen(), host.screen().contains("The indexes were rebuilt."));
            // Delete runs last, after the two actions that work on the existing database.
            host.steps("answer Dismiss", "row Delete Database", "answer Delete");
            assertTrue(host.screen(), host.screen().contains("Database deleted."));
        }
    }
}
