/*
 * Adds a contact under Lucia Bennett from the contacts list's hold menu, saves it and syncs. It
 * then searches the contacts by last name to find the contact as it came back.
 */
package com.zenlano.rsl.business.presenters.contacts;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A contact added at a referral source is saved, uploaded by the next sync and comes back with the
 *  server's data (a sync downloads the contacts afresh). */
@RunWith(RobolectricTestRunner.class)
public class ContactJobTest
{
    @Test
    public void keepsANewContactThroughASync() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The second section bar is opened to reach the phone fields. The work phone is typed
            // with dashes and the mobile phone without them.
            host.steps("press Features", "row Contacts", "hold Bennett, Lucia", "pick Add Contact",
                    "type contacts_editor_firstname Zoe", "type contacts_editor_lastname Quinn",
                    "choose contacts_editor_contact_type_spinner Nurse", "press contact_editor_sectionbar2",
                    "type contacts_editor_workphone 717-555-0177",
                    "type contacts_editor_mobilephone 7175550188", "back", "answer Save", "back", "menu Sync", "answer Yes");
            host.awaitSync();
            host.steps("press Close", "press Features", "row Contacts", "press rs_sectionbar", "choose rs_filter_source Contacts",
                    "type rs_filter_search_text Quinn", "press Search", "press rs_sectionbar");
            // The name comes back upper-cased with the last name first, and the work phone comes
            // back as (717) 555-0177, so the stored form differs from what was typed.
            assertTrue(host.screen(), host.screen().contains("| QUINN, ZOE  Referral Source: Bennett, Lucia  Work Phone: (717) 555-0177"));
        }
    }
}
