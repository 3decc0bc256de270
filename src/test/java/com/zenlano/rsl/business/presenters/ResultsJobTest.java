package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** With RSLDASHBOARD set, the Results tab shows the budget and the month to date, projection and year to
 *  date totals from ACDashboard. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest
{
    @Test
    public void showsTheBudgetAndTheTotals() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.step("press Results");
            String s = host.screen();
            assertTrue(s, s.contains("Monthly Budget: 30"));
            // 16 of a budget of 30 is 53.3%, shown as 53%.
            assertTrue(s, s.contains("MTD Actual (53%)"));
            assertTrue(s, s.contains("db_results_mtdactual_value [AppCompatTextView] 16"));
            assertTrue(s, s.contains("db_results_projection_value [AppCompatTextView] 30"));
            assertTrue(s, s.contains("db_results_ytdactual_value [AppCompatTextView] 241"));
            // With the projection of 30 equal to the budget of 30, the green projection bar is the
            // one expected.
            assertTrue(s, s.contains("db_results_projection_progress_green"));
        }
    }
}
