package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Update Application finds the server's newer version, downloads its package and hands it to the
 *  device's installer; the app then ends so that it can be replaced. */
@RunWith(RobolectricTestRunner.class)
public class ValetJobTest
{
    @Test
    public void downloadsAndInstallsTheNewVersion() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Communications", "row Update Application", "press Update");
            // The screen dump shows the install intent carrying the package archive MIME type.
            assertTrue(host.screen(), host.screen().contains("typ=application/vnd.android.package-archive"));
            // The app must end so that the installer can replace it.
            assertTrue(host.screen(), host.ended());
        }
    }
}
