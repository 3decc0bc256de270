/*
 * Shows the referral detail records for one group, time frame and referral type, and links each
 * record to its client episode page. The constructor calls loadData at once, so the lists and the
 * epiid lookup map are filled before buildContent or loadChildPage can run. buildContent renders a
 * titled table with an optional non-admit tally and one boxed block per record. Each block links
 * to epiid-N, and loadChildPage turns that path back into a ClientEpisodeInfoReport through the
 * map.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralSourceReferralsDetailsHtmlPage extends HtmlPage
{
    private List<ReferralSourceDetailsJoin> _referralSourceDetails;
    private List<ReferralSourceDetailsJoin> _nonAdmitSummary;
    /**
     * Filled in loadData from _referralSourceDetails and read by getReferralSourceFromEpiid to
     * resolve the id in a child page path.
     */
    private HashMap<Integer, ReferralSourceDetailsJoin> _epiidReferralSourceMap = new HashMap<Integer, ReferralSourceDetailsJoin>(0);
    private IDatabase _db;
    private ActivityReportHelper _helper;
    private TimeFrames _timeFrame;
    private ReferralType _refType;
    private int _groupType;
    private int _groupID;

    /**
     * Constructor for ReferralSourceReferralsDetailsHtmlPage.  Loads the report data immediately.
     * 
     * @param database
     * @param helper
     * @param timeFrame
     * @param refType
     * @param groupType
     * @param groupID
     */
    public ReferralSourceReferralsDetailsHtmlPage(IDatabase database, ActivityReportHelper helper, TimeFrames timeFrame, ReferralType refType, int groupType, int groupID)
    {
        super();
        _db = database;
        _helper = helper;
        _timeFrame = timeFrame;
        _refType = refType;
        _groupType = groupType;
        _groupID = groupID;

        this.loadData();
    }
    
    private void loadData(){
    	// HOLD uses the hospital-hold loader, which takes no group type; every other type goes to
    	// loadReferralSourceDetails with both group fields.
    	if (_refType == ReferralType.HOLD) {
    		_referralSourceDetails = _helper.loadReferralSourceDetailsHospitalHold(_timeFrame, _groupID, _refType);
    	} else
    		_referralSourceDetails = _helper.loadReferralSourceDetails(_timeFrame, _groupID, _groupType, _refType);
        
        //Build up a map to look up the referral source item based on the epiid
        for (ReferralSourceDetailsJoin referralSourceDetailsJoin : _referralSourceDetails)
        {
            // When two records share an epiid, the later one replaces the earlier in the map, so a
            // link from the first block opens the second record.
            _epiidReferralSourceMap.put(referralSourceDetailsJoin.getepiid(), referralSourceDetailsJoin);
        }

        // The summary list is always loaded as NON_ADMIT, whatever _refType is, for the same time
        // frame and group.
        _nonAdmitSummary = _helper.loadReferralSourceDetails(_timeFrame, _groupID, _groupType, ReferralType.NON_ADMIT);
    }
    
    @Override
    public String buildContent(String path)
    {
        // Passing the stored codes keeps the title in step with the records loaded in the
        // constructor.
        return this.buildReferralSourceDetailsReport(_timeFrame.Code, _refType.Code, true);                
    }
    
    @Override
    public IHtmlPage loadChildPage(String path)
    {
        // An empty path addresses this page itself, so no child is returned.
        if (path.length() < 1)
        {
            return null;
        }
        
        IHtmlPage childPage = null;

        if (path.contains("epiid-"))
        {
            // The id is read from the text after the six-character prefix, so the path must start
            // with it; epiid-42 gives 42. A non-numeric remainder makes parseInt throw
            // NumberFormatException.
            int epiid = Integer.parseInt(path.substring("epiid-".length()));
            ReferralSourceDetailsJoin rsdj = getReferralSourceFromEpiid(epiid);

            if (rsdj == null)
            {
                // An epiid that is not in the map gives no child page.
                return null;
            }

            childPage = new ClientEpisodeInfoReport(_db, rsdj);
        }

        // Stays null for paths without the epiid- prefix.
        return childPage;
    }

    /**
     * Returns an empty string when there are no non-admit records; otherwise it returns a table
     * with one row per distinct reason and its count.
     */
    private String buildNonAdmitSummary()
    {
        StringBuffer reason = new StringBuffer();
        
        HashMap<String, Integer> reasonMap = new HashMap<String, Integer>();

        if (_nonAdmitSummary != null && _nonAdmitSummary.size() > 0)
        {
            for (ReferralSourceDetailsJoin item : _nonAdmitSummary)
            {
                String areason = item.getareason();
                // A record without a reason aborts the whole report with a RuntimeException rather
                // than being skipped.
                if(areason == null)
                	{throw new RuntimeException("_nonAdmitSummary contains ReferralSourceDetailsJoin object with null admit reason.");}

                //Tally each reason
                if (!reasonMap.containsKey(areason))
                    reasonMap.put(areason, 1);
                else
                {
                    // Increments the existing count; reasons A, B, A end as A with 2 and B with 1.
                    Integer probeVal = reasonMap.get(areason);
                    probeVal += 1;
                    reasonMap.remove(areason);
                    reasonMap.put(areason, probeVal);
                }
            }

            //Build the top table
            reason.append("<BR><TR><TD><TABLE WIDTH=230 CELLPADDING=1 CELLSPACING=0 BORDER RULES=none BGCOLOR=#E0E0F0>");
            reason.append("<TR><TD colspan=2>");
            reason.append("<b>NON-ADMIT SUMMARY</b>");
            reason.append("</TD></TR>");

            //Populate the table
            for (Map.Entry<String, Integer> entry : reasonMap.entrySet()) 
            {
                // Rows follow HashMap iteration order, so the order of reasons between calls is
                // not fixed.
                String record = String.format("<TR><TD width=20 align=center valign=top>%d</TD><TD valign=top>%s</TD></TR>",entry.getValue(),Utilities.htmlSafe(entry.getKey()));
                reason.append(record);
            }
            reason.append("</TABLE></TR></TD>");
        }
        
        return reason.toString();
    }

    /**
     * The two codes choose only the title and whether the non-admit summary appears. The records
     * listed are always the ones loaded by the constructor, whatever codes are passed.
     */
    public String buildReferralSourceDetailsReport(char timeframe, char refType, boolean print_title)
    {
        StringBuilder ret = new StringBuilder();

        ReferralType referralType = ReferralType.findByCode(refType);

        if (print_title)
        {
            TimeFrames tf = TimeFrames.findByCode(timeframe);
            String title = String.format("%s %s", tf.Description, referralType.Description);

            ret.append(buildPageTitle(title, ""));
        }

        ret.append(String.format("<b><FONT COLOR='red'>%s </FONT></b>", "*Client Episode Info Report data not available for some historical episodes."));

        ret.append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0>");

        // The summary is left out for the six-month-to-date frame and for pending referrals; for
        // any other pairing it appears above the records.
        if (timeframe != TimeFrames.SixMonthToDate.Code &&
        		referralType.Code != ReferralType.PENDING.Code)
        {
            ret.append(buildNonAdmitSummary());
        }

        if (_referralSourceDetails.size() > 0)
        {
            //Populate the table

            for (ReferralSourceDetailsJoin item : _referralSourceDetails)
            {
                ret.append("<TR><TD><TABLE WIDTH='100%' CELLPADDING=3 CELLSPACING=0 frame=border BGCOLOR=#F0F0F0>"); //frame=border overrides bordercolor
                ret.append(String.format("<TR><TD COLSPAN=2><B>%s</B></TD></TR>",Utilities.htmlSafeNA(item.getname())));
                // This href is the path that loadChildPage parses, so the prefix here and the
                // prefix handling there must change together.
                ret.append(String.format("<TR><TD COLSPAN=2><a href=\"epiid-%d\">Client Episode Info</a></TD></TR>", item.getepiid()));
                ret.append(String.format("<TR><TD><B>Branch</TD><TD>%s</B></TD></TR>", Utilities.htmlSafeNA(item.getrbranch())));
                ret.append(String.format("<TR><TD>Branch Name</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getrbranchname())));
                ret.append(String.format("<TR><TD>Referral Date</TD><TD>%s</TD></TR>", item.getrdate() == null?"":HDateTime.DateFormat_MDY.format(item.getrdate())));
                ret.append(String.format("<TR><TD>Referral Source</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getrsource())));
                ret.append(String.format("<TR><TD>Referral Contact</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getrcontact())));
                ret.append(String.format("<TR><TD>Primary Physician</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getPrimaryPHysicianName())));
                ret.append(String.format("<TR><TD>Payor</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getrpayor())));
                
                // A pending referral has no admit date yet, so a missing date shows empty.
                if (Utilities.toBoolean(item.getadmitted()))
                    ret.append(String.format("<TR><TD>Admitted</TD><TD>%s</TD></TR>", item.getadate() == null?"":HDateTime.DateFormat_MDY.format(item.getadate())));
                else
                    ret.append(String.format("<TR><TD>Non-Admitted</TD><TD>%s<br>%s</TD></TR>", item.getadate() == null?"":HDateTime.DateFormat_MDY.format(item.getadate()), Utilities.htmlSafeNA(item.getareason())));
                // The discharge row is written only when the discharged flag converts to true;
                // otherwise no row appears.
                if (Utilities.toBoolean(item.getdischarged()))
                    ret.append(String.format("<TR><TD>Discharged</TD><TD>%s<br>%s</TD></TR>", item.getddate()==null?"":HDateTime.DateFormat_MDY.format(item.getddate()), Utilities.htmlSafeNA(item.getdreason())));
                ret.append(String.format("<TR><TD>Service Line</TD><TD>%s</TD></TR>", Utilities.htmlSafeNA(item.getSL_description())));
                ret.append(String.format("<TR><TD COLSPAN=2><B>%s</B></TD></TR>", Utilities.htmlSafeNA(item.getstatus())));
                ret.append("</TABLE></TR></TD>");
            }
        }
        else
        {
            //Populate the table with no item, state unavailable
            ret.append("<TR><TD><TABLE WIDTH='100%' CELLPADDING=3 CELLSPACING=0 frame=border BGCOLOR=#F0F0F0><TR><TD><H4>** NONE FOR THIS VIEW **</H4></TD></TR></TABLE></TR></TD>");
        }

        ret.append("</TABLE>");

        return ret.toString();
    }
    
    /**
     * Null or negative ids return null without touching the map; any other id missing from the map
     * also gives null.
     */
    public ReferralSourceDetailsJoin getReferralSourceFromEpiid(Integer epiid)
    {
        if (epiid == null || epiid < 0)
            return null;
        else
            return _epiidReferralSourceMap.get(epiid);
    }
}
