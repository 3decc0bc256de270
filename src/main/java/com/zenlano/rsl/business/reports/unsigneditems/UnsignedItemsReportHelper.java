/*
 * Builds the HTML for the unsigned items report of one physician office (poid). With -1, the
 * orders list covers all offices. One shared HtmlUtils instance acts as a stateful table builder.
 * Every table is opened by startTable, filled row by row from the reusable _rowValues list, and
 * closed by finishTable, which returns that table's markup. Because that builder state is shared,
 * each build method finishes its tables before the next one starts. Order rows also get a content
 * reason, derived from the order type and the order's per-category flags.
 */
package com.zenlano.rsl.business.reports.unsigneditems;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.HtmlTag;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.db.lw.UnsignedOrders;
import com.zenlano.rsl.db.query.PatientFaceToFaceHomeHealthQuery;
import com.zenlano.rsl.db.query.UnsignedOrdersQuery;
import com.zenlano.rsl.interfaces.constants.OrderTypes;
import com.zenlano.rsl.interfaces.constants.PhysicianType;
import com.zenlano.rsl.interfaces.constants.ServiceLineType;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;
import com.zenlano.rsl.interfaces.lw.PatientFaceToFaceHomeHealth;

import java.util.ArrayList;
import java.util.List;

public class UnsignedItemsReportHelper
{
    /**
     * Together these form the client link target "client-<epiid>", which
     * UnsignedItemsHtmlPage.onLink splits on the same separator.
     */
    public static final String LINK_SEPARATOR = "-";
    public static final String CLIENT_LINK = "client";
    private static final String NO_DATA = "** NONE FOR THIS VIEW **";
    /**
     * Every table has two columns. _columnSpan uses this count so an entry's title row can stretch
     * across the whole table.
     */
    private static final Integer NUM_COLUMNS = 2;

    /**
     * -1 means no office restriction when loading orders; see getUnsignedOrdersList.
     */
    private int _poid = -1;
    private UnsignedItemsFilter _reportFilter = UnsignedItemsFilter.ALL;
    private HtmlPropertyBag _columnSpan = new HtmlPropertyBag();
    private HtmlPropertyBag _firstColumnProperties = new HtmlPropertyBag();
    private HtmlPropertyBag _secondColumnProperties = new HtmlPropertyBag();
    /**
     * Scratch list for one row's cell values. It is cleared before each row is filled.
     */
    private List<String> _rowValues = new ArrayList<String>();
    private IDatabase _db;
    /**
     * Holds the open table's state between startTable and finishTable.
     */
    private HtmlUtils _htmlUtils;

    public UnsignedItemsReportHelper(IDatabase db, int poid)
    {
        this(db, poid, UnsignedItemsFilter.ALL);
    }

    public UnsignedItemsReportHelper(IDatabase db, int poid, UnsignedItemsFilter filter)
    {
        _db = db;
        _poid = poid;

        _htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());

        this._reportFilter = filter;

        // Property bag setup for the all purpose second column span
        _columnSpan.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.ColumnSpan, NUM_COLUMNS.toString()));

        // These widths are put on columns 0 and 1 after each entry's title row, so only the rows
        // below the title use them.
        _firstColumnProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.MediumCellWidth));
        _secondColumnProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.LargeCellWidth));
    }

    /**
     * Produces a separate one-row table with the two section links, centered, at header text size,
     * and kept from wrapping.
     */
    public String buildReportHeader(String ordersLink, String faceToFaceLink)
    {
        startTable();
        HtmlPropertyBag pb = new HtmlPropertyBag();
        pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));
        pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.HeaderTextSize));
        pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.WhiteSpace, HtmlStyleValue.NoWrap));
        _rowValues.clear();
        _rowValues.add(ordersLink);
        _rowValues.add(faceToFaceLink);
        _htmlUtils.addRow(_rowValues, false, pb);
        return _htmlUtils.finishTable();
    }

    public String buildUnsignedOrdersReport()
    {
        StringBuilder rval = new StringBuilder();
        List<UnsignedOrders> unsignedOrders = getUnsignedOrdersList();

        // An empty or null list yields a single centered NO_DATA header instead of any tables.
        if (unsignedOrders == null || unsignedOrders.size() < 1)
            return HtmlUtils.makeCenteredHeader(NO_DATA, 3);

        //Create the first report
        for (UnsignedOrders uo : unsignedOrders)
        {
            rval.append(generateOrderEntry(uo));
            rval.append(HtmlTag.Break.getOpenTag());
        }

        return rval.toString();
    }

    public String buildUnsignedFaceToFaceReport()
    {
        StringBuilder rval = new StringBuilder();

        List<PatientFaceToFaceHomeHealth> facetoface = getUnsignedFaceToFaceList();

        if (facetoface == null || facetoface.size() < 1)
            return HtmlUtils.makeCenteredHeader(NO_DATA, 3);

        //Generate the second report
        for (PatientFaceToFaceHomeHealth f2f : facetoface)
        {
            rval.append(generateFaceToFaceEntry(f2f));
            rval.append(HtmlTag.Break.getOpenTag());
        }

        return rval.toString();
    }

    private String generateOrderEntry(UnsignedOrders uo)
    {
        startTable();

        addOrderEntryHeader(uo);

        _rowValues.clear();
        _rowValues.add("Referral Source");
        // This row shows the physician as "First Last"; the entry header shows the same name as
        // "Last, First".
        _rowValues.add(uo.getphyfirstname() + " " + uo.getphylastname());
        _htmlUtils.addRow(_rowValues, false);

        String link = buildClientLink(uo.getfirstname(), uo.getlastname(), uo.getEpiid());

        _rowValues.clear();
        _rowValues.add("Name");
        _rowValues.add(link);
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Last Sent Date");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(uo.getsentdate()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Original Expected");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(uo.getexpecteddate()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Order Date");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(uo.getoriginaldate()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Type");
        _rowValues.add(uo.getordertype());
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Last Sent Method");
        _rowValues.add(uo.gethowsent());
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Order Number");
        _rowValues.add(uo.getOrderNumber().toString());
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Physician Office AC");
        _rowValues.add(Utilities.toDisplayTextNA(uo.getphysicianofficeacfirstname() + " " + uo.getphysicianofficeaclastname()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Client AC");
        _rowValues.add(Utilities.toDisplayTextNA(uo.getclientacfirstname() + " " + uo.getclientaclastname()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("Order Content Reason");
        _rowValues.add(Utilities.toDisplayTextNA(getContentReason(uo)));
        _htmlUtils.addRow(_rowValues, false);

        return _htmlUtils.finishTable();
    }

    /**
     * Order types in the first list, and any id of 25000 or more, get every category enabled. In
     * that branch, level of care is enabled only for a POCUPDATE_HOSPICE order on a Hospice
     * service line. HPO, HREC and HAO use fixed subsets, and other types get an empty reason,
     * which toDisplayTextNA then renders. For example, an HREC order with medication, supplies,
     * calendar and diagnosis all set to 1 gives "Medications, Calendar, Diagnosis", because
     * supplies is disabled for HREC.
     */
    private String getContentReason(UnsignedOrders uo)
    {
        String ret = "";

        if (uo.getotid() == OrderTypes.ROC.ID || uo.getotid() == OrderTypes.PO.ID || uo.getotid() == OrderTypes.DIS.ID || uo.getotid() == OrderTypes.HOLD.ID
                || uo.getotid() == OrderTypes.FU.ID || uo.getotid() == OrderTypes.AO.ID ||
                uo.getotid() == OrderTypes.SRV.ID || uo.getotid() == OrderTypes.POCUPDATE_HH.ID || uo.getotid() >= 25000)
        {
            ret = prepareResult(uo, true, true, true, true,
                    uo.getotid() == OrderTypes.POCUPDATE_HOSPICE.ID && uo.getservicelinetype() == ServiceLineType.Hospice.ID, true);
        }
        else
        {
            OrderTypes ot = OrderTypes.getOrderTypeByID(uo.getotid());
            switch (ot)
            {
                case HPO:
                    ret = prepareResult(uo, true, true, true, true, true, true);
                    break;
                case HREC:
                    ret = prepareResult(uo, true, true, false, false, false, true);
                    break;
                case HAO:
                    ret = prepareResult(uo, true, false, false, false, false, false);
                    break;
                default:
                    ret = "";
                    break;
            }
        }

        return ret;
    }

    /**
     * A category is added only when its enable flag is true and the order's field equals 1.
     * Categories are appended in a fixed order: medications, supplies, calendar, vital sign
     * parameters, level of care, diagnosis. Each one after the first is preceded by a comma.
     */
    private String prepareResult(UnsignedOrders uo, boolean bCalendar, boolean bMeds,
                                 boolean bSupply, boolean bVital, boolean bLevelOfCare, boolean bDiagnosis)
    {

        String ret = "";

        // For ORDERS485 and HPOC orders every category except diagnosis is suppressed, so such an
        // order can show at most "Diagnosis".
        boolean bHospice = getIs485OeHospicePOC(uo);

        if (bMeds && uo.getmedication() == 1 && !bHospice)
            ret = "Medications";

        if (bSupply && uo.getsupplies() == 1 && !bHospice)
            if (Utilities.isNullOrEmpty(ret))
                ret = "Supplies";
            else
                ret += ", Supplies";

        if (bCalendar && uo.getcalendar() == 1 && !bHospice)
            if (Utilities.isNullOrEmpty(ret))
                ret = "Calendar";
            else
                ret += ", Calendar";

        if (bVital && uo.getvitalsignparameters() == 1 && !bHospice)
            if (Utilities.isNullOrEmpty(ret))
                ret = "VitalSignParameters";
            else
                ret += ", VitalSignParameters";

        if (bLevelOfCare && uo.getlevelofcare() == 1 && !bHospice)
            if (Utilities.isNullOrEmpty(ret))
                ret = "LevelOfCare";
            else
                ret += ",LevelOfCare";

        // Diagnosis is the one category not subject to the 485/HPOC suppression.
        if (bDiagnosis && uo.getdiagnosis() == 1)
            if (Utilities.isNullOrEmpty(ret))
                ret = "Diagnosis";
            else
                ret += ", Diagnosis";
        return ret;
    }

    private boolean getIs485OeHospicePOC(UnsignedOrders uo)
    {
        int orderType = uo.getotid();
        return orderType == OrderTypes.ORDERS485.ID || orderType == OrderTypes.HPOC.ID;
    }

    /**
     * Builds one F2F table: a title and physician header, then rows for client link, due date,
     * days until due, status, encounter date and SOC date.
     */
    private String generateFaceToFaceEntry(PatientFaceToFaceHomeHealth f2f)
    {
        startTable();
        addF2FEntryHeader(f2f);

        _rowValues.clear();

        String link = buildClientLink(f2f.getClientFirstName(), f2f.getClientLastName(), f2f.getepiid());

        _rowValues.add("Client Name");
        _rowValues.add(link);
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("F2F Due Date");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(f2f.getDueDate()));
        _htmlUtils.addRow(_rowValues, false);

        // The day count comes from HDate.diffDays applied to the due date with today's date as the
        // argument.
        Integer days = HDate.valueOf(f2f.getDueDate()).diffDays(HDate.getCurrentDate());
        _rowValues.clear();
        _rowValues.add("Days until F2F due");
        _rowValues.add(days.toString());
        _htmlUtils.addRow(_rowValues, false);

        // With no encounter date the status is "missing". An encounter date that isBetween the
        // start and due dates counts as "valid"; any other date is "invalid".
        String status = f2f.getencounterdate() == null ?
                "INCOMPLETE F2F - MISSING DATE" :
                f2f.getencounterdate().isBetween(f2f.getStartDate(), f2f.getDueDate()) ?
                        "INCOMPLETE F2F - VALID DATE" :
                        "INCOMPLETE F2F - INVALID DATE";

        _rowValues.clear();
        _rowValues.add("F2F Status");
        _rowValues.add(status);
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("F2F Encounter Date");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(f2f.getencounterdate()));
        _htmlUtils.addRow(_rowValues, false);

        _rowValues.clear();
        _rowValues.add("SOC Date");
        _rowValues.add(HDateTime.DateFormat_MMDDYY.format(f2f.getSOCDate()));
        _htmlUtils.addRow(_rowValues, false);

        return _htmlUtils.finishTable();
    }

    /**
     * The display text is "Last, First". An empty last name leaves a leading ", " before the first
     * name, and an empty first name leaves just the last name. For example, "Smith", "Ann", 42
     * gives the text "Smith, Ann" and the target "client-42".
     */
    private String buildClientLink(String firstName, String lastName, Integer epiid)
    {
        StringBuilder clientName = new StringBuilder();
        if (!Utilities.isNullOrEmpty(lastName))
            clientName.append(lastName);
        if (!Utilities.isNullOrEmpty(firstName))
        {
            clientName.append(", ");
            clientName.append(firstName);
        }

        //UnsignedItemsHtmlPage splits this by the separator so the elements can be easily extracted again
        String link = String.format("%s%s%d", CLIENT_LINK, LINK_SEPARATOR, epiid);

        return HtmlUtils.createLink(link, clientName.toString());
    }

    /**
     * Column 0 gets the span property just before the title row is added, then column widths are
     * set for the rows that follow. Reversing these steps would either leave the title confined to
     * one cell or stretch the data rows.
     */
    private void addOrderEntryHeader(UnsignedOrders uo)
    {
        _rowValues.clear();

        HtmlPropertyBag pb = new HtmlPropertyBag();
        pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));

        _rowValues.add(String.format("%sUnsigned Order%s", HtmlTag.Strong.getOpenTag(), HtmlTag.Strong.getCloseTag()));
        _htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false, pb);
        _htmlUtils.setColumnProperties(0, _firstColumnProperties);
        _htmlUtils.setColumnProperties(1, _secondColumnProperties);

        _rowValues.clear();
        String physicianName = String.format("%s, %s", uo.getphylastname(), uo.getphyfirstname());
        // The physician type code is unboxed and looked up through PhysicianType.findByCode, then
        // shown in brackets on a new line under the bold "Last, First" name.
        String physicianType = String.format("[%s]", PhysicianType.findByCode(uo.getPhysicianType().intValue()).toString());
        _rowValues.add(HtmlTag.Strong.getOpenTag() + physicianName + HtmlTag.Strong.getCloseTag() + HtmlTag.Break.getOpenTag() + physicianType);
        _htmlUtils.addRow(_rowValues, false);
    }

    /**
     * Same title-row sequence as addOrderEntryHeader, but the second row holds only the physician
     * name, with no type line.
     */
    private void addF2FEntryHeader(PatientFaceToFaceHomeHealth f2f)
    {
        _rowValues.clear();
        HtmlPropertyBag pb = new HtmlPropertyBag();
        pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));

        //Set so the table header spans the whole table
        _rowValues.add(String.format("%sUnsigned F2F%s", HtmlTag.Strong.getOpenTag(), HtmlTag.Strong.getCloseTag()));
        _htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false, pb);
        _htmlUtils.setColumnProperties(0, _firstColumnProperties);
        _htmlUtils.setColumnProperties(1, _secondColumnProperties);

        _rowValues.clear();
        String physicianName = String.format("%s, %s", f2f.getPhyLastName(), f2f.getPhyFirstName());
        _rowValues.add(HtmlTag.Strong.getOpenTag() + physicianName + HtmlTag.Strong.getCloseTag());
        _htmlUtils.addRow(_rowValues, false);
    }

    /**
     * Every table, including the report header, starts with padding 3, spacing 0 and a very light
     * gray background.
     */
    private void startTable()
    {
        HtmlPropertyBag pBag = new HtmlPropertyBag();
        pBag.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellPadding, "3"));
        pBag.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellSpacing, "0"));
        pBag.addStyleProperty(new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.VeryLightGray));
        _htmlUtils.startTable(NUM_COLUMNS, pBag);
    }

    /**
     * With no office (-1) every unsigned order is loaded and _reportFilter is ignored. With a
     * specific office, the office and the filter both narrow the query.
     */
    private List<UnsignedOrders> getUnsignedOrdersList()
    {
        UnsignedOrdersQuery lwQuery = new UnsignedOrdersQuery(_db);
        if (_poid == -1)
        {
            return lwQuery.loadAll();
        }
        else
        {
            return UnsignedOrdersQuery.loadForOfficeIDServiceLineType(_db, _poid, _reportFilter);
        }
    }

    /**
     * The F2F query always receives _poid, -1 included, and never uses _reportFilter.
     */
    private List<PatientFaceToFaceHomeHealth> getUnsignedFaceToFaceList()
    {
        return PatientFaceToFaceHomeHealthQuery.loadUnsigned(_db, _poid);
    }
}
