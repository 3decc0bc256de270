/*
 * Works a sales program from a referral source's long-press menu: it marks the program introduced,
 * adds a note and saves it, then opens the overview. The overview must show both the program
 * description and the new note.
 */
package com.zenlano.rsl.business.presenters.sp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A sales program is introduced at a referral source, gets a note, and the overview shows both. */
@RunWith(RobolectricTestRunner.class)
public class SalesProgramJobTest
{
    /**
     * The note is saved twice, once in the note editor and once when leaving the notes screen
     * answers Save.
     */
    @Test
    public void introducesAProgramAndNotesIt() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Contacts", "hold Donnelly, Grace", "pick Sales Programs",
                    "hold COPD at Home", "pick Mark Introduced");
            // The (?s) flag lets the dot cross line breaks, so the program row may be followed
            // anywhere later by the Introduced label. matches needs the whole dump to match, hence
            // the leading and trailing .*.
            assertTrue(host.screen(), host.screen().matches("(?s).*\\| COPD at Home .*Introduced: .*"));
            // Backing out of the notes raises a save question; it is answered Save before the
            // overview is opened.
            host.steps("hold COPD at Home", "pick Notes", "press Add Note", "type note_edit_text Left COPD cards at the front desk",
                    "press Save", "back", "answer Save", "hold COPD at Home", "pick Overview");
            assertTrue(host.screen(), host.screen().contains("Breathing exercises and inhaler teaching at home."));
            // The note appears under the referral source notes heading in the overview.
            assertTrue(host.screen(), host.screen().contains("Referral Source Notes Left COPD cards at the front desk"));
        }
    }
}
