/*
 * Renders a nine-column heat-map table of referral sources for one priority code and turns clicks
 * on its links into drill-down pages. The constructor fetches the rows once through
 * CAGReportHelper. The overrides supply CAGBaseHtmlPage with the headers, row count, rows and
 * per-row rendering. Each fillRow call emits one row whose link keys carry the current row index.
 * loadChildPage maps a clicked link type and row index back to that row and builds the matching
 * detail page. Header order, the order of values in fillRow and _numCols must stay aligned.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.reports.ActivityReportHelper;
import com.zenlano.rsl.business.reports.GroupsViewHtmlPage;
import com.zenlano.rsl.business.reports.ReferralSourceReferralsDetailsHtmlPage;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.interfaces.constants.CAGLinkType;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CAGPriorityCodeHtmlPage extends CAGBaseHtmlPage
{
	/**
	 * The referral source name, already wrapped in a link, in bold, then a line break, then its
	 * address.
	 */
	protected static final String PHYSICIAN_NAME_FORMAT = "<STRONG>%s</STRONG><BR>%s";
	/**
	 * The arguments, in order, are month, year, month, the last day of that month, year and
	 * priority code. For a 30-day month and code A this gives (m/1/y - m/30/y) Priority A - Heat
	 * Map.
	 */
	protected static final String REPORT_TITLE       = "(%d/1/%d - %d/%d/%d) Priority %s - Heat Map";
	/**
	 * These are positions in the row's values that match HEADER_COL2 and HEADER_COL3, so these two
	 * cells can be colored by percentage.
	 */
	private   static final int ADMIT_PROGRESS_COLUMN = 1;
	private   static final int CALL_PROGRESS_COLUMN  = 2;
	private   static final String HEADER_COL1        = "Referral Source";
	private   static final String HEADER_COL2        = "Admit Progress";
	private   static final String HEADER_COL3        = "Call Progress";
	private   static final String HEADER_COL4        = "Admits MTD";
	private   static final String HEADER_COL5        = "Admits YTD";
	private   static final String HEADER_COL6        = "Expected Admits Per Month";
	private   static final String HEADER_COL7        = "Calls MTD";
	private   static final String HEADER_COL8        = "Calls YTD";
	private   static final String HEADER_COL9        = "Expected Calls Per Month";
	/**
	 * The rows are fetched once in the constructor, and getNumRows and getResultSet both read this
	 * same list.
	 */
	private List<CAGReportData> _resultSet;
	private String _priorityCode;
	private CAGReportHelper _reportHelper;
	/**
	 * This must equal the number of headers and the number of values fillRow adds per row, which
	 * is nine.
	 */
	private static final int _numCols = 9;
	private IBaseView _view;
	/**
	 * The style for the first column: no wrapping and left alignment for the name and address
	 * block.
	 */
	private HtmlPropertyBag _physicianCell;
	
	public CAGPriorityCodeHtmlPage(RslState rslState, IBaseView view, IDatabase db, String priorityCode)
	{
		super(rslState, db);

		_priorityCode = priorityCode;
		_reportHelper = new CAGReportHelper(_db, rslState);
		// Only the first character of the priority code is passed on. An empty string throws
		// StringIndexOutOfBoundsException here, and a null code throws NullPointerException.
		_resultSet = _reportHelper.getPriorityCodeDetailData(priorityCode.charAt(0));
		_view = view;

		_physicianCell = new HtmlPropertyBag();
		_physicianCell.addStyleProperty(new HtmlPropertyValue(StyleProperty.WhiteSpace
				,HtmlStyleValue.NoWrap));
		_physicianCell.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment
				,HtmlStyleValue.Left));


	}

	@Override
	protected void fillRow(CAGReportData dataObject)
	{				
		List<String> values = new ArrayList<String>();
		String physicianName = dataObject.getReferralSourceName();
		// Each link key is the link type, a hyphen and the current row index. The other keys in
		// this method follow the same pattern, so a click identifies both the column and the row.
		String key = String.format("%s%s%s", CAGLinkType.PhysicianName, "-", _currentRowIndex);
		String address = dataObject.getReferralSourceAddress();
		// Column 0 holds the name link and address. Columns 6 and 7, which are Calls MTD and Calls
		// YTD by header order, are made bold.
		_htmlUtils.setColumnProperties(0, _physicianCell);
		values.add(String.format(PHYSICIAN_NAME_FORMAT, HtmlUtils.createLink(key, physicianName), address));
		_htmlUtils.setColumnProperties(6, _boldCell);
		_htmlUtils.setColumnProperties(7, _boldCell);		
		
		Integer admitProgressMTD = dataObject.getAdmitProgressMTD();
		// The getter has already rounded the stored double, so a raw 87.6 renders as 88%. The same
		// integer then picks the cell color.
		values.add(String.format("%d%%", admitProgressMTD));
		_htmlUtils.setColumnProperties(ADMIT_PROGRESS_COLUMN, getColorByPercentage(admitProgressMTD));		
		
		Integer callProgressMTD = dataObject.getCallProgressMTD();
		values.add(String.format("%d%%", callProgressMTD));
		_htmlUtils.setColumnProperties(CALL_PROGRESS_COLUMN, getColorByPercentage(callProgressMTD));

		String key1 = String.format("%s%s%d", CAGLinkType.AdmitsMTD, "-", _currentRowIndex);
		Integer admitsMTD = dataObject.getAdmitsMTD();
		values.add(HtmlUtils.createLink(key1, admitsMTD.toString()));
		String key2 = String.format("%s%s%d", CAGLinkType.AdmitsYTD, "-", _currentRowIndex);
		Integer admitsYTD = dataObject.getAdmitsYTD();
		values.add(HtmlUtils.createLink(key2, admitsYTD.toString()));
		// The budgeted admits are rounded by the getter, so 2.5 shows as 3.
		Integer expectedAdmitsPerMonth = dataObject.getBudgetedAdmitsPerMonth();
		values.add(expectedAdmitsPerMonth.toString());
		String key3 = String.format("%s%s%d", CAGLinkType.CallsMTD, "-", _currentRowIndex);
		Integer callsMTD = dataObject.getCallsMTD();
		values.add(HtmlUtils.createLink(key3, callsMTD.toString()));
		String key4 = String.format("%s%s%d", CAGLinkType.CallsYTD, "-", _currentRowIndex);
		Integer callsYTD = dataObject.getCallsYTD();
		values.add(HtmlUtils.createLink(key4, callsYTD.toString()));
		Integer expectedCallsPerMonth = dataObject.getExpectedCallsPerMonth();
		values.add(expectedCallsPerMonth.toString());
		// The values were added in header order, which gives the nine cells that _numCols
		// declares.
		_htmlUtils.addRow(values, false);			
	}

	@Override
	protected List<String> getHeaders()
	{
		List<String> headers = new ArrayList<String>();
		headers.add(HEADER_COL1);
		headers.add(HEADER_COL2);
		headers.add(HEADER_COL3);
		headers.add(HEADER_COL4);
		headers.add(HEADER_COL5);
		headers.add(HEADER_COL6);
		headers.add(HEADER_COL7);
		headers.add(HEADER_COL8);
		headers.add(HEADER_COL9);

		return headers;
	}

	@Override
	protected int getNumRows()
	{
		return _resultSet.size();
	}

	@Override
	protected String getReportTitle()
	{
		// The start is the first of the current month. The end is one month later minus one day,
		// which is the last day of the current month.
		HDateTime startDate = new HDateTime().setDayOfMonth(1);
		HDateTime endDate = startDate.add(Calendar.MONTH, 1).add(Calendar.DAY_OF_MONTH, -1);

		// One is added to getMonth before formatting, so a value of 2 prints as 3.
		int month = startDate.getMonth() + 1;
		int year = startDate.getYear();
		String title = String.format(REPORT_TITLE, month, year, month, endDate.getDate(), year, _priorityCode); 
		return title;
	}

	@Override
	public IHtmlPage loadChildPage(CAGLinkType linkType, String index, String linkId)
	{
		// Finds the clicked row from the index taken from the link key.
		CAGReportData referralSource = getFromResultSetByIndex(index);
		
		if (index == null)
			return null;

		// The calls pages take a list of offices, and here it holds only this row's office.
		List<Integer> offices = new ArrayList<Integer>();		
		offices.add(referralSource.getOfficeID());
		
		switch (linkType)
		{
		case AdmitsMTD:
			// Admit links open referral details for the row's group type and office. This case
			// covers the current month and the next case covers year to date.
			return new ReferralSourceReferralsDetailsHtmlPage(_db
					, new ActivityReportHelper(_db, _rslState)
					, TimeFrames.CurrentMonth
					, ReferralType.ADMIT
					, referralSource.getGroupType().ID
					, referralSource.getOfficeID());
			
		case AdmitsYTD:
			return new ReferralSourceReferralsDetailsHtmlPage(_db
					, new ActivityReportHelper(_db, _rslState)
					, TimeFrames.YearToDate
					, ReferralType.ADMIT
					, referralSource.getGroupType().ID
					, referralSource.getOfficeID());
			
		case CallsMTD:			
			// Call links open the calls report for this single office. This case covers the
			// current month and the next case covers year to date.
			return new CAGCallsReportHtmlPage(_db
					, _rslState
					, offices
					, referralSource.getGroupType().ID
					, TimeFrames.CurrentMonth
					, false);
			
		case CallsYTD:	
			return new CAGCallsReportHtmlPage(_db
					, _rslState
					, offices
					, referralSource.getGroupType().ID
					, TimeFrames.YearToDate
					, false);

		case PhysicianName:
			// The name link opens the groups view for this row's physician office and physician,
			// using the current month as the time frame.
			return new GroupsViewHtmlPage(_rslState
					, _view
					, _db
					, referralSource.getPhysicianOfficeID()
					, ReferralSources.ReferralSourceType.PhysicianOffice.Code
					, TimeFrames.CurrentMonth
					, referralSource.getPhysicianID());
			
		default:
			// Any other link type is an error. A null link type would already fail at the switch
			// with a NullPointerException.
			throw new RuntimeException(String.format("Invalid link type %s in CallPriorityCodeHtml"
					, linkType.toString()));
		}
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
		return HtmlStyleValue.TextSize70;
	}

	@Override
	protected int getNumCols()
	{
		return _numCols;
	}

}
