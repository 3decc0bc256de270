/*
 * Renders the HTML detail page for a single call, optionally followed by two referral-source
 * reports. buildContent calls buildHTMLString with the stored call id. That method looks up the
 * call row and replaces the group id and type with the call's office id and type. It then writes a
 * navigation bar and the time and mileage summary, followed by contacts, expenses, deliverables
 * and comment tables whenever each query returns rows. The activity summary and referral-source
 * details sections follow when their flags are set; both rely on the ActivityReportHelper, which
 * the constructor creates only when either flag is true. loadChildPage reacts to links on the page
 * by changing the stored timeframe or opening a referrals page, so a later build uses the updated
 * timeframe.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.db.query.CallsReportQuery;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.TimeZone;

public class CallsViewHtmlPage extends HtmlPage
{
    RslState _rslstate = null;

    private IDatabase _db;
    /**
     * Starts as CurrentMonth but is overwritten by the constructor; loadChildPage may change it
     * afterwards.
     */
    private TimeFrames _timeFrame = TimeFrames.CurrentMonth;   
    private Long _callId;
    private boolean _showReferralSourceActivity; 
     private boolean _showReferralSourceDetails;
     /**
      * These hold the constructor's values at first. buildHTMLString replaces both with the office
      * id and type from the call row when the call is found, and later reports and child pages use
      * the replaced values.
      */
     private int _groupId;
     private int _groupType;
     
    /**
     * The only referral type passed to the details report built in buildHTMLString.
     */
    private static final ReferralType _refType = ReferralType.REFERRAL;
     
     /**
      * Null until buildHTMLString runs with details enabled; getDetails returns whatever the
      * latest build created.
      */
     private ReferralSourceReferralsDetailsHtmlPage _detailReport;
     
    private ActivityReportHelper _activityReportHelper;

    public CallsViewHtmlPage(RslState rslState, IDatabase db,
                    int groupId, int groupType,
                    TimeFrames timeFrame, 
                    boolean showReferralSourceActivity,
                    boolean showReferralSourceDetails,
                    Long callId)
    {
        _rslstate = rslState;
        _db = db;
        _timeFrame = timeFrame;
        _callId = callId;
        _showReferralSourceActivity = showReferralSourceActivity;
        _showReferralSourceDetails = showReferralSourceDetails;
        _groupId = groupId;
        _groupType = groupType;
        
        // Construct the helpers we need
        if (_showReferralSourceActivity || _showReferralSourceDetails)
        {
            // Left null otherwise; every use of it sits behind one of these two flags.
            _activityReportHelper = new ActivityReportHelper(db, rslState);
        }
    }
    public String getAsHtml(String text)
    {
        return String.format("<LI>%s</LI>", text);
    }
    
    String getGroupText(int typeCode, int ID)
    {
        return RslUtilities.getGroupText(_db, typeCode, ID);
    }
    
    /**
     * Returns an empty string when value is null or empty, so a missing field drops its whole row.
     * An empty label, or the label "01/01/1900", yields one cell spanning both columns; otherwise
     * label and value get separate cells. Bold wraps each text in the infobold span. Neither text
     * is escaped here, so callers that need escaping do it first.
     */
    String formatRow(String label, String value, boolean useBoldStyle)
    {
        StringBuffer sb = new StringBuffer();
         if (!Utilities.isNullOrEmpty(value))
         {
             
             if (Utilities.isNullOrEmpty(label) || label.equals("01/01/1900"))
             {
                 sb.append("<TR><TD COLSPAN=2>");
                 if(useBoldStyle)
                 {
                	 sb.append("<span class='infobold'>"+value+"</span>");  
                 }
                 else
                 {
                     sb.append(value);
                 }
                 
                 sb.append("</TD></TR>");
             }
             else
             {
                
                 sb.append("<TR><TD VALIGN=TOP>");
                 if(useBoldStyle)
                 {
                	 sb.append("<span class='infobold'>"+label+"</span>");  
                 }
                 else
                 {
                	 sb.append(label);
                 }     
                 sb.append("</TD><TD>");
                 if(useBoldStyle) 
                 {
                	 sb.append("<span class='infobold'>"+value+"</span>");
                 }
                 else
                 {
                     sb.append(value);
                 }
                 sb.append("</TD></TR>");     
             }
         }
        return sb.toString();
    }
    
    /**
     * A null Integer becomes an empty string and so produces no row; e.g. a missing mileage leaves
     * the Mileage row out.
     */
    String formatRow(String label, Integer value)
    {
        String rhs = (value != null) ? value.toString() : "";
        return formatRow(label, rhs);
    }

    /**
     * Escapes the value before calling the three-argument overload; the label is written as given.
     */
    String formatRow(String label, String value)
    {
        return formatRow(label, Utilities.htmlSafe(value),false);
    }
    
    /**
     * The title is inserted unescaped as an H3 in a first row spanning both columns; every
     * startTable must be paired with endTable to close TBODY and TABLE.
     */
    void startTable(String title, boolean hasBorder, StringBuffer sb)
    {
        sb.append(String.format("<TABLE WIDTH=220 CELLPADDING=3 CELLSPACING=0 %s>", ((hasBorder) ? "BORDER RULES=none FRAME=below" : "") ) );
        sb.append("<TBODY BGCOLOR='WHITE'>");
        sb.append("<TR><TD COLSPAN=2>");
        sb.append("<H3>" + title + "</H3>");
        sb.append("</TD></TR>");
    }
    
    void endTable(StringBuffer sb)
    {
        sb.append("</TBODY></TABLE>");
    }
    
    String buildHTMLString(long callId, char timeFrameCode)
    {
        StringBuffer sb = new StringBuffer(); 
        IQueryResult call = CallsReportQuery.getCallsByCallId(_db, callId);  
        // All call sections are written only when the lookup returns a row; the referral sections
        // further down are written either way.
        if(call.moveNext())
        {
            _groupId = call.getIntAt("officeid");
            _groupType = call.getIntAt("officetype"); 
               
            sb.append("<A NAME=\"top\"></A>");   
            sb.append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BGCOLOR=#E0E0E0><TR>");
            if (_showReferralSourceActivity)
            {
                // These links point to the S and D anchors of the sections appended at the end of
                // the page.
                sb.append("<TD><a href=\"#S\" style=\"text-decoration:none\"><B><SMALL>REFERRAL SOURCE SUMMARY</SMALL></B></TD>");
            }
            if (_showReferralSourceDetails)
            {
                sb.append("<TD><a href=\"#D\" style=\"text-decoration:none\"><B><SMALL>REFERRAL SOURCE DETAILS</SMALL></B></TD>");
            }
            
            sb.append("</TR></TABLE>");
            sb.append("<Referral source not found>");
            
            // The group text for the call's office becomes the title of the summary table.
            startTable(getGroupText(_groupType,_groupId), true, sb);
            HDateTime callTime = call.getDateTimeAt("calldate"); 
            // show the call time in the database time zone, falling back to GMT-8
            String timeZone = Settings.DB_TIME_ZONE.getValue();
            HDateTime.setTimeZone(TimeZone.getTimeZone(timeZone == null ? "GMT-8:00" : timeZone));
            sb.append(formatRow("", Utilities.htmlSafe(HDateTime.TimeFormat_HM_AMPM.format(callTime))));
            int duration = call.getIntAt("duration");
            // Duration is split with integer division and remainder by 60, so 135 becomes "2 hr 15
            // min".
            sb.append(formatRow("Duration", String.format("%d hr %d min", (duration / 60), duration % 60)));
            sb.append(formatRow("Start odometer (mi)", call.getIntAt("startodometer")));
            sb.append(formatRow("End odometer (mi)", call.getIntAt("endodometer")));
            sb.append(formatRow("Mileage", call.getIntAt("mileage")));
            endTable(sb);

                                          
           // append contacts if there are any
            int type = call.getIntAt("officetype");
            // Contacts are queried by the call's office type as well as the call id.
            IQueryResult callContacts = CallsReportQuery.getCallContacts(_db, type, callId);
            if (callContacts.hasRows())
            {
                startTable( "Contacts",true,sb);
                while (callContacts.moveNext())
                {
                    String displayName = RslUtilities.getDisplayableName(
                                callContacts.getStringAt("title"),
                                callContacts.getStringAt("firstname"),
                                callContacts.getStringAt("lastname"));    
                    sb.append(formatRow("", displayName));
                }
                endTable(sb);
            }
            // Each result set is closed after its section, whether or not it had rows.
            callContacts.close(); 
            // append expenses if there are any
            IQueryResult callExpenses = CallsReportQuery.getCallExpenses(_db, callId);
            if (callExpenses.hasRows())
            {
                startTable( "Expenses",true,sb);
                double totalExpense = 0;
                // Each expense adds three rows. The bold first row goes through the three-argument
                // formatRow, so its description is escaped explicitly; vendor and reason go
                // through the escaping overload.
                while (callExpenses.moveNext())
                {
                    // first row is amount - description
                    sb.append(formatRow("", String.format("$%.2f - %s", 
                                    callExpenses.getDoubleAt("amount"), 
                                    Utilities.htmlSafe(callExpenses.getStringAt("description"))),true));
                    // second row is vendor
                    sb.append(formatRow("", callExpenses.getStringAt("vendor")));
                    // third row is reason
                    sb.append(formatRow("", callExpenses.getStringAt("reason")));
                    // Sums every expense amount for the closing total, e.g. 12.50 and 7.25 give
                    // "Total: $19.75".
                    totalExpense = totalExpense + callExpenses.getDoubleAt("amount");
                }
                sb.append(formatRow("", String.format("Total: $%.2f", totalExpense)));
                endTable(sb);
            }
            callExpenses.close();
            
            // append deliverables if there are any
            IQueryResult callDeliverables = CallsReportQuery.getCallDeliverables(_db, callId);
            if (callDeliverables.hasRows())
            {
                startTable( "Deliverables",true,sb);
                while (callDeliverables.moveNext())
                {
                    sb.append(formatRow("", String.format("%s - %d",
                                    callDeliverables.getStringAt("description"), 
                                    callDeliverables.getIntAt("quantity"))));
                }
                endTable(sb);
            }
            callDeliverables.close();
            
            // append comment details if there are any
            IQueryResult details = CallsReportQuery.getCallCommentDetails(_db, callId);
            if (details.hasRows())
            {
                startTable( "Details",true,sb);
                while (details.moveNext())
                {
                    sb.append(formatRow("", details.getStringAt("notetext")));
                }
                endTable(sb);
            }
            details.close();
        }
        
        // Closed even when no call row was found.
        call.close(); 
        
        // Append Referral Source Activity info
        if (_showReferralSourceActivity)
        {
            // The summary table below uses the current timeframe plus the group id and type, which
            // by now may come from the call row.
            sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0>");
            sb.append("<TR><TD><H3><A NAME=\"S\">Activity Summary</A></H3></TD>"); 
            sb.append("<TD ALIGN=RIGHT><a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B></TD></TR>");    
            sb.append("</TABLE>");
            // Build the summary of all referral types
            String result = _activityReportHelper.buildReferralSourceSummaryTable(_timeFrame, _groupId, _groupType);
            sb.append(result);             
         }
        
         if (_showReferralSourceDetails)
         {
             sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0>");
             sb.append("<TR><TD><H3><A NAME=\"D\">Referral Source Detail</A></H3></TD>"); 
             sb.append("<TD ALIGN=RIGHT><a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B></TD></TR>");    
             sb.append("</TABLE>");
             
             // A new details page is built on each render and kept in _detailReport for
             // getDetails.
             _detailReport= new ReferralSourceReferralsDetailsHtmlPage(_db, _activityReportHelper, _timeFrame, _refType,_groupType ,_groupId);
             // Build the HTML table for the referrals of this type
             String result = _detailReport.buildReferralSourceDetailsReport(_timeFrame.Code, _refType.Code, false);
             sb.append(result);             
         }   
         
        return sb.toString();
    }        
    
    /**
     * Any exception from findByCode is taken to mean the character is not a timeframe code.
     */
    private boolean isTimeFrameLink(char what) {
        try {
            TimeFrames.findByCode(what);
            return true;
        }
        catch (Exception e) {return false;}
    }
    
    /**
     * Same test as isTimeFrameLink, applied to referral type codes.
     */
    private boolean isReferralTypeLink(char what) {
        try {
            ReferralType.findByCode(what);
            return true;
        }
        catch (Exception e) {return false;}
    }

    @Override
    public String buildContent(String queryString)
    {
        return buildHTMLString(_callId, _timeFrame.Code);
    }

    @Override
    public IHtmlPage loadChildPage(String pageLink) {
        // Links are handled only while the activity section is shown.
        if (Utilities.isNullOrEmpty(pageLink)) return null;
        
        // Handle the activity links from here...
        if (!_showReferralSourceActivity) return null;
        
        // Only the first character is examined. Timeframe codes are checked before referral type
        // codes, so a character valid as both is treated as a timeframe.
        char code = pageLink.charAt(0);
        
        // See if it's a time frame link
        if (isTimeFrameLink(code)) {
            // The new timeframe is stored and null is returned, so no child page opens.
            _timeFrame = TimeFrames.findByCode(pageLink.charAt(0));
            return null;
        }
        
        // See if it's a referral type link
        if (isReferralTypeLink(code)) {
           ReferralType type = ReferralType.findByCode(code);
           // Each listed referral type opens a referrals page for this group and the current
           // timeframe; any other type falls through to null.
           switch (type)
           {
               case ADMIT:
               case DISCHARGED:
               case HOLD:
               case NON_ADMIT:
               case PENDING:
               case REFERRAL:
                   return new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, type, _groupId);  
           }
        }
        
        return null;
    }
    
    /**
     * Null until a build has included the referral-source details section.
     */
    public ReferralSourceReferralsDetailsHtmlPage getDetails()
    {
        return _detailReport;
    }
}
