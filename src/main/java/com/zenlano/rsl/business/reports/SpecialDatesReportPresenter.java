/*
 * Builds the Special Dates HTML report of contacts' birthdays and anniversaries. Its constructors
 * set one of three modes: a single day, a single office, or the current month for everyone. When
 * the view is created, the presenter starts a SpecialDatesHtmlPage in that mode, or returns to the
 * page already shown. The page's buildContent turns the portion name into a mode letter, and
 * buildHtmlString runs the matching ReportsQuery, writing one table per date that passes the month
 * and mode filters. The single-day mode instead goes through CalendarEventQuery, ContactQuery and
 * ReferralSourcesQuery. The view links written into the page use the same letters C, B and A that
 * buildContent reads.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.CalendarEventQuery;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.db.query.ReportsQuery;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;
import com.zenlano.rsl.interfaces.constants.GroupType;

import java.util.List;

public class SpecialDatesReportPresenter extends RSLWebBasePresenter
{
    private static final String REPORT_NAME = "Special Dates";
    /**
     * Set only by the office constructor, and _officeId is used only when this flag is true.
     */
    boolean _singleContactMode = false;
    Integer _officeId;
    /**
     * Non-null only through the date constructor, and a date takes precedence over office mode in
     * showReport.
     */
    private HDateTime _date = null;
    
    public SpecialDatesReportPresenter(RslState rslstate)
    {
        super(rslstate);
    }
    
    public SpecialDatesReportPresenter(RslState rslstate, HDateTime date)
    {
        super(rslstate);

        _date = date;       
    }

    public SpecialDatesReportPresenter(RslState rslState, Integer officeId)
    {
        super(rslState);

        _officeId = officeId;
        _singleContactMode = true;
    }

    
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        showReport();
    }
    
    /**
     * Mode priority: a date selects the single-day page, otherwise an office id selects the
     * single-office page, otherwise the current-month page for all contacts. A page is built only
     * on the first call; later calls go back to it.
     */
    private void showReport()
    {
        if (getCurrentPage() == null)
        {
            if (_date != null)
                start(new SpecialDatesHtmlPage(_date));
            else if (_singleContactMode)
            {
                start(new SpecialDatesHtmlPage(_officeId));
            }
            else
            {
                start(new SpecialDatesHtmlPage());
            }
        }
        else
        {
            goToCurrentPage();
        }
    }

    /**
     * Each constructor fixes the page's mode: no argument for the current month, a date for one
     * day, and an office id for single referral mode.
     */
    public class SpecialDatesHtmlPage extends HtmlPage
    {
        RslState _rslState = null;

        private boolean _singleReferralMode = false;
        private HDateTime _date = null;
        private Integer _officeId;
        
        public SpecialDatesHtmlPage()
        {
        }
        
        public SpecialDatesHtmlPage(HDateTime date)
        {
            _date = date;       
        }
        
        public SpecialDatesHtmlPage(Integer officeId)
        {
            _officeId = officeId;
            _singleReferralMode = true;
        }

        public String getAsHtml(String value)
        {
            return String.format("<LI>%s</LI>", value);
        }

        /**
         * Writes one table per loaded special date whose day of month equals that of date, or a
         * not-found line when none match. The heading adds one to getMonth to line it up with the
         * 1 to 12 cases of getMonthString, e.g. a getMonth value of 2 becomes 3 and prints March.
         */
        String buildHtmlStringForDate(HDateTime date)
        {
            StringBuffer htmlValue = new StringBuffer();
            
            List<CalendarSpecialDates> dates = CalendarEventQuery.loadSpecialDatesForDay(SpecialDatesReportPresenter.this._db, date);
            boolean found = false;

            String month = getMonthString(date.getMonth()+1);
            htmlValue.append("<H3>Special Dates for " + month + " " + String.valueOf(date.getDate()) + "</H3>");
            htmlValue.append("<BR>");
            
            for (ICalendarSpecialDates dto : dates)
            {
                HDateTime dateStr = dto.getDate();
                
                //Make sure the day of month matches
                if (dateStr.getDate() == date.getDate())
                {
                    //Retrieve the contact information
                    Contact contact = ContactQuery.loadForId(SpecialDatesReportPresenter.this._db, dto.getGroupId(), dto.getGroupType());
    
                    // Title, first name and last name are escaped and joined with single spaces.
                    String contactTitle = String.format("%s %s %s",
                            Utilities.htmlSafe(contact.gettitle()),
                            Utilities.htmlSafe(contact.getfirstname()),
                            Utilities.htmlSafe(contact.getlastname()));
                    
                    // The referral source is looked up by the contact's group id, with ref type 0
                    // for a physician-office group and 1 for any other group type.
                    ReferralSources refSource = ReferralSourcesQuery.loadForIDAndRefType(SpecialDatesReportPresenter.this._db, contact.getgroupid(), ((dto.getGroupType() == GroupType.PhysicianOffice.ID ? 0 : 1)));
                    
                    String refSourceName = null;
                    
                    // When no referral source is found, refSourceName stays null and is passed to
                    // buildSpecialDateTable as is.
                    if (refSource != null)
                    {
                        // Facility sources show only their last name; other sources show first and
                        // last name.
                        if (refSource.getgroupType().charValue() == GroupType.Facility.ID)
                        {
                            refSourceName = refSource.getlastname();
                        }
                        else
                        {
                            refSourceName = String.format("%s %s", Utilities.htmlSafe(refSource.getfirstname()),
                                                                   Utilities.htmlSafe(refSource.getlastname()));
                        }
                    }
                    
                    // Any entry without a birthday is labelled an anniversary.
                    String dateType = "Birthday";
                    if (!dto.hasBirthday())
                        dateType = "Anniversary";
                    
                    htmlValue.append(buildSpecialDateTable(dateType, contactTitle, refSourceName, dateStr));
                    
                    found = true;
                }
            }
            if (!found)
                htmlValue.append("<br><b>No Special Dates Found</b><br>");

            return htmlValue.toString();
        }
        
        /**
         * Mode 'C' writes both birthdays and anniversaries, 'B' only birthdays and 'A' only
         * anniversaries. A page built with a date returns the single-day listing before any query
         * here runs. Office mode does not pass the mode to its query but still filters the tables
         * by it.
         */
        String buildHtmlString(char mode)
        {
            StringBuffer htmlValue = new StringBuffer();
            IQueryResult query = null;
            HDateTime today = new HDateTime();

            if (_date != null)
                return buildHtmlStringForDate(_date);

            // The office query is used only when single referral mode is on and an office id is
            // present; otherwise the query takes the mode letter.
            if (_singleReferralMode && _officeId != null)
                query = ReportsQuery.getSpecialDatesByOffice(SpecialDatesReportPresenter.this._db, _officeId);
            else
                query = ReportsQuery.getSpecialDates(SpecialDatesReportPresenter.this._db, mode);

            htmlValue.append(buildPageTitle(REPORT_NAME,""));

            if (query.hasRows())
            {
                String month = "";
                boolean wroteTable;

                // The month heading, current view label and switch links are written only outside
                // single referral mode, and the links offer just the two modes not currently
                // shown.
                htmlValue.append("<BR>");
                
                // Tack on title part
                if (!_singleReferralMode)
                {
                    month = getMonthString(today.getMonth()+1);
                    htmlValue.append("<H3>Special Dates for " + month + "</H3>");
                    
                    htmlValue.append("Current View: ");
                    if (mode == 'C')
                    {
                        htmlValue.append("Name");
                    }
                    else if (mode=='B')
                    {
                        htmlValue.append("Birthday");
                    }
                    else if (mode=='A')
                    {
                        htmlValue.append("Anniversary");
                    }
                    htmlValue.append("<BR>");
                    
                    if (mode != 'C')
                    {
                        htmlValue.append("<A HREF=\"C\" class=linkstylelargefont><B>Last Name</B></A>&nbsp; &nbsp;");
                    }
                    if (mode != 'B')
                    {
                        htmlValue.append("<A HREF=\"B\" class=linkstylelargefont><B>Birthday</B></A>&nbsp; &nbsp;");
                    }
                    if (mode != 'A')
                    {
                        htmlValue.append("<A HREF=\"A\" class=linkstylelargefont><B>Anniversary</B></A>");
                    }
                }
                
                // wroteTable is reset for each row, so a contact with no table under the current
                // mode gets its own not-found table.
                while (query.moveNext())
                {
                    wroteTable = false;

                    // In single referral mode, each row starts with a heading of the contact's
                    // displayable name, with "N/A" passed as the fallback.
                    if (_singleReferralMode)
                    {
                        htmlValue.append("<H3>" + Utilities.htmlSafe(RslUtilities.getDisplayableName(query.getStringAt("title"),
                                                                                                     query.getStringAt("firstname"),
                                                                                                     query.getStringAt("lastname"),
                                                                                                     "N/A", true)) + "</H3>");  
                    }                  
                    
                    // Write the birthdate table if we match the
                    // current month and the users desired mode.
                    if (mode != 'A')
                    {
                        // When the typed read returns null, the column's string is parsed with
                        // HDateTime.valueOf as a second attempt.
                        HDateTime birthdate = query.getDateTimeAt("birthday");
                        
                        if (birthdate == null)
                            birthdate = HDateTime.valueOf(query.getStringAt("birthday"));
                        
                        // Outside single referral mode, a date is shown only when its month equals
                        // today's month; years are not compared, so a birth year of any age
                        // qualifies. Single referral mode shows every date found.
                        if (birthdate != null && (_singleReferralMode || birthdate.getMonth() == today.getMonth()))
                        {
                            htmlValue.append(buildTable("Birthday", query, birthdate));
                            wroteTable = true;
                        }
                    }

                    // Write the anniversary table if we match the
                    // current month and the users desired mode.
                    if (mode != 'B')
                    {
                        // Same two-step read and month filter as the birthday above.
                        HDateTime anniversary = query.getDateTimeAt("anniversary");
                        
                        if (anniversary == null)
                            anniversary = HDateTime.valueOf(query.getStringAt("anniversary"));
                        
                        if (anniversary != null && (_singleReferralMode || anniversary.getMonth() == today.getMonth()))
                        {
                            htmlValue.append(buildTable("Anniversary", query, anniversary));
                            wroteTable = true;
                        }
                    }
                    
                    if (!wroteTable)
                    {
                        htmlValue.append(buildNoSpecialDatesTable());
                    }
                }
            }
            else
            {
                // An empty query result gives only the page title and this not-found line.
                htmlValue.append("<TR><TD><H4>** NO SPECIAL DATES FOUND **</H4></TD></TR>");
            }
            query.close();

            return htmlValue.toString();
        }

        /**
         * The reftype column decides the referral line: 'P' shows the referral first and last
         * name, and any other value shows only reffirstname.
         */
        String buildTable(String title, IQueryResult qr, HDateTime date)
        {
            StringBuffer htmlTempValue = new StringBuffer();
            final char ref_type = qr.getCharAt("reftype");

            htmlTempValue
                    .append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none BGCOLOR=#F0F0F0>" +
                            "<TR><TD COLSPAN=2>");
            htmlTempValue.append(String.format("<H3>%s</H3>", title));
            htmlTempValue.append("</TD></TR>");

            // The date uses DateFormat_MMDDYY and is escaped before being written.
            htmlTempValue.append(String.format("<TR><TD COLSPAN=2><B>%s</B></TD></TR>", Utilities.htmlSafe(HDateTime.DateFormat_MMDDYY.format(date))));            

            htmlTempValue.append(String.format("<TR><TD COLSPAN=2><B>%s %s %s</B></TD></TR>",
                                               Utilities.htmlSafe(qr.getStringAt("title")),
                                               Utilities.htmlSafe(qr.getStringAt("firstname")),
                                               Utilities.htmlSafe(qr.getStringAt("lastname"))));

            if (ref_type == 'P')
            {
                htmlTempValue.append(String.format("<TR><TD>Ref:</TD><TD>%s %s</TD></TR>",
                                                   Utilities.htmlSafe(qr.getStringAt("reffirstname")),
                                                   Utilities.htmlSafe(qr.getStringAt("reflastname"))));
                htmlTempValue.append("</TABLE><br>");
            }
            else
            {
                htmlTempValue.append(String.format("<TR><TD>Ref:</TD><TD>%s</TD></TR>", Utilities.htmlSafe(qr.getStringAt("reffirstname"))));
                htmlTempValue.append("</TABLE><br>");
            }

            return htmlTempValue.toString();            
        }

        /**
         * Unlike buildTable, this takes prepared strings, so the single-day path can use names
         * from ContactQuery and ReferralSourcesQuery instead of a query row.
         */
        String buildSpecialDateTable(String title, String contactName, String refSourceName, HDateTime date)
        {
            StringBuffer htmlTempValue = new StringBuffer();

            htmlTempValue.append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none BGCOLOR=#F0F0F0>");
            htmlTempValue.append(String.format("<TR><TD COLSPAN=2><B><H4><div align='center'>%s</p></div></H4></B></TD></TR>", title));

            htmlTempValue.append(String.format("<TR><TD COLSPAN=2>%s</TD></TR>",
                                               Utilities.htmlSafe(contactName)));

            htmlTempValue.append(String.format("<TR><TD COLSPAN=2>%s</TD></TR>",
                                               Utilities.htmlSafe(refSourceName)));
            htmlTempValue.append("</TABLE><br>");

            return htmlTempValue.toString();            
        }        
        
        /**
         * Only the first character of portionName counts: 'B' or 'A' selects that mode, and
         * anything else, including an empty name, selects 'C'; e.g. "Birthday" gives 'B'.
         */
        @Override
        public String buildContent(String portionName)
        {
            char val = 'C';

            if (portionName.length() > 0)
            {
                if (portionName.charAt(0) == 'B')
                {
                    val = 'B';
                }
                else if (portionName.charAt(0) == 'A')
                {
                    val = 'A';
                }
            }
            
            return buildHtmlString(val);
            
        }
        
        /**
         * Maps 1 to 12 to English month names, and any other value yields an empty string.
         */
        private String getMonthString(int month)
        {
            String monthString = "";
            switch(month)
            {
                case 1: monthString = "January"; break;
                case 2: monthString = "February"; break;
                case 3: monthString = "March"; break;
                case 4: monthString = "April"; break;
                case 5: monthString = "May"; break;
                case 6: monthString = "June"; break;
                case 7: monthString = "July"; break;
                case 8: monthString = "August"; break;
                case 9: monthString = "September"; break;
                case 10: monthString = "October"; break;
                case 11: monthString = "November"; break;
                case 12: monthString = "December"; break;
            }
            
            return monthString;
        }
        
        /**
         * Written for a row that produced no birthday or anniversary table under the current mode.
         */
        String buildNoSpecialDatesTable()
        {
            StringBuffer htmlTempValue = new StringBuffer();

            htmlTempValue
                    .append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none BGCOLOR=#F0F0F0>" +
                            "<TR><TD COLSPAN=2><b>No Special Dates Found</b></TD></TR>" 
                            + "</TABLE><br>");

            return htmlTempValue.toString();            
        }
    }
}
