/*
 * Shows one sales program's overview as an HTML page. The presenter stores the program id and an
 * optional group filter. When its view is created, it starts a SalesProgramReportHtmlPage the
 * first time and returns to the current page afterwards. The inner page runs several
 * SalesReportQuery calls against the outer presenter's database and concatenates the results into
 * one HTML string: run dates and description, a selling messages table, support materials, special
 * instructions and referral source notes. Group id, group type and acspid are passed to the
 * selling messages and notes queries, and the page title is read from the outer presenter's
 * _reportName.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.query.SalesReportQuery;

import java.util.List;

public class SalesProgramReportPresenter extends RSLWebBasePresenter
{
    /**
     * Page title, left empty by the group constructor and taken from the reports list entry by the
     * display-name constructor.
     */
    private final String _reportName;
    private int _groupId;
    int _spid;
    private int _groupType;
    /**
     * This default of -1 stays in effect for the display-name constructor, which never assigns it.
     */
    private Long _acspid = Long.valueOf(-1);

    /**
     * Opens the report for one group, passing group id, group type and acspid on to the selling
     * messages and notes queries; the page title stays empty.
     */
    public SalesProgramReportPresenter(RslState state, int spid, Long acspid,
            int groupId, int groupType) 
    {
        super(state);
        _spid = spid;
        _acspid = acspid;
        _groupId = groupId;
        _groupType = groupType;
        _reportName = "";
    }

    /**
     * Used by ReportsPresenter: the title comes from the list entry, group id and group type are
     * set to -1, and acspid keeps its -1 default.
     */
    public SalesProgramReportPresenter(RslState state, int spid, String displayName)
    {
        super(state);
        _groupId = -1;
        _groupType = -1;
        _spid = spid;
        _reportName = displayName;
    }
    
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        showReport();
    }
    
    /**
     * A page is created only when none is current, so returning to this view shows the existing
     * page instead of starting a new one.
     */
    private void showReport()
    {
        if (getCurrentPage() == null)
        {
            start(new SalesProgramReportHtmlPage(_pcstate, _spid, _acspid, _groupId, _groupType));
        }
        else
        {
            goToCurrentPage();
        }
    }

    /**
     * Keeps its own copies of the ids passed in at start, but reaches the outer presenter for _db
     * and _reportName.
     */
    public class SalesProgramReportHtmlPage extends HtmlPage
    {
        RslState _pcstate;
        int _spid;
        private Long _acspid;
        private int _groupId;
        private int _groupType;

        public SalesProgramReportHtmlPage(RslState rslstate, int spid, Long acspid, int groupId, int groupType)
        {
            _pcstate = rslstate;
            _spid = spid;
            _acspid = acspid;
            _groupId = groupId;
            _groupType = groupType;
        }

        public String getAsLI(String content) { return String.format("<LI>%s</LI>", content); }

        private String getinfoTitleSpan(String value)
        {
            return String.format("<span class='infoTitle'>%s</span>", value);
        }

        private String getinfoStrongSpan(String value)
        {
            return String.format("<span class='infoStrong'>%s</span>", value);
        }

        /**
         * Everything after the title is written only when the sales program query finds a row.
         * Everything after the description is written only when the selling messages query also
         * has rows, so a program without selling messages shows no support materials, special
         * instructions or notes.
         */
        private String buildSalesProgramReport(List<String> list)
        {
            StringBuilder htmlValue = new StringBuilder();

            htmlValue.append(buildPageTitle(_reportName, "Sales Program Overview"));
            htmlValue.append("<div>");

            // Selling objective, Special Instructions or Comments(smcomment)
            // from
            // sales program table
            final IQueryResult salesProgQuery = SalesReportQuery
                    .getSalesPrograms(SalesProgramReportPresenter.this._db, _spid);
            // Only the first row is read, and all its needed columns are captured before the
            // result is closed.
            if (salesProgQuery.moveNext())
            {
                final String currentInstructions = salesProgQuery.getStringAt("description");
                final String smcomment = salesProgQuery.getStringAt("smcomment");
                final HDateTime fromDate = salesProgQuery.getDateTimeAt("startdate");
                final HDateTime toDate = salesProgQuery.getDateTimeAt("enddate");
                // Start and end dates are formatted with DateFormat_MMDDYY, escaped, and joined as
                // "start - end".
                final String DateSpan = String.format("%s - %s",
                        Utilities.htmlSafe(HDateTime.DateFormat_MMDDYY
                                .format(fromDate)),
                        Utilities.htmlSafe(HDateTime.DateFormat_MMDDYY
                                .format(toDate)));
                salesProgQuery.close();

                htmlValue.append(getinfoTitleSpan("Run Dates: "));
                htmlValue.append(DateSpan);
                htmlValue.append("<br>");
                htmlValue.append(getinfoTitleSpan("Description: "));
                htmlValue.append(Utilities
                        .htmlSafe(currentInstructions));
                htmlValue.append("<br>");

                // selling messages table
                final IQueryResult query = SalesReportQuery.getSellingMessages(
                        SalesProgramReportPresenter.this._db, _groupId, _groupType, _acspid, _spid);
                // Besides spid, this query receives the group id, group type and acspid held by
                // the page.
                if (query.hasRows())
                {
                    htmlValue
                            .append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none FRAME=hsides ");
                    htmlValue
                            .append("<TR><TD class='infoStrong'>Selling Messages</b></TD></TR>");

                    // Each message adds a header row and a row with the escaped message text.
                    while (query.moveNext())
                    {
                        htmlValue.append("<TR><TD>");
                        String output = "";
                        final Integer presented = query.getIntAt("presented");
                        final String messageBlurb = query.getStringAt("message");
                        final HDateTime presented_date = query
                                .getDateTimeAt("presenteddate");
                        // presented may be null, so it is checked before the comparison; a null or
                        // any value other than 1 gets an asterisk header instead of the presented
                        // date, which uses DateFormat_MDYYYY.
                        if (presented != null && presented == 1)
                        {
                            output += String
                                    .format("<TR><TD class='infoStrong'>Presented: %s<br></TD></TR>",
                                            HDateTime.DateFormat_MDYYYY
                                                    .format(presented_date));
                            output += String
                                    .format("<TR><TD>%s</TD></TR>", Utilities.htmlSafe(messageBlurb));
                        }
                        else
                        {
                            final String messageBlurb2 = query
                                    .getStringAt("message");
                            output += String
                                    .format("<TR><TD class='infoStrong'>**************</TD></TR>");
                            output += String
                                    .format("<TR><TD>%s</TD></TR>", Utilities.htmlSafe(messageBlurb2));
                        }
                        htmlValue.append(output);
                    }
                    htmlValue.append("</TABLE>");
                    query.close();
                    // end selling messages
                    // start support materials
                    final IQueryResult queryResult2 = SalesReportQuery
                            .getSellingMessageDesc(SalesProgramReportPresenter.this._db, _spid);
                    // The heading is written even when there are no materials; the bullet list
                    // only appears when the query has rows.
                    htmlValue.append(getinfoStrongSpan("Support/Collateral Materials"));
                    if (queryResult2.hasRows())
                    {
                        htmlValue.append("<UL>");
                        while (queryResult2.moveNext())
                        {
                            final String output = queryResult2.getStringAt("description");
                            htmlValue.append(getAsLI(Utilities.htmlSafe(output)));
                        }
                        htmlValue.append("</UL>");
                    }
                    htmlValue.append("<br>");
                    queryResult2.close();
                    // end support materials
                    // Sales Program - Special Instructions or Comments from sales
                    // program table
                    htmlValue
                            .append(getinfoStrongSpan("Special Instruction or Comments"));
                    htmlValue.append("<br>");
                    // smcomment was read from the first query's row before that result was closed.
                    htmlValue.append(Utilities.htmlSafe(smcomment));
                    htmlValue.append("<br>");

                    // start sales program notes table
                    final IQueryResult notesQuery = SalesReportQuery.getSalesProgramNotes(SalesProgramReportPresenter.this._db, _groupId, _groupType, _acspid);

                    //Only add the label if there are results to display
                    if (notesQuery.hasRows())
                        htmlValue.append(getinfoStrongSpan("Referral Source Notes"));

                    // Notes are read by column position 0 rather than by name, and each is escaped
                    // and followed by a line break.
                    while (notesQuery.moveNext())
                    {
                        final String notes = notesQuery.getStringAt(0);
                        htmlValue.append(Utilities.htmlSafe(notes) + "<br>");
                    }
                    notesQuery.close();
                    // end sales program notes
                }
            }
            return htmlValue.toString();
        }

        /**
         * The portion name plays no part here; each call rebuilds the whole page from fresh
         * queries.
         */
        @Override
        public String buildContent(String portionName)
        {
            List<String> params = null;
            return buildSalesProgramReport(params);
        }
    }
}
