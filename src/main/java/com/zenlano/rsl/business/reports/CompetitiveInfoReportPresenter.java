/*
 * Shows a competitive information report for the physician of one physician office. The presenter
 * looks up the office once at construction and keeps the physician's first name, last name and
 * physician ID, or empty names and a sentinel ID when the office is not found; it also adds a
 * style for the service line headings. The inner page reads these outer fields and queries the
 * database on every buildContent call. It checks whether any data bucket exists for the physician,
 * then writes a name header, rankings and competitor tables for each of three service lines, and a
 * related facilities list, or else a single not-found message.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.lw.HMSPhysicianCompetitorInfo;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.query.CompetitiveInfoReportQuery;
import com.zenlano.rsl.db.query.HMSPhysicianCompetitorInfoQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;

import java.util.List;

/**
 * The physician fields are final and fixed at construction; the inner page is non-static so that
 * it can read them and the database handle.
 */
public class CompetitiveInfoReportPresenter extends RSLWebBasePresenter
{
    
    /*****************************************************/
    /*** CLASS variables                               ***/        
    /*****************************************************/
    private static final String REPORT_NAME = "Competitive Info";
    /**
     * Sentinel physician ID used when the office lookup fails; doesReportDataExist checks for it
     * before any query runs.
     */
    private static final int NO_PHYSICIAN_ID = -1;

    
    private final String _ciFirstname;
    private final String _ciLastname;
    private final int _ciPhysicianID;
    private final int _physicianOfficeID;
    
    /*****************************************************/
    /*** CONSTRUCTOR                                   ***/        
    /*****************************************************/
    public CompetitiveInfoReportPresenter(RslState pcstate, int physicianOfficeID)
    {
        super(pcstate);
        
        // Defines the serviceline class that the rankings and facilities sections use for their
        // headings.
        String reportStyle = "<style> .serviceline { font:bold 12pt arial; background-color:#eee; text-align:left; margin-bottom:1em; }</style>";
        super.setStyle(reportStyle, false);
        _physicianOfficeID = physicianOfficeID;
        
        PhysicianOffices physician = PhysicianOfficesQuery.loadForID(_db, physicianOfficeID);

        if (physician != null)
        {
            // Names go through Utilities.htmlSafe here, and the header and messages later insert
            // them into markup as stored.
            _ciFirstname = Utilities.htmlSafe(physician.getfirstname());
            _ciLastname = Utilities.htmlSafe(physician.getlastname());
            _ciPhysicianID = physician.getphid();
        }
        else
        {
            // Empty names and the sentinel ID make the page show the not-found message instead of
            // the report.
            _ciFirstname = "";
            _ciLastname = "";
            _ciPhysicianID = NO_PHYSICIAN_ID;
        }
    }

    /****************************************************************************/
    /*** OVERRIDES                                                              *** */
    /****************************************************************************/

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        showReport();
    }

    /****************************************************************************/
    /*** PRIVATE METHODS                                                        *** */
    /****************************************************************************/
    private void showReport()
    {
        // Later creation callbacks show the existing page again rather than building a new one.
        if (getCurrentPage() == null)
            start(new CompetitiveInfoReportHtmlPage(_pcstate));
        else
            goToCurrentPage();
    }

    /****************************************************************************/
    /*** class HtmlPage                                                         *** */
    /****************************************************************************/
    public class CompetitiveInfoReportHtmlPage extends HtmlPage
    {

        /*****************************************************/
        /*** Constructor                                   ***/
        /*****************************************************/
        public CompetitiveInfoReportHtmlPage(RslState pcstate)
        {
            _pcstate = pcstate;
        }

        public String getAsHtml(String str)
        {
            return String.format("<LI>%s</LI>", str);
        }

        /*****************************************************/
        /*** PRIVATE METHODS                               ***/
        /*****************************************************/
        private String buildReportHeader()
        {
            StringBuffer header = new StringBuffer("<TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 >");
            header.append(String.format("<TR><TD COLSPAN=6 class='infoStrong'>DR. %s %s</TD></TR>",
                    _ciFirstname, _ciLastname));
            header.append("</TABLE>");
            return header.toString();
        }

        private boolean doesReportDataExist()
        {
            // Returning early keeps the bucket count query from running with the sentinel ID.
            if (_ciPhysicianID == NO_PHYSICIAN_ID)
            {
                return false;
            }

            // Report data exists only when the physician has at least one data bucket; a count of
            // zero leads to the not-found message.
            int count = CompetitiveInfoReportQuery.getPhysicianDataBucketCount(_db, _ciPhysicianID);
            return count > 0;
        }
        
        private String buildRelatedFacilities()
        {
            StringBuffer buf = new StringBuffer();
            List<String> facilities = CompetitiveInfoReportQuery.getRelatedFacilties(_db, _ciPhysicianID);
            // An empty list writes a No Related Facilities heading instead of an empty bulleted
            // list.
            if (facilities.size() > 0) 
            {
                buf.append("<div class='serviceline'>Related Facilities</div><ul>");
                for (String  facility : facilities)
                {
                    // Each facility name goes through htmlSafe on its own as it becomes a list
                    // item.
                    buf.append(String.format("<li>%s</li>", Utilities.htmlSafe(facility)));
                }
                buf.append("</ul>");
            }
            else 
            {
                buf.append("<div class='serviceline'>No Related Facilities</div>");
            }
            
            return buf.toString();
        }
        
        private String getServiceLineName(Integer servicelineID)
        {
            // Service lines are numbered 1 to 3, matching the loop in buildReportRankings; any
            // other ID maps to NOT AVAILABLE.
            if ((servicelineID).equals(1))
                return "HOME HEALTH";
            else if ((servicelineID).equals(2))
                return "HOSPICE";
            else if ((servicelineID).equals(3))
                return "PRIVATE DUTY";
            else
                return "NOT AVAILABLE";
        }

        private String buildReportRankings()
        {
            StringBuffer buf = new StringBuffer();
            boolean reportDataFound = false;
            
            // Each of the three service lines gets its own rankings query, so three queries run
            // per report even when some return no rows.
            for (int serviceline = 1; serviceline <= 3; serviceline++)
            {
                IQueryResult rankings = CompetitiveInfoReportQuery.getReportRankings(_db, _ciPhysicianID,
                        serviceline);

                if (rankings.hasRows())
                {
                    String servicelineName = getServiceLineName(serviceline);
                    buf.append("<TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 >");
                    buf.append(String
                            .format("<TR><TD class=rankstyleleft colspan=2><div class='serviceline'>%s</div></TD></TR>",
                                    servicelineName));

                    // Each result row becomes one table row holding the data bucket name and its
                    // value.
                    while (rankings.moveNext())
                    {
                        String databucket = Utilities.htmlSafe(rankings.getStringAt("databucket"));
                        Integer value = rankings.getIntAt("value");

                        // A missing value is shown as 0 rather than as the text null.
                        if (value == null)
                        {
                            value = 0;
                        }
                        buf.append(String.format(
                                "<TR><TD class=rankstyleleft>%s</TD><TD class=rankstyleright>%s</TD></TR>",
                                databucket, value));
                    }

                    buf.append("</TABLE><BR>");
                    // The competitor section for this service line comes directly after its
                    // rankings table.
                    buf.append(buildReportCompetitors(serviceline));
                    reportDataFound = true;
                }
                
                if (!reportDataFound)
                {
                    buf.append("<TABLE CELLPADDING=1 CELLSPACING=0 >");
                    String message = "No %s Physician HMS data found for %s %s";
                    message = String.format(message, getServiceLineName(serviceline), 
                            _ciFirstname, _ciLastname);
                    
                    buf.append(String.format("<TR><TD COLSPAN=6 class=physiciannamestyle>%s</TD></TR>", message));
                    buf.append("</TABLE><BR>");
                }
                // Each query result is closed after its service line is handled, whether or not it
                // had rows.
                rankings.close();
            }

            return buf.toString();
        }

        private String buildReportCompetitors(int serviceline)
        {
            // Column headings are written as a separate one-row table, followed by a horizontal
            // rule, before any competitor rows.
            StringBuffer buf = new StringBuffer(
                    "<TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 ><TR><TD>&nbsp;</TD>");
            buf.append("<TH class=columnnamestyleleft>Competitor</TH><TH class=columnnamestyleright>Market Share %</TH></TR></TABLE>");
            buf.append("<HR WIDTH=230 SIZE=1 >");

            // Two lists are fetched for the service line: the physician's report competitors, and
            // all competitors, with 5 passed to the query as given.
            List<HMSPhysicianCompetitorInfo> reportlCompetitors = HMSPhysicianCompetitorInfoQuery
                    .getReportCompetitors(_db, _ciPhysicianID, serviceline);

            List<HMSPhysicianCompetitorInfo> allCompetitors = HMSPhysicianCompetitorInfoQuery
                    .getAllCompetitors(_db, _ciPhysicianID, 5, serviceline);

            // Counter for alternating row classes: odd counts get row1 and even counts get row0,
            // so the first row from the all-competitors list is row1 and the next is row0.
            int rowCntr = 1;

            // For each report competitor, a table opens with that competitor's row, followed by
            // rows for every competitor in the second list.
            for (HMSPhysicianCompetitorInfo reportCompetitor : reportlCompetitors)
            {
                buf.append("<TABLE WIDTH=230 CELLPADDING=0 CELLSPACING=0 >");
                buf.append(String.format("<TR><TD>&nbsp;&nbsp;</TD>%s%s</TR>",
                        getCompetitor(Utilities.htmlSafe(reportCompetitor.getcompetitor())),
                        getCompetitorShare(reportCompetitor.getmarketsharepercentage())));

                for (HMSPhysicianCompetitorInfo competitor : allCompetitors)
                {
                    String competitorName = Utilities.htmlSafe(competitor.getcompetitor());

                    if (rowCntr % 2 == 0)
                        buf.append(String.format("<TR class=row0><TD>&nbsp;&nbsp;</TD>%s%s</TR>",
                                getCompetitor(competitorName), getCompetitorShare(competitor
                                        .getmarketsharepercentage())));
                    else
                        buf.append(String.format("<TR class=row1><TD>&nbsp;&nbsp;</TD>%s%s</TR>",
                                getCompetitor(competitorName), getCompetitorShare(competitor
                                        .getmarketsharepercentage())));
                    rowCntr++;
                }
            }

            // Without report competitors, a message row naming the physician is written in its own
            // bordered table instead.
            if (reportlCompetitors.isEmpty())
            {
                buf.append("<TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 BORDER RULES=none >");
                String message = "No Physician competitor data found for %s %s";
                message = String.format(message, _ciFirstname, _ciLastname);

                buf.append(String.format("<TR><TD COLSPAN=6 class=physiciannamestyle>%s</TD></TR>",
                        message));
            }

            buf.append("</TABLE><BR><BR>");
            return buf.toString();
        }

        private String getCompetitor(String competitor)
        {
            return String.format("<TD class=competitornamestyle>%s</TD>", competitor);
        }

        private String getCompetitorShare(Double marketshare)
        {
            // Shares print with no decimal places, rounding half up, so 42.6 shows as 43 and 42.4
            // as 42.
            return String.format("<TD class=competitorsharestyle>%.0f</TD>", marketshare);
        }

        private String buildReport()
        {
            // The report will begin with a report header.
            StringBuffer html = new StringBuffer();
            // The page title comes first, ahead of the HTML and BODY tags written next.
            html.append(buildPageTitle(REPORT_NAME,""));
            html.append("<HTML><HEAD></HEAD><BODY>");

            // Either the full report or the not-found message is written, never both.
            if (doesReportDataExist() == true)
            {
                html.append(buildReportHeader());
                html.append(buildReportRankings());
                html.append(buildRelatedFacilities());
            }
            else
            {
                html.append(buildNoDataFoundMessage());
            }

            html.append("</BODY></HTML>");
            return html.toString();
        }

        /*****************************************************/
        /*** OVERRIDES                                       */
        /*****************************************************/

        @Override
        public String buildContent(String data)
        {
            // The argument is ignored; every call rebuilds the whole report from fresh queries.
            return buildReport();
        }

        private String buildNoDataFoundMessage()
        {
            // Fixed markup: a rule, then a one-cell table holding the not-found text.
            String customErrorMessage = "<BR><HR WIDTH=230 SIZE=1 >"
                    + "<BR><TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 >"
                    + "<TR><TD COLSPAN=6 class=errormessagestyle >*** Unable to locate competitive info for this physician ***</TD></TR>"
                    + "</TABLE>";

            return customErrorMessage;
        }

    }
}
