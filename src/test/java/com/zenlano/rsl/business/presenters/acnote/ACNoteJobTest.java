package com.zenlano.rsl.business.presenters.acnote;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A note written from the Dashboard's Notes is kept and listed again from the referral sources' Notes; an
 *  edit is kept by Save, and one left with Discard is not, also when another note is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ACNoteJobTest
{
    @Test
    public void savesANote() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Two notes of different types, so one can be deleted while the other is checked.
            host.steps("menu Notes", "press Add Note", "choose note_type_spinner Follow-up",
                    "type note_edit_text Call Dr. Marsh about the heart failure referrals", "menu Save",
                    "press Add Note", "choose note_type_spinner General", "type note_edit_text Bring flyers", "menu Save");
            // an edit left with Discard stays unsaved when another note is deleted
            host.steps("hold Call Dr. Marsh about the heart failure referrals", "pick Edit",
                    "type note_edit_text Scratch this", "back", "answer Discard",
                    "hold Bring flyers", "pick Delete", "answer Delete");
            // The original text shows that deleting the other note did not write the discarded
            // edit.
            assertTrue(host.screen(), host.screen().contains("TYPE: Follow-up  Call Dr. Marsh about the heart failure referrals"));
            host.steps("hold Call Dr. Marsh about the heart failure referrals", "pick Edit",
                    "type note_edit_text Call Dr. Marsh today", "menu Save", "back",
                    "press Features", "row Contacts", "menu Notes");
            // Notes opened from Contacts list the same notes; one row means the delete held and
            // the edit replaced its note rather than adding one.
            assertTrue(host.screen(), host.screen().contains("acnl_list (ListView, 1 rows)"));
            assertTrue(host.screen(), host.screen().contains("TYPE: Follow-up  Call Dr. Marsh today"));
        }
    }
}
