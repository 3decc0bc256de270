/*
 * Renders the top-level Call Activity Guidance table: one row per priority code, taken from
 * CAGReportHelper.getCAGTopLevelData when the page is built. fillRow writes ten cells per row.
 * Most cells are links whose target text is a CAGLinkType name, a dash, and a key, which is the
 * priority code or, for call cells, the row index. loadChildPage receives the link type and key
 * and either opens a drill-down page or view, or switches the page between actual counts and
 * progress percentages. The chosen mode lives on the page instance and is read by fillRow and
 * getPreTableData.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.core.DBG;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.referral.ReferralsByPriorityListPresenter;
import com.zenlano.rsl.business.reports.ActivityReportHelper;
import com.zenlano.rsl.business.reports.ReferralSourceReferralsHtmlPage;
import com.zenlano.rsl.db.lw.PhysicianOfficesCAG;
import com.zenlano.rsl.interfaces.constants.CAGLinkType;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 * CallActivityGuidance
 * 
 * Call Activity Guidance - Top level HTML report, provides data about activity for a Priority Code, 
 * and allows drilling down into more refined detail.
 * </pre>
 */
public class CAGTopLevelHtmlPage
extends CAGBaseHtmlPage
{
    /**
     * The first placeholder receives a one-based month and the second the year, so the title names
     * the first day of the current month.
     */
    private static final String REPORT_TITLE = "(%d/1/%d - Now) Call Activity Guidance Report by Priority Code";
    private static final int NUM_COLUMNS = 10;

    private static final String HEADER_COL1 = "Priority Code";
    private static final String HEADER_COL2 = "Qty.";
    private static final String HEADER_COL3 = "Desired Market Share";
    private static final String HEADER_COL4 = "Potential Annual Admits";
    private static final String HEADER_COL5 = "Expected Annual Admits";
    private static final String HEADER_COL6 = "Expected Calls Per Month";
    private static final String HEADER_COL7 = "Admits MTD";
    private static final String HEADER_COL8 = "Admits YTD";
    private static final String HEADER_COL9 = "Calls MTD";
    private static final String HEADER_COL10 = "Calls YTD";
    
    /**
     * Zero-based positions of the four progress cells, matching the order of the seventh to tenth
     * headers.
     */
    private static final int ADMITS_MTD_COLUMN = 6;
    private static final int ADMITS_YTD_COLUMN = 7;
    private static final int CALLS_MTD_COLUMN = 8;
    private static final int CALLS_YTD_COLUMN = 9;

    private IBaseView _view;
    private CAGReportHelper _reportHelper;
    /**
     * Starts in actual-count mode and keeps whatever mode was last selected for as long as this
     * page instance lives.
     */
    private CAGLinkType _percentageToggle = CAGLinkType.Actual;
    private List<CAGReportData> _resultSet;

    public CAGTopLevelHtmlPage(RslState rslState, IDatabase db, IBaseView view)
    {
        super(rslState, db);
        _view = view;
        // The helper is created once per page, so the office list it caches is shared by the table
        // rows and every later drill-down.
        _reportHelper = new CAGReportHelper(db, rslState);
        _resultSet = _reportHelper.getCAGTopLevelData();
    }

    /**
     * Loads a new page based on the passed in link type and key
     */
    @Override
    public IHtmlPage loadChildPage(CAGLinkType linkType, String key, String additional)
    {
        CAGReportData reportData = null;
        try
        {
            int rowIndex = Integer.parseInt(key);
            reportData = _results.get(rowIndex);
        }
        catch (NumberFormatException e)
        {
            // Only call count links are keyed by row index; other links carry a non-numeric key
            DBG.Assert((linkType.equals(CAGLinkType.CallsMTD) || linkType.equals(CAGLinkType.CallsYTD)) == false);
        }

        IHtmlPage newPage = null;
        switch (linkType)
        {
            // Starts a separate view and returns null instead of a page.
            case Quantity:
                // show priority/quantity drill down
                loadQuantityDrillDown(key);
                break;
            case AdmitsMTD:
                // show kept admits report for this priority code
                newPage = loadPriorityCodeActivityReport(key, TimeFrames.CurrentMonth, ReferralType.ADMIT);
                break;
            case AdmitsYTD:
                // show kept admits report for this priority code
                newPage = loadPriorityCodeActivityReport(key, TimeFrames.YearToDate, ReferralType.ADMIT);
                break;
            case CallsMTD:
                // show call count report
                newPage = loadCallsMTDDrillDown(reportData);
                break;
            case CallsYTD:
                // show call count report
                newPage = loadCallsYTDDrillDown(reportData);
                break;
            case PriorityCode:
                // Show drill down for the priority code
                newPage = loadPriorityCodeDrillDown(key);
                break;
            // The mode links return no new page; the changed toggle takes effect the next time
            // rows are filled.
            case Percentage:
                // Change display setting to percentage
                _percentageToggle = CAGLinkType.Percentage;
                break;
            // Actual falls through into None, which only breaks, so it behaves like the other mode
            // switch.
            case Actual:
                // Change display setting to actual value
                _percentageToggle = CAGLinkType.Actual;
            case None:
                break;
            default:
                // Any link type not handled above is rejected with an exception naming the type.
                throw new RuntimeException(String.format("Invalid link type %s in CallActivityGuidanceHtmlPage", linkType.toString()));
        }
        return newPage;
    }

    /**
     * Fill a data row for the specific data object passed in
     */
    @Override
    protected void fillRow(CAGReportData reportData)
    {
        // Cells must be added in header order, because column properties are set by index and the
        // list is handed to addRow in sequence.
        List<String> strings = new ArrayList<String>();
        String link = null;

        String text = reportData.getPriorityCode().toString();
        // Gives targets such as PriorityCode-A, whose key part loadChildPage later receives.
        link = String.format("%s%s%s",
                CAGLinkType.PriorityCode.toString(),
                "-", text);
        // The first two columns are bold because they are the drill-down links to the code's
        // detail page and office list.
        _htmlUtils.setColumnProperties(0, _boldCell);
        strings.add(HtmlUtils.createLink(link, text));
        
        text = reportData.getNumOfReferralSources().toString();
        link = String.format("%s%s%s", 
                CAGLinkType.Quantity.toString(),
                "-", reportData.getPriorityCode().toString());
        _htmlUtils.setColumnProperties(1, _boldCell);
        strings.add(HtmlUtils.createLink(link, text));
        
        // Desired Market Share Column
        text = String.format("%d%%", reportData.getDesiredMarketShare());
        strings.add(text);

        text = reportData.getPotentialAnnualAdmits().toString();
        strings.add(text);

        text = reportData.getExpectedAnnualAdmits().toString();
        strings.add(text);

        text = reportData.getExpectedCallsPerMonth().toString();
        strings.add(text);
        
        String linkMTDAdmits = String.format("%s%s%s",
                CAGLinkType.AdmitsMTD.toString(),
                "-", reportData.getPriorityCode().toString());
        String linkYTDAdmits = String.format("%s%s%s",
                 CAGLinkType.AdmitsYTD.toString(),
                 "-", reportData.getPriorityCode().toString());
        
        // Call links use the row index instead of the code, so loadChildPage can fetch the full
        // row for the call drill-down.
        String linkMTDCalls = String.format("%s%s%s",
                CAGLinkType.CallsMTD.toString(),
                "-", _currentRowIndex);
        String linkYTDCalls = String.format("%s%s%s",
                CAGLinkType.CallsYTD.toString(),
                "-", _currentRowIndex);

        // In actual mode the cells show counts, but each cell's colour still comes from its
        // progress percentage, so both modes colour a row the same way.
        if (_percentageToggle == CAGLinkType.Actual)
        {
            text = reportData.getAdmitsMTD().toString();
            strings.add(HtmlUtils.createLink(linkMTDAdmits, text));
            
            int admitsMTD = reportData.getAdmitProgressMTD();
            _htmlUtils.setColumnProperties(ADMITS_MTD_COLUMN, getColorByPercentage(admitsMTD));
            
            text = reportData.getAdmitsYTD().toString();
            strings.add(HtmlUtils.createLink(linkYTDAdmits, text));
            
            int admitsYTD = reportData.getAdmitProgressYTD();
            _htmlUtils.setColumnProperties(ADMITS_YTD_COLUMN, getColorByPercentage(admitsYTD));
            
            text = reportData.getCallsMTD().toString();
            strings.add(HtmlUtils.createLink(linkMTDCalls, text));
            int aMTDPercentage = reportData.getCallProgressMTD();
            _htmlUtils.setColumnProperties(CALLS_MTD_COLUMN, getColorByPercentage(aMTDPercentage));

            text = reportData.getCallsYTD().toString();
            strings.add(HtmlUtils.createLink(linkYTDCalls, text));
            int aYTDPercentage = reportData.getCallProgressYTD();
            _htmlUtils.setColumnProperties(CALLS_YTD_COLUMN, getColorByPercentage(aYTDPercentage));
        }
        else if (_percentageToggle == CAGLinkType.Percentage)
        {
            int aMTDPercentage = reportData.getAdmitProgressMTD();
            strings.add(HtmlUtils.createLink(linkMTDAdmits, String.format("%d%%", aMTDPercentage)));
            _htmlUtils.setColumnProperties(ADMITS_MTD_COLUMN, getColorByPercentage(aMTDPercentage));

            int aYTDPercentage = reportData.getAdmitProgressYTD();
            strings.add(HtmlUtils.createLink(linkYTDAdmits, String.format("%d%%", aYTDPercentage)));
            _htmlUtils.setColumnProperties(ADMITS_YTD_COLUMN, getColorByPercentage(aYTDPercentage));

            aMTDPercentage = reportData.getCallProgressMTD();            
            strings.add(HtmlUtils.createLink(linkMTDCalls, String.format("%d%%", aMTDPercentage)));
            _htmlUtils.setColumnProperties(CALLS_MTD_COLUMN, getColorByPercentage(aMTDPercentage));

            aYTDPercentage = reportData.getCallProgressYTD();
            strings.add(HtmlUtils.createLink(linkYTDCalls, String.format("%d%%", aYTDPercentage)));
            _htmlUtils.setColumnProperties(CALLS_YTD_COLUMN, getColorByPercentage(aYTDPercentage));
        }


        _htmlUtils.addRow(strings, false);
    }

    /**
     * Loads the priority code drill down report  
     */
    private IHtmlPage loadPriorityCodeDrillDown(String text)
    {
        // Opens the per-office detail page for the priority code in the link key.
        return new CAGPriorityCodeHtmlPage(_rslState, _view, _db, text);
    }

    /**
     * Only the first character of the key is used as the priority code. The office list is handed
     * to a new view instead of being returned as a page.
     */
    private void loadQuantityDrillDown(String text)
    {
        char charAt = text.charAt(0);
        List<PhysicianOfficesCAG> physicianOfficesForCode = _reportHelper.getOfficesByPriorityCode(charAt);
        
        ReferralsByPriorityListPresenter referralsByPriorityListPresenter = new ReferralsByPriorityListPresenter(_rslState, physicianOfficesForCode, text);
        _view.startView(RslViewType.ReferralsByPriorityCode, referralsByPriorityListPresenter);
    }

    /**
     * Loads the report for activity of the given referral type for a priority code 
     */
    private IHtmlPage loadPriorityCodeActivityReport(String priorityCode, TimeFrames timeFrames, ReferralType referralType)
    {
        // Reduces the key to its first character before delegating to the Character overload.
        Character priority = Character.valueOf(priorityCode.charAt(0));
        return loadPriorityCodeActivityReport(priority, timeFrames, referralType);
    }

    /**
     * Loads the report for activity of the given referral type for a priority code 
     */
    private IHtmlPage loadPriorityCodeActivityReport(Character priorityCode, TimeFrames timeFrames, ReferralType referralType)
    {

        // Passing a null office ID makes getOfficesIDs return every cached office with this
        // priority code.
        List<Integer> poids = _reportHelper.getOfficesIDs(priorityCode, null);

        ActivityReportHelper helper = new ActivityReportHelper(_db, _rslState);
        ReferralSourceReferralsHtmlPage newPage = new ReferralSourceReferralsHtmlPage(_db, helper, timeFrames, referralType, poids);
        // The new page's own title is prefixed with the code and the whole title upper-cased. For
        // example, code A gives "PRIORITY CODE A - " followed by that title.
        newPage.setTitle(new StringBuilder().append("Priority Code ")
                .append(priorityCode)
                .append(" - ")
                .append(newPage.getTitle())
                .toString().toUpperCase());
        return newPage;
    }

    /**
     * Loads calls for current month
     */
    private IHtmlPage loadCallsMTDDrillDown(CAGReportData reportData)
    {

        // Counts calls over every office of the row's priority code, not a single office.
        List<Integer> poids = _reportHelper.getOfficesIDs(reportData.getPriorityCode(), null);
        // The display choice passed on is the ID of the row's group type.
        int displayType = reportData.getGroupType().ID; // get choice of group

        return 
            new CAGCallsReportHtmlPage(_db, 
                    _rslState, 
                    poids, 
                    displayType, 
                    TimeFrames.CurrentMonth,
                    true);
    }

    /**
     * Loads calls for year to date
     */
    private IHtmlPage loadCallsYTDDrillDown(CAGReportData reportData)
    {

        // The same office selection as the month-to-date drill-down, but over the year-to-date
        // time frame.
        List<Integer> poids = _reportHelper.getOfficesIDs(reportData.getPriorityCode(), null);
        int displayType = reportData.getGroupType().ID; // get choice of group

        return 
            new CAGCallsReportHtmlPage(_db, 
                    _rslState, 
                    poids, 
                    displayType, 
                    TimeFrames.YearToDate,
                    true);
    }
    
    @Override
    protected int getNumCols()
    {
        // Must stay equal to the number of headers and of cells that fillRow adds.
        return NUM_COLUMNS;
    }

    @Override
    protected List<String> getHeaders()
    {
        List<String> headerRow = new ArrayList<String>();
        headerRow.add(HEADER_COL1);
        headerRow.add(HEADER_COL2);
        headerRow.add(HEADER_COL3);
        headerRow.add(HEADER_COL4);
        headerRow.add(HEADER_COL5);
        headerRow.add(HEADER_COL6);
        headerRow.add(HEADER_COL7);
        headerRow.add(HEADER_COL8);
        headerRow.add(HEADER_COL9);
        headerRow.add(HEADER_COL10);
        return headerRow;
    }

    @Override
    protected int getNumRows()
    {
        // Row count comes from the list loaded in the constructor; switching modes does not reload
        // it.
        return _resultSet.size();
    }

    @Override
    protected String getReportTitle()
    {
        // Moves the current date to the first of the month, so the title shows the start of the
        // period that the month-to-date figures cover.
        HDateTime date = new HDateTime().setDayOfMonth(1);
        return String.format(REPORT_TITLE, date.getMonth() + 1, date.getYear());
    }

    @Override
    protected String getPreTableData()
    {
        // Add our pre-table data
        String preTableData = "";
        // Shows a right-aligned link to whichever mode is not active. Its target is the bare mode
        // name, so loadChildPage sees that link type.
        if (_percentageToggle == CAGLinkType.Percentage)
        {
            preTableData = String.format("%s%s%s", "<div align='right'>", HtmlUtils.createLink(CAGLinkType.Actual.toString(), "Show Performance Actual"), "</div>");
        }
        else if (_percentageToggle == CAGLinkType.Actual)
        {
            preTableData = String.format("%s%s%s", "<div align='right'>", HtmlUtils.createLink(CAGLinkType.Percentage.toString(), "Show Performance Percentage"), "</div>");
        }
        return preTableData;
    }

    @Override
    protected List<CAGReportData> getResultSet()
    {
        return _resultSet;
    }
    
    @Override
    protected HtmlStyleValue getTableWidth()
    {
        return HtmlStyleValue.StandardTableDimension;
    }

    @Override
    protected HtmlStyleValue getTextSize()
    {
        return HtmlStyleValue.TextSize90;
    }
}
