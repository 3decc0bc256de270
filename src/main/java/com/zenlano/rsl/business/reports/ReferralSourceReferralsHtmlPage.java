/*
 * Lists referral sources for one time frame and referral type, with a count per source, and opens
 * a detail page for the chosen source. Every constructor goes through commonConstruction, which
 * loads _poList for HOLD and _officeList for any other type, so only the list matching _refType is
 * filled. populateHtmlTable branches on that same _refType. Each row carries a link of the form
 * code-type-id, which loadChildPage splits on DIVIDER to build a
 * ReferralSourceReferralsDetailsHtmlPage.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.interfaces.constants.GroupType;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.List;

public class ReferralSourceReferralsHtmlPage extends HtmlPage
{
    private ReferralType _refType;
    private TimeFrames _timeFrame;
    private IDatabase _db;
    /**
     * Stays null with the four-argument constructor, and that null reaches the loaders unchanged.
     */
    private List<Integer> _officeIDList;
    private List<ActivitySummaryReferralSourceOffice> _officeList;
    private List<ActivitySummaryReferralSourcePO> _poList;
    private ActivityReportHelper _activityReportHelper;
    private String _title = null;
    /**
     * Separates the three fields of each row link; split reads it as a regular expression, and a
     * single hyphen there matches itself.
     */
    private final static String DIVIDER = "-";

    public ReferralSourceReferralsHtmlPage(IDatabase database, ActivityReportHelper helper, TimeFrames timeFrame, ReferralType refType)
    {
        commonConstruction(database, helper, timeFrame, refType, null);
    }
    
    public ReferralSourceReferralsHtmlPage(IDatabase database, ActivityReportHelper helper, TimeFrames timeFrame, ReferralType refType, Integer officeID)
    {
        // Wraps the single id in a one-element list so all constructors share the list-based
        // loaders; a null officeID becomes a list holding null.
        List<Integer> officeidList = new ArrayList<Integer>();
        officeidList.add(officeID);

        commonConstruction(database, helper, timeFrame, refType, officeidList);
    }
    
    public ReferralSourceReferralsHtmlPage(IDatabase database, ActivityReportHelper helper, TimeFrames timeFrame, ReferralType refType, List<Integer> officeIDList)
    {
        commonConstruction(database, helper, timeFrame, refType, officeIDList);
    }
    
    private void commonConstruction(IDatabase database, ActivityReportHelper helper,
    		                        TimeFrames timeFrame, ReferralType refType,
    		                        List<Integer> officeIDList)
    {
        _db = database;
        _activityReportHelper = helper;
        _timeFrame = timeFrame;
        _refType = refType;
        _officeIDList = officeIDList;

        // Only one list is loaded and the other stays null, so populateHtmlTable must test exactly
        // this condition.
        if (refType == ReferralType.HOLD)
            _poList = _activityReportHelper.loadReferralSourcePhysicianOffices(_timeFrame, _refType, _officeIDList);
        else
            _officeList = _activityReportHelper.loadReferralSourceOffices(timeFrame, refType, _officeIDList);
    }
    
    public void setTitle(String title)
    {
        _title = title;
    }
    
    /**
     * Builds the title on first use and caches it; setTitle replaces the cached value at any time,
     * and passing null makes the next call rebuild it. HOLD adds an escaped [by Primary Physician]
     * after the type description.
     */
    public String getTitle()
    {
        if (_title == null)
        {
            _title = String.format("%s %s%s"
                    ,_activityReportHelper.getActivitySummaryHtmlTitle(_timeFrame, _refType)
                    ,_refType.Description
                    ,_refType == ReferralType.HOLD ? Utilities.htmlSafe("[by Primary Physician]") : ""
                    );
        }
        
        return _title;
    }
    
    private String buildReferralSourceReferralsReport()
    {
        // This calls the single-argument static buildPageTitle declared below, which escapes the
        // title text.
        return buildPageTitle(getTitle()) 
                + "<div><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none BGCOLOR=#F0F0F0>"
                + "<TABLE><TR><TD WIDTH=20></TD><TD></TD></TR>"   
                + populateHtmlTable()
                + "</TABLE></TABLE>";
    }

    private String populateHtmlTable()
    {
        StringBuffer tableString = new StringBuffer();
        if (_refType == ReferralType.HOLD)
        {
            for (ActivitySummaryReferralSourcePO po : _poList)
            {
                // HOLD rows link as H-0-poid with the last and first names, so H-0-17 later
                // reaches the details page as group type 0 and group id 17.
                tableString.append(String.format(	"<TR><TD class='infoStrong'>%d</TD>"
                                                        + "<TD class='infoStrong'>" 
                                                        + "<A HREF=\"H-%d-%d\" style=\"text-decoration:none\">%s, %s</A>"
                                                   + "</TD></TR>",
                                                    po.get_pocount(),
                                                    0, po.get_poid(), Utilities.htmlSafe(po.get_lastname()), Utilities.htmlSafe(po.get_firstname())));
            }
        }
        else
        {
            for ( ActivitySummaryReferralSourceOffice item : _officeList)
            {
                // Physician offices are styled with the infoStrong class; other office types use
                // bold tags instead, with the same link form.
                if(item.get_officetype() == GroupType.PhysicianOffice.ID){
                    tableString.append( String.format(  "<TR><TD class='infoStrong'>%d</TD>"
                                                        + "<TD class='infoStrong'>" 
                                                        + "<A HREF=\"%c-%d-%d\" style=\"text-decoration:none\">%s</A>"
                                                      + "</TD></TR>",	    
                                                        item.get_rcount(),
                                                        _refType.Code, item.get_officetype(), item.get_officeid(), Utilities.htmlSafe(item.get_lastname())
                                                    ));
                }
                else{
                    tableString.append( String.format(  "<TR><TD><B>%d</B></TD>"
                                                        + "<TD>" 
                                                        + "<A HREF=\"%c-%d-%d\" style=\"text-decoration:none\"><B>%s</B></A>"
                                                      + "</TD></TR>",	    
                                                        item.get_rcount(),
                                                        _refType.Code, item.get_officetype(), item.get_officeid(), Utilities.htmlSafe(item.get_lastname())
                                                    ));
                }
            }
        }
        // An empty loaded list leaves the buffer empty, which is what triggers the NONE row.
        if(tableString.length() < 1)
        {
            tableString.append("<TR><TD class='infoString'>** NONE FOR THIS VIEW **</TD></TR>");
        }

        return tableString.toString();
    }

    public static String buildPageTitle(String item)
    {
        // Escapes the whole title and places it under a horizontal rule in an rptTitle div.
        return String.format("<hr><div class='rptTitle'>%s</div>", Utilities.htmlSafe(item));
    }    

    @Override
    public String buildContent(String path)
    {
        return buildReferralSourceReferralsReport();
    }

    @Override
    public IHtmlPage loadChildPage(String path)
    {
        // Paths shorter than three characters cannot hold code, type and id, so they return null.
        if (path.length() < 3)
        {
            return null;
        }
        else
        {
            // A-2-15 splits into A, 2 and 15. The first character of the first token is the type
            // code, 2 becomes the group type and 15 the group id for the details page. Fewer than
            // three tokens throws ArrayIndexOutOfBoundsException; non-numeric fields throw
            // NumberFormatException.
            String[] tokens = path.split(ReferralSourceReferralsHtmlPage.DIVIDER);

            ReferralType refType = ReferralType.findByCode(tokens[0].charAt(0));
            int code = Integer.parseInt(tokens[1]);
            int id = Integer.parseInt(tokens[2]);

            return new ReferralSourceReferralsDetailsHtmlPage(_db, _activityReportHelper, _timeFrame, refType, code, id);
        }
    }  
}
