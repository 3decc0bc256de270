/*
 * Drives the app from the Dashboard to About, checks the account line, then opens one license's
 * text from the Licenses list.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** About shows the version and the account, and its Licenses list opens each license's text. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest
{
    @Test
    public void showsTheAccountAndLicenses() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu About");
            // The screen text is also the failure message, so a failed check prints everything
            // that was shown.
            assertTrue(host.screen(), host.screen().contains("DEMO (worker 1001 - Dana Whitfield)"));
            host.steps("press LicenseButton", "row SQLCipher");
            assertTrue(host.screen(), host.screen().contains("Regarding SQLCipher ...  SQLCipher is used under its BSD-style license"));
        }
    }
}
