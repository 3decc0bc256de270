/*
 * Opens Client Search and searches the diagnosis picker for I50. It picks the one result and runs
 * the client search with that diagnosis as its filter.
 */
package com.zenlano.rsl.business.presenters.diag;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** An ICD diagnosis, from the ICD database the sync fills, is searched by code and picked as a client
 *  search filter. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisPickJobTest
{
    @Test
    public void picksADiagnosisByCode() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Client Search", "press client_search_diagnoses_values",
                    "type diag_select_search_text I50", "press diag_select_search_button");
            // The list header must report exactly 1 row, so I50 matches only I50.9 in the synced
            // ICD data.
            assertTrue(host.screen(), host.screen().contains("diag_select_list (ListView, 1 rows)\n    | I50.9  Heart failure, unspecified"));
            host.steps("row Heart failure, unspecified", "press client_search_button");
            assertTrue(host.screen(), host.screen().contains("client_search_diagnoses_values [AppCompatButton] I50.9"));
            // Miller, June appears in the results once the picked code filters the search.
            assertTrue(host.screen(), host.screen().contains("| Miller, June"));
        }
    }
}
