/*
 * Renders one contact's profile as a series of HTML tables and handles the links inside it.
 * buildContent calls buildHTMLString, which loads the contact, sets _groupId to the contact's
 * group, and appends a header table for its physician office or facility. Contact, optional
 * details and personal tables follow, built with startTable, formatRow and endTable. When a link
 * in that HTML is followed, loadChildPage either dials the number from a "phone:" link or opens a
 * GroupsViewHtmlPage for the stored group, type and phid. The constructor resolves the phid once,
 * from the group id passed in rather than the one later read from the contact.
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
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.ContactsReportQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

public class ContactsViewHtmlPage extends HtmlPage
{

    /**
     * Group header templates: the LINK forms wrap the name in an anchor whose href is the group
     * id, which loadChildPage later receives as a non-phone link, while the NOLINK forms show the
     * same text without an anchor.
     */
    private static final String FACILITIES_LINK     = "<TR><TD COLSPAN=2><P><SMALL><a href=\"%d\" style=\"text-decoration:none\"><B>%s</B></a></SMALL></P></TD></TR>";
    private static final String FACILITIES_NOLINK     = "<TR><TD COLSPAN=2><P><SMALL>%s</SMALL></P></TD></TR>";

    /**
     * The two %s before the comma are last name then first name, followed by city and address on
     * their own lines.
     */
    private static final String PHYSICIAN_OFFICE_LINK    = "<TR><TD COLSPAN=2><P><SMALL><a href=\"%d\" style=\"text-decoration:none\"><B>%s, %s</B></a><br>%s<br>%s</SMALL></P></TD></TR>";
    private static final String PHYSICIAN_OFFICE_NOLINK    = "<TR><TD COLSPAN=2><P><SMALL>%s, %s<br>%s<br>%s</SMALL></P></TD></TR>";

    private IDatabase _db;
    final public char MTD = 'M';
    final public char LASTMONTH = 'L';
    final public char LAST6MONTHS = 'B';
    RslState _pcstate;
    IBaseView _view;

    private int _conId;
    private int _groupId;
    /**
     * Chooses the header query in buildHTMLString: 0 loads physician office details, any other
     * value loads a facility name.
     */
    private int _groupType;
    /**
     * Chooses between the LINK and NOLINK header templates.
     */
    private boolean _showLinks;
    /**
     * Stays -1 unless the constructor finds a physician office with a phid.
     */
    private int _phid;

    public ContactsViewHtmlPage(RslState pcApp, IBaseView view, IDatabase db, int conId, int groupId,
            int groupType, boolean showLinks)
    {
        this._db = db;
        this._pcstate = pcApp;
        this._view = view;

        this._conId = conId;
        this._groupId = groupId;
        this._groupType = groupType;
        this._showLinks = showLinks;
        
        this._phid = -1;
        // Only physician-office groups have a phid; for them the office record for _groupId is
        // loaded, and a missing record or a null phid leaves _phid at -1.
        if (groupType == ReferralSources.ReferralSourceType.PhysicianOffice.Code)
        {
            // Look up the phid for this physician office
            final PhysicianOffices po = PhysicianOfficesQuery.loadForID(_db, _groupId);
            if (null != po && null != po.getphid())
                this._phid = po.getphid();
        }
    }

    /**
     * Wraps already-formatted HTML in a list item; the text is inserted as given, with no
     * escaping.
     */
    public String getAsHtml(String normalTextHtml)
    {
        return String.format("<LI>%s</LI>", normalTextHtml);
    }

    /**
     * Builds a label for referral source refCode from the first result row. Type 0 gives "col1,
     * col0 col2 col3", type 1 gives column 0, and other types give an error text. With no matching
     * row the click-to-select prompt is returned.
     */
    String getGroupText(int grpType, int refCode)
    {
        _db.createQuery("").addParameter("@groupid", refCode);
        String retval = "<Click to select REFERRAL SOURCE>";
        IQueryResult res = ContactsReportQuery.getGroupInfo(_db, refCode, grpType);
        if (res.moveNext())
        {
            if (grpType == 0)
                retval = String.format("%s, %s %s %s", res.getStringAt(1),
                                res.getStringAt(0), res.getStringAt(2), res.getStringAt(3));

            else if (grpType == 1)
                    retval = res.getStringAt(0);
            else
                retval = "Unknown referral type!";
            
        }
        return retval;
    }

    String formatRow(String name, String value)
    {
        return formatRow(name, value, false);
    }

    /**
     * Passes null through so formatRow can see a missing field and drop its row; any other text is
     * HTML-escaped.
     */
    private static String escape(String text)
    {
        return text == null ? null : Utilities.htmlSafe(text);
    }

    /**
     * Returns an empty string when value is null, so absent fields produce no row. A blank name,
     * or the literal name "01/01/1900", gives one cell spanning both columns; otherwise name and
     * value get separate cells. Both are inserted as given, so callers escape them first.
     */
    String formatRow(String name, String value, boolean isBigBoldRow)
    {
        StringBuffer b = new StringBuffer();
        if (value != null)
        {
            if (Utilities.isNullOrEmpty(name) || name.equals("01/01/1900"))
            {
                b.append("<TR><TD COLSPAN=2>");
                if (isBigBoldRow)
                    b.append("<span class='infobold'>" + value + "</span>");
                else
                    b.append(value);

                b.append("</TD></TR>");
            }
            else
            {
                b.append("<TR><TD VALIGN=TOP>");
                
                if (isBigBoldRow)
                    b.append("<span class='infobold'>" + name + "</span>");
                else
                    b.append(name);
                
                b.append("</TD><TD>");
                if (isBigBoldRow)
                    b.append("<span class='infobold'>" + value + "</span>");
                else
                    b.append(value);
                b.append("</TD></TR>");
            }
        }
        return b.toString();
    }

    /**
     * Opens a 220-wide table with a caption row; with showLines the table gets only a bottom frame
     * line. Each call is paired with endTable, which closes the body and table.
     */
    String startTable(String tableCaption, boolean showLines)
    {
        StringBuffer b = new StringBuffer();
        b.append(String.format("<TABLE WIDTH=220 CELLPADDING=3 CELLSPACING=0 %s>",(showLines ?  "BORDER RULES=none FRAME=below" : "")));
        b.append("<TBODY BGCOLOR='WHITE'><TR><TD COLSPAN=2>");
        b.append("<H3>" + tableCaption + "</H3>");
        b.append("</TD><TR>");

        return b.toString();
    }

    String endTable()
    {
        StringBuffer b = new StringBuffer();
        b.append("</TBODY></TABLE>");
        return b.toString();
    }
    
    String buildHTMLString()
    {

        final StringBuffer b = new StringBuffer();

        // A null contact yields an empty page rather than an error.
        final Contact contact = ContactQuery.getContact(_db, _groupType, _conId);
        if (contact == null)
        {
            // No contact found, nothing to show
            return b.toString();
        }

        // Replaces the constructor's group id with the contact's own group, which the header
        // queries below and loadChildPage then use.
        _groupId = contact.getgroupid();
        
        // // Header information:

        String tableCaption = String.format("%s %s %s",
                                            Utilities.htmlSafe(contact.gettitle()),
                                            Utilities.htmlSafe(contact.getfirstname()),
                                            Utilities.htmlSafe(contact.getlastname()));
        
        b.append(startTable(tableCaption, true));

        final IQueryResult phyResult;
        // Group type 0 shows the physician office as "last, first" with city and address; any
        // other type shows the facility name. If the query returns no row, the header table has
        // only its caption.
        if (_groupType == 0)
        {
            phyResult = ContactsReportQuery.getPOInfo(_db, _groupId);
            if (phyResult.moveNext())
            {
                if (_showLinks)
                    b.append(String
                            .format(PHYSICIAN_OFFICE_LINK,
                                    _groupId,
                                    escape(phyResult.getStringAt("lastname")),
                                    escape(phyResult.getStringAt("firstname")),
                                    escape(phyResult.getStringAt("city")),
                                    escape(phyResult.getStringAt("address"))));
                else
                    b.append(String
                            .format(PHYSICIAN_OFFICE_NOLINK,
                                    escape(phyResult.getStringAt("lastname")),
                                    escape(phyResult.getStringAt("firstname")),
                                    escape(phyResult.getStringAt("city")),
                                    escape(phyResult.getStringAt("address"))));

                phyResult.close();
            }
        }
        else
        {
            phyResult = ContactsReportQuery.getFacilitiesName(_db, _groupId);
            if (phyResult.moveNext())
            {
                if (_showLinks)
                    b.append(String.format(FACILITIES_LINK,
                                                _groupId,
                                                escape(phyResult.getStringAt("name"))));
                else
                    b.append(String.format(FACILITIES_NOLINK,
                                                escape(phyResult.getStringAt("name"))));

                phyResult.close();
            }
        }

        b.append(this.endTable());

        // // Contact Information:
        b.append(this.startTable("Contact Information", true));
        
        // Work phone
        if (contact.getworkphone() != null)
        {
            // An extension is appended only when non-empty, e.g. work phone 555-1234 with
            // extension 12 becomes "555-1234 x12".
            if (contact.getextension() != null && contact.getextension().length() >= 1)
            {
                b.append(RslUtilities.makePhoneLink("Work Phone ", contact.getworkphone()
                        + " x" + contact.getextension()));
            }
            else
            {
                b.append(RslUtilities.makePhoneLink("Work Phone ", contact.getworkphone()));
            }
        }
        
        // Mobile phone
        b.append(RslUtilities.makePhoneLink("Mobile Phone ", contact.getmobilephone()));

        // Home phone
        b.append(RslUtilities.makePhoneLink("Home Phone ", contact.gethomephone()));

        // Email
        b.append(this.formatRow("Email", escape(contact.getemail())));

        // Schedule
        b.append(this.formatRow("Schedule", escape(contact.getschedule())));

        // Best time
        b.append(this.formatRow("Best time", escape(contact.getbesttime())));
        
        b.append(this.endTable());
        
        // The Details table appears only for non-null notes; the note spans both columns because
        // formatRow gets an empty name.
        if (null!=contact.getnotes())
        {
            // // Details:
            b.append(this.startTable("Details", true));
            b.append(this.formatRow("", escape(contact.getnotes())));
            b.append(this.endTable());
        }

        // // Personal Information
        b.append(this.startTable("Personal Information", false));

        // partner/spouse
        b.append(this.formatRow("Companion", escape(contact.getcompanion())));

        // children
        b.append(this.formatRow("Children", escape(contact.getchildren())));

        // Birthday
        if (contact.getbirthday() != null)
        {
            // Dates use HDateTime's month-day-year format; a null date skips the row entirely.
            String bd = HDateTime.DateFormat_MDY.format(contact.getbirthday());
            b.append(this.formatRow("Birthday", bd));
        }

        // Aniversary
        if (contact.getanniversary() != null)
        {
            String aniv = HDateTime.DateFormat_MDY.format(contact.getanniversary());
            b.append(this.formatRow("Anniversary", aniv));
        }

        // Additional Date1
        if (contact.getdate1desc() != null && contact.getdate1() != null)
        {
            // A custom date needs both a description and a value; the escaped description becomes
            // the row label.
            String d1 = HDateTime.DateFormat_MDY.format(contact.getdate1());
            b.append(this.formatRow(escape(contact.getdate1desc()), d1));
        }

        // Additional Date2
        if (contact.getdate2desc() != null && contact.getdate2() != null)
        {
            String d2 = HDateTime.DateFormat_MDY.format(contact.getdate2());
            b.append(this.formatRow(escape(contact.getdate2desc()), d2));
        }

        // favorite foods
        b.append(this.formatRow("Foods", escape(contact.getfoods())));

        // favorite restaurant
        b.append(this.formatRow("Restaurants", escape(contact.getrestaurants())));

        // hobbies
        b.append(this.formatRow("Hobbies", escape(contact.gethobbies())));

        // education
        b.append(this.formatRow("Education", escape(contact.geteducation())));

        // org
        b.append(this.formatRow("Professional Orgs.", escape(contact.getprofessionalOrg())));

        b.append(this.endTable());

        return b.toString();
    }

    @Override
    public String buildContent(String childPageOrNull)
    {
        // The child page argument is ignored; the whole profile is rebuilt on each call.
        return buildHTMLString();
    }
    
    @Override
    public IHtmlPage loadChildPage(String childPage) {
        // A "phone:" link dials the text after the prefix, e.g. "phone:5551234" dials "5551234",
        // and returns null so no page opens. Every other link opens the group view for the current
        // month.
        if (isPhoneNumber(childPage))
        {
            launchDialer(childPage.substring("phone:".length(), childPage.length()));
            return null;
        }
        else
        {
            return new GroupsViewHtmlPage(_pcstate, _view, _db, _groupId, _groupType, TimeFrames.CurrentMonth, _phid);
        }
    }

    private void launchDialer(final String number)
    {
        // A false return from the dialer is reported to the user in a message box.
        if (!BusinessApplication.getApplication().getSystem().Telephony().dialPhoneNumber(number))
        {
            _view.showMessageBox(ResourceString.Prompt_Phone_Launch_Failed.toString());
        }
    }

    private boolean isPhoneNumber(String link)
    {
        // Case-insensitive prefix test: "PHONE:123" matches, while strings shorter than the
        // prefix, such as "pho", are rejected before substring is called.
        if (link.length() < "phone:".length())
            return false;
        else if (link.substring(0, "phone:".length()).equalsIgnoreCase("phone:"))
            return true;
        else
            return false;
    }

}
