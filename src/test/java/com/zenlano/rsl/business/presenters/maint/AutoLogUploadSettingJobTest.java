/*
 * Opens the Maintenance settings and checks that the automatic upload row starts checked. It taps
 * the row, then leaves and reopens the settings to check that the row reads unchecked.
 */
package com.zenlano.rsl.business.presenters.maint;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The automatic log file upload setting turns off and stays off when the menu opens again. */
@RunWith(RobolectricTestRunner.class)
public class AutoLogUploadSettingJobTest
{
    @Test
    public void turnsTheSettingOff() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("menu Maintenance", "row Settings");
            assertTrue(host.screen(), host.screen().contains("| Automatic log file upload (checked)"));
            // Going back and reopening builds the list again, so the unchecked state must come
            // from the stored setting.
            host.steps("row Automatic log file upload", "back", "menu Maintenance", "row Settings");
            assertTrue(host.screen(), host.screen().contains("| Automatic log file upload (unchecked)"));
        }
    }
}
