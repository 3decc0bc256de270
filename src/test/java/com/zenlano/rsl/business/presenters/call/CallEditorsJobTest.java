/*
 * Drives one scripted session that opens Helen Marsh's scheduled call and adds a comment detail,
 * an expense and a deliverable. Each row is added through its own editor, which is saved on back.
 * The test then checks the call screen's text for all three rows.
 */
package com.zenlano.rsl.business.presenters.call;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The calls editor's detail, expense and deliverable editors add their rows to the call. */
@RunWith(RobolectricTestRunner.class)
public class CallEditorsJobTest
{
    @Test
    public void addsADetailAnExpenseAndADeliverable() throws Exception
    {
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Each editor is left with back and confirmed with Save. The expense amount is first
            // typed as 42 and then cleared by a type step that has no text, which sets up the
            // refusal checked next.
            host.steps("row Calls Scheduled (3)", "row Helen Marsh", "pick Document Call",
                    "press ce_details_sectionbar", "press Add Detail",
                    "type call_comment_note Discussed the heart failure program.", "back", "answer Save",
                    "press ce_expenses_sectionbar", "press Add Expense", "choose expense_type Meal",
                    "type expense_amount 42", "type expense_vendor Corner Deli", "type expense_reason Staff lunch",
                    "type expense_amount", "back", "answer Save");
            // An amount typed and then erased leaves no amount, so the save is refused.
            assertTrue(host.screen(), host.screen().contains("You must enter an amount."));
            // Dismissing the error keeps the expense editor open, so the amount 12.50 can be
            // entered and saved before the deliverable is added.
            host.steps("answer Dismiss", "type expense_amount 12.50", "back", "answer Save",
                    "press ce_deliverables_sectionbar", "press Add Deliverable", "choose deliverable_type Referral Pad",
                    "type deliverable_quantity 5", "back", "answer Save");
            String s = host.screen();
            assertTrue(s, s.contains("ce_details_item_label [AppCompatTextView] Discussed the heart failure program."));
            assertTrue(s, s.contains("$ 12.50 - Meal"));
            // The total equals the one 12.50 expense, so the refused save with the erased amount
            // added nothing.
            assertTrue(s, s.contains("Total: $ 12.50"));
            assertTrue(s, s.contains("Referral Pad  Qty: 5"));
        }
    }
}
