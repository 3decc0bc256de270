/*
 * Opens the new contact editor, goes to the referral sources list through its select button, taps
 * a source, and checks that the editor's field shows it.
 */
package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A new contact's referral source is picked from the sources list in select mode. */
@RunWith(RobolectricTestRunner.class)
public class ReferralSourcePickJobTest
{
    @Test
    public void picksTheSourceOfANewContact() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "menu New Contact", "press contacts_editor_referral_source_select");
            // The layout name in the screen dump confirms the sources list opened before any row
            // is tapped.
            assertTrue(host.screen(), host.screen().contains("(layout referral_sources)"));
            host.step("row Donnelly, Grace");
            // Tapping the row must bring back the editor with the chosen name in the source field.
            assertTrue(host.screen(), host.screen().contains("contacts_editor_referral_source [AppCompatTextView] Donnelly, Grace"));
        }
    }
}
