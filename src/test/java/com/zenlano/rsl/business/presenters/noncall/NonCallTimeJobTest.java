/*
 * Takes one non-call time entry through add, edit and delete in the UI, and checks the list text
 * after each change.
 */
package com.zenlano.rsl.business.presenters.noncall;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Features > Non-Call Activity lists the non-call time; an entry is added, edited (its date moved to
 *  the 1st of the month) and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class NonCallTimeJobTest
{
    /**
     * Both date pickers are confirmed with Set without being moved, so the new entry is expected
     * to carry the current date.
     */
    @Test
    public void addsEditsAndDeletesAnEntry() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            host.steps("press Features", "row Non-Call Activity", "press add", "choose type_spinner Staff Meeting",
                    "press nvt_edit_start_date", "answer Set", "press nvt_edit_end_date", "answer Set", "press ok");
            // The list shows dates as MM/dd/yyyy, so the expected row text is built in that format
            // from the current date.
            String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
            assertTrue(host.screen(), host.screen().contains("| Staff Meeting  HOME HEALTH  " + today));
            // The digits in the pattern are not pattern letters, so the day is always the literal
            // 01; in July this gives 07/01 followed by the current year.
            String first = new SimpleDateFormat("MM/01/yyyy").format(new Date());
            // Day 1 is pressed in the picker, and the answer step names the date text it expects
            // to confirm.
            host.steps("row Staff Meeting", "press nvt_edit_date", "press 1", "answer Set " + first, "press ok");
            assertTrue(host.screen(), host.screen().contains("| Staff Meeting  HOME HEALTH  " + first));
            host.steps("hold Staff Meeting", "pick Delete");
            // Zero rows after the long-press Delete shows that the entry was removed from the
            // list.
            assertTrue(host.screen(), host.screen().contains("nvt_listview (ListView, 0 rows)"));
        }
    }
}
