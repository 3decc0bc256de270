/*
 * Renders a list of users grouped by the poid of their referrer, showing each user's role, name
 * and last sign-in date. When the presenter is created, it either starts a new
 * HCCUseReportHtmlPage or returns to the page it already holds. The page's buildContent runs
 * ReportsQuery.getHCCUse and walks the rows once. It writes either a single NONE row or one
 * grouped HTML table, then closes the result.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.query.ReportsQuery;

import java.util.List;

public class HCCUseReportPresenter extends RSLWebBasePresenter
{
	private static final String REPORT_NAME = "Provider Link Users";
	
    public HCCUseReportPresenter(RslState state)
    {
    	super(state);
    }
    

    
    
    @Override
    public void onCreated(IBaseView view)
    {
    	super.onCreated(view);
    	showReport();
    }
    
    /**
     * A new report page is built only when getCurrentPage returns null, so repeated onCreated
     * calls reuse the page the presenter already holds.
     */
    private void showReport()
    {
    	if (this.getCurrentPage() == null)
    	{
    		this.start(new HCCUseReportHtmlPage(_pcstate));
    	}
    	else
    		this.goToCurrentPage();
    }
    
    public class HCCUseReportHtmlPage extends HtmlPage
    {
        RslState _pcstate;
    	
        public HCCUseReportHtmlPage(RslState state)        
            {_pcstate = state; }

        public String getAsHtml(String item) {
            return String.format("<LI>%s</LI>",item);
        }

        private String formatRow(String label, String item)
        {
            String ret = String.format("<TR><TD class='info'>%s</TD><TD class='info'>%s</TD></TR>",label,item);
            return ret;
        }
            
        /**
         * Returns the page title followed by the report body; every query row adds a role and name
         * row and a sign-in row, plus a heading row when the poid changes.
         */
        private String buildHCCUseReport(List<String> errors)
        {
            StringBuilder hccReport = new StringBuilder();
            hccReport.append(buildPageTitle(REPORT_NAME,""));
            
            // Both start at -1, so the first row gets a heading whenever its poid is not -1.
            int poid = -1;
            int lastPoid = -1;
            String firstName;
            String lastName;
            String referrerLastName;
            String referrerFirstName;
            String lastSignIn;
            String role;
    
            //Get information about the last time users signed in
            IQueryResult items =  ReportsQuery.getHCCUse(_db);
            if (!items.hasRows())
                hccReport.append("<TABLE><TR><TD class='infoStrong'>** NONE FOR THIS VIEW **</TD></TR></TABLE>");
            else
            {
                hccReport.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 frame=border BGCOLOR=#F0F0F0>");//frame=border overrides bordercolor
                while (items.moveNext())
                {
                    // The sign-in date is formatted as MMDDYY and later placed in the row without
                    // passing through htmlSafe, unlike the name fields.
                    lastSignIn = HDateTime.DateFormat_MMDDYY.format(items.getDateTimeAt("rlastsignin"));
                    //If they have never logged in
                    if (lastSignIn == null)
                        lastSignIn = "Never";
                    
                    referrerLastName = items.getStringAt("rLastName");
                    referrerFirstName = items.getStringAt("rfirstname");
                    
                    role = items.getStringAt("role");
                    //Name of the user
                    firstName = items.getStringAt("firstname");
                    lastName = items.getStringAt("lastname");

                    poid = items.getIntAt("poid");

                    // A heading is written only when poid differs from the previous row, so rows
                    // of one poid must arrive next to each other. For poids 5, 5, 7, headings
                    // appear before the first and third rows; for 5, 7, 5 there would be three
                    // headings.
                    if (poid != lastPoid)
                    {
                        //This is a new POID; add a heading row for it
                        hccReport.append("<TR><TD class='infoStrong' colspan='2'>" + Utilities.htmlSafe(referrerLastName) + " "+ Utilities.htmlSafe(referrerFirstName) + "</TD></TR>");
                        hccReport.append(formatRow(Utilities.htmlSafe(role)+":", Utilities.htmlSafe(firstName)+" "+Utilities.htmlSafe(lastName)));
                        hccReport.append(formatRow("Last Sign-in:", lastSignIn));
                    }
                    else
                    {
                        hccReport.append(formatRow(Utilities.htmlSafe(role)+":", Utilities.htmlSafe(firstName)+" "+Utilities.htmlSafe(lastName)));
                        hccReport.append(formatRow("Last Sign-in:", lastSignIn));
                    }
                    // Remembering the poid here is what lets the next row decide whether it starts
                    // a new group.
                    lastPoid = poid;
                }
                hccReport.append("</TABLE><div>");
            }
            // The result is closed on both the empty and non-empty paths before the string is
            // returned.
            items.close();
            return hccReport.toString();
        }

 
        @Override
        public String buildContent(String query) {
            // The query path is ignored; every call runs a fresh query and rebuilds the whole
            // report.
            return buildHCCUseReport(null);
        }
    }
}
