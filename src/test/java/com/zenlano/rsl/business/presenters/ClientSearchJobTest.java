/*
 * Searches clients by name from the Features list and opens the matching client's episodes. It
 * then follows the Admitted link to the episode report, checking the text shown at each screen.
 */
package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A client found by name shows their episodes, and an episode's report shows its details. */
@RunWith(RobolectricTestRunner.class)
public class ClientSearchJobTest
{
    @Test
    public void showsTheEpisodeOfAClientFoundByName() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // The search term is typed before the search button is pressed, and the client to open
            // is then picked by its row label in the results.
            host.steps("press Features", "row Client Search", "type client_search_clientname_edittext Miller",
                    "press client_search_button", "row Miller, June");
            assertTrue(host.screen(), host.screen().contains("Client Episodes Miller, June"));
            assertTrue(host.screen(), host.screen().contains("Admitted"));
            host.step("link Admitted");
            assertTrue(host.screen(), host.screen().contains("Emergency Contact: Relationship to Client: Tom Miller Son"));
            assertTrue(host.screen(), host.screen().contains("I50.9 ICD10 Heart failure, unspecified"));
        }
    }
}
