/*
 * Fills each section of a new referral request through scripted steps: source, patient, payor,
 * diagnosis and ordered services. It then saves the request and checks the row that the requests
 * list shows for it.
 */
package com.zenlano.rsl.business.presenters.referral;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A referral request (patient intake) is filled in and saved, and the requests list shows it with its
 *  referral source. */
@RunWith(RobolectricTestRunner.class)
public class ReferralRequestJobTest
{
    @Test
    public void savesANewRequest() throws Exception
    {
        // One step string serves both date dialogs, confirming each with the current date in
        // MM/dd/yyyy. It is built once, before the host starts.
        String today = "answer Set " + new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        try (AppHost host = AppHost.launchOnDashboard(false))
        {
            // Each sectionbar press comes before the fields of its section. The source and the
            // diagnosis code are chosen as rows from lists that their select buttons open.
            host.steps("press Features", "row Contacts", "menu Referral Requests", "press New Referral Request",
                    "press rr_refsrc_select", "row Donnelly, Grace",
                    "press rr_patient_sectionbar", "choose rr_serviceline HOME HEALTH", "choose rr_branch HBG",
                    "type rr_firstname Arthur", "type rr_lastname Pendleton", "press rr_dob_button", today,
                    "choose rr_gender Male", "type rr_phone 717-555-0199",
                    "press rr_payor_sectionbar", "choose rr_payortypespinner Medicare", "choose rr_payorsourcespinner Medicare Part A",
                    "press rr_diagnosis_sectionbar", "press rr_diagnosis_code_select", "row Heart failure, unspecified",
                    "press rr_diagnosis_onset_button", "press rr_diagnosis_date_select", today,
                    "press rr_os_sectionbar", "choose rr_discipline Skilled Nursing", "type rr_ordered_services SN eval and treat",
                    "press Save");
            // The typed names Arthur and Pendleton appear as PENDLETON, ARTHUR, upper case and
            // last name first, followed by the typed phone and the chosen source.
            assertTrue(host.screen(), host.screen().contains("| PENDLETON, ARTHUR  717-555-0199  Donnelly, Grace"));
        }
    }
}
