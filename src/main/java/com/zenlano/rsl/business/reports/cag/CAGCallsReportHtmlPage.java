/*
 * Renders the calls table for a set of group IDs over one time frame, leaves the table markup to
 * CallsReportHelper, and opens a CallsViewHtmlPage when a call link is followed.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.core.HtmlPage;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.reports.CallsReportHelper;
import com.zenlano.rsl.business.reports.CallsViewHtmlPage;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.List;

/// <summary>
/// Calls report page for a group of entities over a time frame.
/// </summary>
public class CAGCallsReportHtmlPage extends HtmlPage
{
	private static final char LINK_TYPE_CALL = 'C';

	private static final String REPORT_TITLE = "Calls %s";
	
	private List<Integer> _groupIDs;
	private int _groupType;
	private TimeFrames _timeFrame;
	private RslState _rslState;
	private boolean _callsByPriority;
	private IDatabase _db;
	
	public CAGCallsReportHtmlPage(IDatabase db, RslState rslState, List<Integer> groupIDs, int groupType, TimeFrames timeFrame, boolean callsByPriority)
	{
		_db = db;
		_groupIDs = groupIDs;
		_groupType = groupType;
		_timeFrame = timeFrame;
		_rslState = rslState;
		_callsByPriority = callsByPriority;
	}
	
	@Override
	public String buildContent(String content)
	{
    	String customTitle = "";
    	// The title embeds the frame's Description, while the table query gets its Code.
    	customTitle = buildPageTitle(String.format(REPORT_TITLE, _timeFrame.Description),customTitle);
    	return customTitle + CallsReportHelper.buildCAGTable(_db, _groupIDs, _groupType, _timeFrame.Code, _rslState, _callsByPriority);
	}
	
	/**
	 * Expects links shaped like 'C-<caseId>-<encounter>', so 'C-1234-2' opens case 1234, encounter
	 * 2; any other first character returns null. An empty string makes charAt throw, and
	 * non-numeric parts make the parse calls throw NumberFormatException.
	 */
	@Override
	public IHtmlPage loadChildPage(String arg)
	{
		char type = arg.charAt(0);

		if (type == LINK_TYPE_CALL)
		{
			String [] vals = arg.split("-");
			
			Long caseId = Long.parseLong(vals[1]);
			Integer encounter = Integer.parseInt(vals[2]);
	    	return new CallsViewHtmlPage(_rslState,_db,encounter,_groupType,_timeFrame,false,false,caseId);
		}
		return null;
	}


}
