/*
 * Opens Diagnoses Update through Maintenance and Communications, waits for the refresh to finish,
 * and checks the success message.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Diagnoses Update refreshes the diagnosis (ICD) table from the server. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosesUpdateJobTest
{
    @Test
    public void downloadsTheDiagnoses() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The wait step gives the download time to complete before the screen is read.
            host.steps("menu Maintenance", "row Communications", "row Diagnoses Update", "wait 10");
            assertTrue(host.screen(), host.screen().contains("Selective Refresh successful."));
        }
    }
}
