/*
 * Builds the HTML page for one referral-source group, shown as a physician when the type is 0 and
 * by name otherwise, and routes the links clicked in it. buildContent picks the time frame from an
 * optional link and calls buildHtmlString, which loads a GroupInfo through getGroupInfo and then
 * appends each section in turn, from the navigation bar down to the calls table. onLink opens a
 * client episode report for "client" links, and loadChildPage turns the other link forms into
 * child pages or a phone dial. The fields _timeFrame and _detailReport are shared state: both are
 * set while content is built and read later by loadChildPage, so buildContent must run before
 * episode links can resolve.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.reports.cag.CAGReportHelper;
import com.zenlano.rsl.business.reports.unsigneditems.UnsignedItemsReportHelper;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.query.GroupsViewReportQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesCAGQuery;
import com.zenlano.rsl.db.query.ReferralSourceDetailsJoinQuery;
import com.zenlano.rsl.interfaces.constants.GroupType;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.List;

public class GroupsViewHtmlPage extends HtmlPage
{
    private static final String NO_CLIENT_DATA = "No Information Available for this Client";
    protected static final String LINK_SEPARATOR = "-";
    private static final int GROUPTYPE_FACILITY = -2;
    private static final char LINK_TYPE_CONTACT = 'T';
    private static final char LINK_TYPE_CALL = 'C';
    private static final String DIVIDER = "-";
    private static final String CONTACT_LINK = "<TR><TD COLSPAN=2><a href=\"T-%d\" style=\"text-decoration:none\"><B>%s %s %s</a></B></TD></TR>";
    private static final String CONTACT_NOLINK =  "<TR><TD COLSPAN=2>%s %s %s</TD></TR>";
    /**
     * Referral type used for the embedded detail report in buildHtmlString.
     */
    private static final ReferralType _refType = ReferralType.REFERRAL;
    
    RslState _rslstate = null;
    IBaseView _view = null;
    private int _groupId;
    private int _groupType;
    /**
     * A value of -1 hides both the unsigned-orders and unsigned-F2F sections and their navigation
     * links.
     */
    private int _physicianID;
    private IDatabase _db;
    /**
     * The constructor overwrites this default, and buildContent replaces it when a time-frame link
     * arrives; loadChildPage passes the current value on to the child pages it creates.
     */
    private TimeFrames _timeFrame = TimeFrames.CurrentMonth;
    /**
     * Stays null until buildHtmlString has run once; loadChildPage returns null for "epiid-" links
     * while it is null.
     */
    ReferralSourceReferralsDetailsHtmlPage _detailReport;
    UnsignedItemsReportHelper _unsignedOrdersReport;
    ActivityReportHelper _activityReportHelper;
    
    public GroupsViewHtmlPage(RslState state, IBaseView view, IDatabase db, int id, int groupType, TimeFrames timeFrame, int physicianID)
    {
        _db = db;
        _rslstate = state;
        _view = view;
        _groupId = id;
        _groupType = groupType;
        _physicianID = physicianID;
        _timeFrame = timeFrame;
        // Both helpers are built once per page and reused on every rebuild; the unsigned-items
        // helper is bound to the group id passed here.
        _unsignedOrdersReport = new UnsignedItemsReportHelper(db, id);
        _activityReportHelper = new ActivityReportHelper(_db, _rslstate);
    }
    
    /**
     * Returns an empty string when info is null, so optional values drop out of the page without a
     * row. A null or empty label, or the placeholder date "01/01/1900", gives one cell spanning
     * both columns; otherwise the label and info go in two cells. redify wraps the text in an
     * infobold span, and isReddify adds the red colour attribute to that span.
     */
    private String formatRow(String label, String info, boolean redify, boolean isReddify)
    {
        String redDelimiter =  (isReddify ? "color='red'" : "");
        
        StringBuffer sb = new StringBuffer();
        if (info != null)
        {
            if (Utilities.isNullOrEmpty(label) || label.equals("01/01/1900"))
            {
                sb.append("<TR><TD COLSPAN=").append(2).append(">");
                if (redify) 
                {
                    // info is joined into the format pattern itself, and the single %s receives
                    // the colour attribute (or an empty string).
                    sb.append(String.format("<span class='infobold' %s>"+ info + "</span>",redDelimiter));
                }
                else 
                {
                    sb.append(info);
                }
                sb.append("</TD></TR>");
            }
            else
            {
                sb.append("<TR><TD VALIGN=TOP>");
                if (redify) 
                {
                    sb.append(String.format("<span class='infobold' %s>"+ label + "</span>", redDelimiter));
                }
                else 
                {
                    sb.append(label);
                }
                sb.append("</TD>").append("<TD>");
                if (redify) 
                {
                    sb.append(String.format("<span class='infobold' %s>"+ info + "</span>",redDelimiter));
                }
                else 
                {
                    sb.append(info);
                }
                sb.append("</TD></TR>");
            }            
        }
        return sb.toString();
    }
        
    private String formatRow(String label, String info)
    {
        return formatRow(label, info, false, false);
    }
    
    /**
     * Opens a 220-wide table with a white body and an H3 title row; showBorder draws only a rule
     * below the table. Each caller closes the table with endTable.
     */
    private String startTable(String title, boolean showBorder)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("<TABLE WIDTH=220 CELLPADDING=3 CELLSPACING=0 %s>",
                                (showBorder ? "BORDER RULES=none FRAME=below" : "")));
        sb.append("<TBODY BGCOLOR='WHITE'>");
        sb.append("<TR><TD COLSPAN=2>");
        sb.append("<H3>" + title + "</H3>");
        sb.append("</TD><TR>");
        return sb.toString();
    }

    private String buildHtmlString(int id, int type, boolean showLinks, char timeframe)
    {
        final GroupInfo groupInfo;
        StringBuffer sb = new StringBuffer();

        groupInfo = getGroupInfo(id, type);
        if (groupInfo != null)
        {
            // These overwrite the id read from the query with the id passed in, so the priority
            // and location queries below look up the same id the page was opened with.
            groupInfo.set_id(id);
            groupInfo.set_groupType(type);
            // HEADER
            sb.append("<A NAME=\"top\"></A>");

            sb.append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BGCOLOR=#E0E0E0>");
            sb.append("<TR>");
            sb.append("<TD>").append("<a href=\"#S\" style=\"text-decoration:none\"><B><SMALL>SUMMARY</SMALL></B>" + "</TD>");            
            sb.append("<TD>").append("<a href=\"#D\" style=\"text-decoration:none\"><B><SMALL>DETAILS</SMALL></B>" + "</TD>");
            sb.append("</TR>");

            sb.append("<TR>");
            sb.append("<TD>").append("<a href=\"#C\" style=\"text-decoration:none\"><B><SMALL>CALLS</SMALL></B>" + "</TD>");
            // The U and F anchors are linked here only when a physician id is set, matching the
            // sections appended further down under the same condition.
            if (_physicianID != -1)
            {
                sb.append("<TD>").append("<a href=\"#U\" style=\"text-decoration:none\"><B><SMALL>UNSIGNED ORDERS</SMALL></B>" + "</TD>");
                sb.append("<TD>").append("<a href=\"#F\" style=\"text-decoration:none\"><B><SMALL>UNSIGNED F2F</SMALL></B>" + "</TD>");
                sb.append("</TR>");
            }
            else
            {
                sb.append("</TR>");
            }
            sb.append("</TABLE>");
            
            // GROUP (type 0 is a physician, shown by first and last name)
            sb.append(startTable((type == 0)
                                        ? String.format("%s %s",Utilities.htmlSafe(groupInfo.get_firstname()),Utilities.htmlSafe(groupInfo.get_lastname()))
                                        : String.format("%s",Utilities.htmlSafe(groupInfo.get_name())), true));

            // A null address gives a null info, which formatRow turns into no row at all.
            sb.append(formatRow("", (groupInfo.get_address() == null) ? null : Utilities.htmlSafe(groupInfo.get_address())));

            sb.append(formatRow("",String.format("%s, %s %s",
                                Utilities.htmlSafe(groupInfo.get_city()),Utilities.htmlSafe(groupInfo.get_state()), Utilities.htmlSafe(groupInfo.get_zip()))));

            // A non-empty phone becomes a dial link; the null label makes it span both columns.
            // Its "phone:" form is what isPhoneNumber and launchDialer recognise when it is
            // clicked.
            if(!Utilities.isNullOrEmpty(groupInfo.get_phone()))
            	 sb.append(formatRow(null, RslUtilities.makePhoneLink("Phone: ",Utilities.htmlSafe(groupInfo.get_phone()))));
            else
        	   sb.append(formatRow("Phone", Utilities.htmlSafe(groupInfo.get_phone())));
           
            sb.append(formatRow("Fax", Utilities.htmlSafe(groupInfo.get_fax())));
            
            sb.append (this.endTable());

            // SPECIALTY
            if (type == 0)
            {
                // Only the first specialty row is shown; the section is left out when the query
                // has no rows.
                IQueryResult qrSpec = GroupsViewReportQuery.getSpecialtiesDescriptions(_db, groupInfo.get_spid());
                if (qrSpec.moveNext())
                {
                    sb.append(startTable("Specialty", true));
                    sb.append(formatRow("", Utilities.htmlSafe(qrSpec.getStringAt(0))));
                    sb.append (this.endTable());
                }
                qrSpec.close();
            }

            // PRIORITY
            IQueryResult priorities = GroupsViewReportQuery.getPriorities(_db, type, groupInfo.get_id());
            // The CAG priority view replaces the plain priority section only when the setting is
            // enabled, the group is a physician office, and CAG data exists for this id. The
            // priorities result is closed in both branches.
            if (Settings.ENABLE_RSL_CAG.getValueAsBoolean() && 
                    GroupType.PhysicianOffice.equals(_groupType) &&
                    PhysicianOfficesCAGQuery.loadForID(_groupId,_db) != null)
            {
                priorities.close();
                CAGReportHelper cagReportHelper = new CAGReportHelper(_db, _rslstate);
                sb.append(cagReportHelper.buildCAGPriorityHtml(_groupId));
                sb.append("<HR>");
            }
            else
            {
                // Only the first priority row is used, and only its first character; the
                // placeholder text is kept when no row exists.
                String sPrio = "< No priority assigned >";
                if (priorities.moveNext())
                {
                    sPrio = String.format("%c", priorities.getCharAt(0));
                }
                priorities.close();
                
                sb.append(startTable("Priority", true));
                sb.append(formatRow("", sPrio));
                sb.append (this.endTable());
            }

            // LOCATION
            IQueryResult locations = GroupsViewReportQuery.getLocations(_db, type, groupInfo.get_id());
            // Shows the first location row only, with a fallback text when there is none.
            String sLoc = "Unknown location";
            if (locations.moveNext())
                sLoc = Utilities.htmlSafe(locations.getStringAt(0));
            locations.close();
            sb.append(startTable("Location", true));
            sb.append(formatRow("", sLoc));
            sb.append (this.endTable());

            //////////// Provider Link Last Access Info. ////////////
            
            IQueryResult hccUse = GroupsViewReportQuery.getHCCUse(_db, id);
            // Each row gives a role, a first and last name and a last sign-in date formatted as
            // M/D/Y. With no rows, a red bold notice is shown in place of the list.
            if (hccUse.hasRows())
            {
            	sb.append(startTable("Provider Link Use", true));
    
            	while(hccUse.moveNext())
            	{
            		
            		 HDateTime lastSignInDate = hccUse.getDateTimeAt("lastsignin");
            		 String signInDate= HDateTime.DateFormat_MDY.format(lastSignInDate);
            		            		 
            		 String columnName = Utilities.htmlSafe(hccUse.getStringAt("role"));
            		 String name = String.format("%s %s", Utilities.htmlSafe(hccUse.getStringAt("firstname")) , Utilities.htmlSafe(hccUse.getStringAt("lastname")));
            		 sb.append(String.format("<TR><TD>%s - %s<br>Last Sign-in: %s</TD></TR>",columnName,name,signInDate));
            	}
            	sb.append(this.endTable());
            }
            
            else
            {
            	sb.append(startTable("Provider Link Use", true));
            	sb.append(formatRow("", "No record of physician using Provider Link",true,true));
            	sb.append (this.endTable());
            }
            
            // Closed after both branches, so the result is released whether or not rows were read.
            hccUse.close();

            // CONTACTS
            IQueryResult contacts = GroupsViewReportQuery.getContacts(_db, id, type);
            sb.append(startTable("Contacts", true));
            while (contacts.moveNext())
            {
                // Column 0 is the contact key used in the link; columns 1 to 3 are the three name
                // parts shown in the row.
                int key = contacts.getIntAt(0);

                // With links, the row points to "T-<key>", for example "T-42", which loadChildPage
                // splits on the separator to open the contact page for id 42.
                sb.append((showLinks) ? String.format(CONTACT_LINK, key, Utilities.htmlSafe(contacts.getStringAt(1)), Utilities.htmlSafe(contacts.getStringAt(2)), Utilities.htmlSafe(contacts.getStringAt(3)))
                        : String.format(CONTACT_NOLINK, Utilities.htmlSafe(contacts.getStringAt(1)), Utilities.htmlSafe(contacts.getStringAt(2)), Utilities.htmlSafe(contacts.getStringAt(3))));
            }
            contacts.close();
            sb.append (this.endTable());

            // facility data
            if ((type == GROUPTYPE_FACILITY) &&
            	((groupInfo.get_parentCompany() != null) && (groupInfo.get_parentCompany().length() > 0))) {
	            // Shown only when the type equals GROUPTYPE_FACILITY and the parent company is
	            // non-empty.
	            sb.append(startTable("Parent Company", true));
	            sb.append(formatRow("", Utilities.htmlSafe(groupInfo.get_parentCompany())));
	            sb.append (this.endTable());
            }
            
            // Comments are shown only when non-empty; getGroupInfo fills them only for type 1.
            if (groupInfo.get_comments() != null && groupInfo.get_comments().length() > 0)
            {	
            	sb.append(startTable("Comments", true));
            	sb.append(formatRow("", Utilities.htmlSafe(groupInfo.get_comments())));
            	sb.append(this.endTable());
            }
                                                               
            // UNSIGNED ITEMS REPORTS
            if (_physicianID != -1)
            {
                // Each report section below opens with a small header table whose anchor matches a
                // navigation link at the top of the page, plus a TOP link back to the "top"
                // anchor.
                sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0><TR><TD><H3>").append("<A NAME=\"U\">Unsigned Orders</A></H3>").append(
                                "</TD><TD ALIGN=RIGHT>").append(
                                "<a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B>").append("</TD></TR></TABLE>");
                sb.append(_unsignedOrdersReport.buildUnsignedOrdersReport());
            }
            if (_physicianID != -1)
            {
                sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0><TR><TD><H3>").append("<A NAME=\"F\">Unsigned F2F Encounters</A></H3>").append(
                                "</TD><TD ALIGN=RIGHT>").append(
                                "<a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B>").append("</TD></TR></TABLE>");
                sb.append(_unsignedOrdersReport.buildUnsignedFaceToFaceReport());
            }
            // REFERRALS REPORT
            sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0><TR><TD><H3>").append("<A NAME=\"S\">Activity Summary</A></H3>").append(
                            "</TD><TD ALIGN=RIGHT>").append(
                            "<a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B>").append("</TD></TR></TABLE>");

            // The summary uses the page's own group id and type fields rather than the id and type
            // arguments.
            sb.append(this._activityReportHelper.buildReferralSourceSummaryTable(_timeFrame, _groupId, _groupType));

            // REFERRALS DETAIL REPORT
            sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0><TR><TD><H3>").append("<A NAME=\"D\">Referral Source Detail</A></H3>").append(
                            "</TD><TD ALIGN=RIGHT>").append(
                            "<a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B></a>").append("</TD></TR></TABLE>");

            // Rebuilt on every call so it reflects the current time frame, and kept in the field
            // so loadChildPage can look up episodes by epiid afterwards.
            this._detailReport = new ReferralSourceReferralsDetailsHtmlPage (_db, _activityReportHelper, _timeFrame,
                    _refType, _groupType, _groupId);
            sb.append(this._detailReport.buildReferralSourceDetailsReport(_timeFrame.Code, _refType.Code, false));

            // CALLS REPORT
            sb.append("<br><TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0><TR><TD><H3>").append("<A NAME=\"C\">Calls</A></H3>").append(
                            "</TD><TD ALIGN=RIGHT>").append(
                            "<a href=\"#top\" style=\"text-decoration:none\"><B><SMALL>TOP</SMALL></B>").append("</TD></TR></TABLE>");
            // The time-frame character comes from the caller, so the calls table uses the same
            // frame that buildContent just chose.
            sb.append(CallsReportHelper.buildTable(_db, _groupId, _groupType, timeframe, _rslstate));
        }
        
        return sb.toString();
    }

    private String endTable()
    {
        return "</TBODY></TABLE>";
    }

    @Override
    public String buildContent(String link)
    {
        // An empty link keeps the current time frame. A link whose first character matches a
        // time-frame code switches the frame before the page is rebuilt. Content built here always
        // has links turned on.
        if (link.length() > 0)
        {
            if (this.isTimeFrameLink(link))
            {
                _timeFrame = TimeFrames.findByCode(link.charAt(0));
            }
        }
        char tf = _timeFrame.Code;
        return buildHtmlString(_groupId, _groupType, true, tf);
    }

    @Override
    public boolean onLink(String link)
    {
        boolean accepted = false;

        if (link == null) 
            return accepted;
    
        // Handles only links containing both the separator and "client"; the episode id is the
        // text after the first separator, so "client-123" gives 123. A non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        if (link.contains(LINK_SEPARATOR) && link.contains("client"))
        {
            Integer episodeID = Integer.parseInt(link.split(LINK_SEPARATOR)[1]);
            
            
            List<ReferralSourceDetailsJoin> dataList = new ReferralSourceDetailsJoinQuery(_db)
                    .loadByReferralSourceDetailsJoinEpiid(episodeID);
            
            if (dataList.isEmpty())
            {
                // No matching episode shows a notification rather than opening an empty report.
                _view.showNotification(NO_CLIENT_DATA);
            }
            else
            {
                // Only the first joined row is passed to the report.
                ClientEpisodeInfoReport report = new ClientEpisodeInfoReport(_db, dataList.get(0));

                GenericReportPresenter presenter = new GenericReportPresenter(_rslstate, report);
                _view.startView(RslViewType.GenericReport, presenter);
            }
            
            // A matching link counts as handled even when only the notification was shown.
            accepted = true;
        }
        
        return accepted;
    }

    @Override
    public IHtmlPage loadChildPage(String link)
    {
        IHtmlPage page = null;
        Long id;
        Integer epiid;
        
        if (link.length() < 1)
            return null;
        
        // Everything after the first six characters, the length of "epiid-", is parsed as the id,
        // so "epiid-57" gives 57. The lookup goes through the detail report built in
        // buildHtmlString; an unknown id returns null.
        if (link.contains("epiid-"))
        {
            if (_detailReport == null)
                return null;
            //get the epiid after the "epiid-" prefix
            epiid = Integer.parseInt(link.substring(6));

            ReferralSourceDetailsJoin details;
            details = _detailReport.getReferralSourceFromEpiid(epiid);
            
            if (details != null)
                page = new ClientEpisodeInfoReport(_db, details);
            
            return page;
        }
        
        // Checked before the switch because a "phone:" link starts with 'P', which would otherwise
        // open the pending-referrals page.
        if (isPhoneNumber(link))
        {
            launchDialer(link);
            return null;
        }

        // The first character picks the page: D, R, P, H, N and A open the referral list of the
        // matching type for the current time frame and group. C and T carry an id after the
        // separator, for a single call or a contact. Any other character gives null.
        switch(link.charAt(0))
        {
        case 'D':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.DISCHARGED, _groupId);
            break;
        case 'R':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.REFERRAL, _groupId);
            break;
        case 'P':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.PENDING, _groupId);
            break;
        case 'H':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.HOLD, _groupId);
            break;
        case 'N':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.NON_ADMIT, _groupId);
            break;
        case 'A':
            page = new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, ReferralType.ADMIT, _groupId);
            break;
            
        
        case LINK_TYPE_CALL:
            // For a link such as "C-15", splitting on the separator gives "15", the call id passed
            // to the calls page.
            id = Long.parseLong(link.split(LINK_SEPARATOR)[1]);
            page = new CallsViewHtmlPage(_rslstate,_db, _groupId, _groupType,
                    _timeFrame, false, false, id);
            break;
        case LINK_TYPE_CONTACT :

            id = Long.parseLong(link.split(LINK_SEPARATOR)[1]);
            page = new ContactsViewHtmlPage(_rslstate, _view, _db, id.intValue(), _groupId, _groupType, false);
            break;
        default:
            page = null;
            break;
        }

        return page;
    }
    
    /**
     * Compares the first character with the code of every time-frame value; the caller makes sure
     * the link is not empty.
     */
    private boolean isTimeFrameLink(String link)
    {
        for (TimeFrames value: TimeFrames.values())
        {
            if (link.charAt(0) == value.Code)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads at most one row. Type 0 reads the physician columns (poid, spid, first and last name);
     * type 1 reads the facility columns (faid, name, parent company, comments). Location and
     * contact fields are read for every type. With no row, an object with all fields null is
     * returned rather than null. The result is always closed before returning.
     */
    private GroupInfo getGroupInfo(int groupID, int groupType)
    {
        GroupInfo groupInfo = new GroupInfo();
        IQueryResult qrInfo = GroupsViewReportQuery.getAllByGroup(_db, groupType, groupID);
        if (qrInfo.moveNext())
        {
            groupInfo.set_locid(qrInfo.getIntAt("locid"));

            if (groupType == 0)
            {
                groupInfo.set_id(qrInfo.getIntAt("poid"));
                groupInfo.set_spid(qrInfo.getIntAt("spid"));
            }
            else
            if (groupType == 1)
            {
                groupInfo.set_id(qrInfo.getIntAt("faid"));
            }
            
            if (groupType == 0)
            {
                groupInfo.set_firstname(qrInfo.getStringAt("firstname"));
                groupInfo.set_lastname(qrInfo.getStringAt("lastname"));
            }
            else if (groupType == 1)
            {
                groupInfo.set_name(qrInfo.getStringAt("name"));
                groupInfo.set_parentCompany(qrInfo.getStringAt("parentcompany"));
                groupInfo.set_comments(qrInfo.getStringAt("comments"));
            }
            
            groupInfo.set_address(qrInfo.getStringAt("address"));
            groupInfo.set_city(qrInfo.getStringAt("city"));
            groupInfo.set_state(qrInfo.getStringAt("state"));
            groupInfo.set_zip(qrInfo.getStringAt("zip"));
            groupInfo.set_phone(qrInfo.getStringAt("phone"));
            groupInfo.set_fax(qrInfo.getStringAt("fax"));
        }
        qrInfo.close();
        return groupInfo;
    }
    
    

    /**
     * Expects the "phone:" form checked by isPhoneNumber and dials the text after the first colon,
     * so "phone:5551234" dials "5551234". If the dialer reports failure, a message box is shown.
     */
    private void launchDialer(String txt)
    {
    	String phoneNumber;
    	String[] phone;

    	phone = txt.split(":");
    	phoneNumber = phone[1];
    	
    	if(!BusinessApplication.getApplication().getSystem().Telephony().dialPhoneNumber(phoneNumber))
    	{
    		_view.showMessageBox( ResourceString.Prompt_Phone_Launch_Failed.toString());
    	}        
    }
        
    private boolean isPhoneNumber(String link)
    {
        // The length check comes first so that the six-character substring cannot run past the end
        // of a short link; the prefix match ignores case.
        if (link.length() < 6)
            return false;
        
        if(link.substring(0,6).equalsIgnoreCase("phone:"))
                return true;
        else
                return false;
    }
    
    /**
     * Plain holder filled by getGroupInfo and read by buildHtmlString. The transaction type,
     * active flag and void date have setters but getGroupInfo does not fill them.
     */
    public static class GroupInfo
    {
    	private Integer _id;
    	private Integer _locid;
    	private Integer _spid;
    	private Integer _groupType;
    	private Character _transType;
    	private String _firstname;
    	private String _lastname;
    	private String _name;
    	private String _address;
    	private String _city;
    	private String _state;
    	private String _zip;
    	private String _phone;
    	private String _fax;
    	private Character _active;
    	private String _voiddate;
    	private String _parentCompany;
    	private String _comments;
    	
    	public void set_id(Integer _id) {
			this._id = _id;
		}
		public Integer get_id() {
			return _id;
		}
		
		public void set_locid(Integer _locid) {
			this._locid = _locid;
		}
		public Integer get_locid() {
			return _locid;
		}
		public void set_spid(Integer _spid) {
			this._spid = _spid;
		}
		public Integer get_spid() {
			return _spid;
		}
		public void set_groupType(Integer _groupType) {
			this._groupType = _groupType;
		}
		public Integer get_groupType() {
			return _groupType;
		}
		public void set_transType(Character _transType) {
			this._transType = _transType;
		}
		public Character get_transType() {
			return _transType;
		}
		public void set_firstname(String _firstname) {
			this._firstname = _firstname;
		}
		public String get_firstname() {
			return _firstname;
		}
		public void set_lastname(String _lastname) {
			this._lastname = _lastname;
		}
		public String get_lastname() {
			return _lastname;
		}
		public void set_name(String _name) {
			this._name = _name;
		}
		public String get_name() {
			return _name;
		}
		public void set_address(String _address) {
			this._address = _address;
		}
		public String get_address() {
			return _address;
		}
		public void set_city(String _city) {
			this._city = _city;
		}
		public String get_city() {
			return _city;
		}
		public void set_state(String _state) {
			this._state = _state;
		}
		public String get_state() {
			return _state;
		}
		public void set_zip(String _zip) {
			this._zip = _zip;
		}
		public String get_zip() {
			return _zip;
		}
		public void set_phone(String _phone) {
			this._phone = _phone;
		}
		/**
		 * Returns the stored number after RslUtilities.formatPhoneNumber, so the value read back
		 * can differ from the value set.
		 */
		public String get_phone() {
			return RslUtilities.formatPhoneNumber(_phone);
		}
		public void set_fax(String _fax) {
			this._fax = _fax;
		}
		public String get_fax() {
			return _fax;
		}
		public void set_active(Character _active) {
			this._active = _active;
		}
		public Character get_active() {
			return _active;
		}
		public void set_voiddate(String _voiddate) {
			this._voiddate = _voiddate;
		}
		public String get_voiddate() {
			return _voiddate;
		}
		public void set_parentCompany(String _parentCompany) {
			this._parentCompany = _parentCompany;
		}
		public String get_parentCompany() {
			return _parentCompany;
		}
		public void set_comments(String _comments) {
			this._comments = _comments;
		}
		public String get_comments() {
			return _comments;
		}

    }
}
