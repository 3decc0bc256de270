/*
 * Turns a list of call records into a small HTML table in one of two modes. buildTable loads calls
 * for a single group and lists at most ten, each showing the admission coordinator and worker
 * names. buildCAGTable loads calls for a list of ids and keeps only closed calls whose ACID
 * matches the current agent, showing the PO name instead. Both run loadCalls, then set the static
 * _cagMode flag, then call constructHTML, which calls generateRow for each kept call.
 * constructHTML and generateRow both read _cagMode, so it must be set before constructHTML runs,
 * and it is shared by every caller of this class.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.db.lw.CallsReportData;
import com.zenlano.rsl.db.query.CallsReportQuery;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.List;

public class CallsReportHelper
{
    /**
     * Read by constructHTML and generateRow to pick the columns, the row cap and the filtering;
     * each public builder writes it just before rendering.
     */
    private static boolean _cagMode = false;
	
	private static final String OPEN_TABLE = "<TABLE WIDTH=200 CELLPADDING=3 CELLSPACING=2 BORDER RULES=none BGCOLOR=#F0F0F0>";
	private static final String CLOSE_TABLE = "</TABLE>";
	
	/**
	 * Four header cells; the second holds the coordinator/worker header in normal mode and the
	 * referral source header in CAG mode.
	 */
	private static final String TABLE_HEADER_ROW = "<TR><TD><FONT size=\"-1\"><B>%s</B></FONT></TD><TD><FONT size=\"-1\"><B>%s</B></FONT></TD><TD><FONT size=\"-1\"><B>%s</B></FONT></TD><TD><FONT size=\"-1\"><B>%s</B></FONT></TD></TR>";
	private static final String CALL_DATE_HEADER       = "Date";
	private static final String AC_NAME_HEADER         = "Admission Coordinator <BR>[Worker Name]";
	private static final String REFERRAL_SOURCE_HEADER = "Referral Source";
	private static final String SL_HEADER              = "Service Line";
	private static final String DETAILS_HEADER         = "Details";
	
	private static final String NO_CALLS = "<TR><TD><H4>** NO CALLS **</H4></TD></TR>";
	
	/**
	 * Arguments in order: call id and office id for the "C-id-office" link, then the status prefix
	 * from chooseCallColor (an image plus an opened FONT tag that the following </FONT> closes),
	 * then the date, then a font size and text for each of the name, service line and detail
	 * cells.
	 */
	private static final String TABLE_ROW = "<TR><TD nowrap=\"nowrap\"><A HREF=\"C-%d-%d\" style=\"text-decoration:none\"><B>%s%s</FONT><IMG></B></A></TD><TD nowrap=\"nowrap\"><FONT size=\"%s\">%s</FONT></TD><TD><FONT size=\"%s\">%s</FONT></TD><TD><FONT size=\"%s\">%s</FONT></TD></TR>";
	
	private static final Integer MAX_AC_NAME_CHARACTERS   = 50;
	private static final Integer MAX_WORKER_NAME_CHARACTERS = MAX_AC_NAME_CHARACTERS;
	/**
	 * Applies only outside CAG mode; CAG tables list every call that passes the filter.
	 */
	private static final Integer MAX_DISPLAY_ROWS = 10;
	
	public static final String DIVIDER = "-";

	public static String buildTable(IDatabase db, int groupId, int groupType, char timeframeCode, RslState rslState)
	{
	    List<Integer> groupIds = new ArrayList<Integer>();
	    groupIds.add(groupId);
		
		List<CallsReportData> calls = loadCalls(rslState,db,groupIds,groupType,timeframeCode,false);
		_cagMode = false;
		// "-2" is the FONT size used for the three text cells of each row; the CAG table uses "1".
		StringBuilder htmlTable = constructHTML(rslState,calls,"-2");
		return htmlTable.toString();
    }
	
	public static String buildCAGTable(IDatabase db, List<Integer> aoids, int groupType, char timeframeCode, RslState rslState, boolean isReferralOnly)
	{
		List<CallsReportData> calls = loadCalls(rslState,db,aoids,groupType,timeframeCode, isReferralOnly);
		_cagMode = true;
		StringBuilder htmlTable = constructHTML(rslState,calls,"1");
		return htmlTable.toString();
	}
	
	private static StringBuilder constructHTML(RslState rslState, List<CallsReportData> calls, String fontSelector)
	{
		StringBuilder sb = new StringBuilder();
        sb.append(OPEN_TABLE);
        // The header is written whenever the loaded list is non-empty, even if the CAG filter
        // later keeps no rows.
        if(!calls.isEmpty())
        {
        	if(_cagMode)// (0.0) Display table header row
        	{
        		sb.append(String.format(TABLE_HEADER_ROW,
        							CALL_DATE_HEADER,
        							REFERRAL_SOURCE_HEADER,
        							SL_HEADER,
        							DETAILS_HEADER));
        	}
        	else
        	{
        		sb.append(String.format(TABLE_HEADER_ROW,
								CALL_DATE_HEADER,
								AC_NAME_HEADER,
								SL_HEADER,
								DETAILS_HEADER));
        	}
        	
        	for(int i = 0; i < calls.size(); i++)// (1.0) iterate through calls
            {   
            	if(i >= MAX_DISPLAY_ROWS && !_cagMode)
            	{
            		break;
            	}
            	
            	CallsReportData currentCall = calls.get(i);
            	// Outside CAG mode every call up to the cap is shown. In CAG mode a call is shown
            	// only when its status is the Closed code and its ACID equals the logged-in
            	// agent's id.
            	if(!_cagMode || (currentCall.getStatus() == CallStatus.Closed.Code && currentCall.getACID().equals(rslState.Agent.getAgentID())))
            	{
            		sb.append(generateRow(currentCall,rslState,fontSelector));
            	}
            }
        }
        else
        {
            sb.append(NO_CALLS);
        }
        sb.append(CLOSE_TABLE);
        return sb;
	}

	@SuppressWarnings("rawtypes")
	private static List<CallsReportData> loadCalls(RslState rslState,
												   IDatabase db,
												   List<Integer> aoids,
												   int groupType,
												   char timeframeCode,
												   boolean isReferralOnly)
	{

		TimeFrame timeframe = new TimeFrame(TimeFrames.findByCode(timeframeCode));
        HDateTime startDate = timeframe.getStartDate();
        HDateTime endDate = timeframe.getEndDate().add(5, 1);
        
        List calls = null;
        // Referral-only loads pass the Closed status and the agent id into the query itself; other
        // loads fetch by groups and date range alone.
        if(isReferralOnly)
        {
            char closedStatus = CallStatus.Closed.Code;
            calls = CallsReportQuery.getCallsByReferralsAndDate(
            		db, aoids, groupType, startDate, endDate, closedStatus, rslState.Agent.getAgentID());
        }
        else
        {
        	calls = CallsReportQuery.getCallsByDate(db, aoids, groupType, startDate, endDate);
        }
		
		// The raw list from the query is returned as a typed list without checking its elements.
		return calls;
	}
	
	private static String generateRow(CallsReportData call, RslState rslState, String fontSelector)
	{
		// The status code picks the icon and text color that come before the formatted date.
		String formattedCallDate = HDateTime.DateFormat_MDY.format(call.getCallDate());
		String callColor = chooseCallColor(call.getStatus());
		String serviceLine = generateACServiceLineDisplay(call);
		String callDetail = generateCallDetailDisplay(call);
		if(_cagMode)
		{
			// CAG rows show the PO first and last name, HTML-escaped, in place of the coordinator
			// cell.
			String displayName = Utilities.htmlSafe(RslUtilities.getDisplayableName(null, call.getPOFirstName(), call.getPOLastName()));
			return String.format(TABLE_ROW,
					call.getCaid(), call.getOfficeID(),callColor,
					formattedCallDate,fontSelector,displayName,fontSelector,serviceLine,fontSelector,callDetail);
		}
		
		String nameCell = generateACDetailDisplay(call, rslState);

        return String.format(TABLE_ROW,
        						call.getCaid(), call.getOfficeID(), callColor,
        						formattedCallDate,fontSelector,nameCell,fontSelector,serviceLine,fontSelector,callDetail);
	}
	
	private static String generateACServiceLineDisplay(CallsReportData call)
	{
		return Utilities.htmlSafe(call.getServiceLine());
	}

	/**
	 * Builds "coordinator<BR>[worker]" with each name cut to 50 characters before escaping, so a
	 * 60-character name keeps its first 50. The whole cell is bolded when the call's ACID equals
	 * the current agent's id.
	 */
	private static String generateACDetailDisplay(CallsReportData call, RslState rslState)
	{
		String ACName = call.getACName();
		if(ACName.length() > MAX_AC_NAME_CHARACTERS)
		{
			ACName = ACName.substring(0, MAX_AC_NAME_CHARACTERS);
		}

		StringBuilder customDisplay = new StringBuilder();
		customDisplay.append(Utilities.htmlSafe(ACName)).append("<BR>");

		String fullName = call.getFullName();
		if(fullName.length() > MAX_WORKER_NAME_CHARACTERS)
		{
			fullName = fullName.substring(0, MAX_WORKER_NAME_CHARACTERS);
		}

		customDisplay.append("[").append(Utilities.htmlSafe(fullName)).append("]");
		String result = customDisplay.toString();
		if(rslState.Agent.getAgentID() == call.getACID().intValue())
		{// highlight what this enterprise worker created
			result = "<B>" + result + "</B>";
		}

		return result;
	}

	/**
	 * Shows the trimmed note text when there is any, otherwise the call type. Either is cut to 40
	 * characters and then escaped, and only note text is wrapped in italics, so the two sources
	 * can be told apart; e.g. a note of "  Met today  " becomes "<I>Met today</I>".
	 */
	private static String generateCallDetailDisplay(CallsReportData call)
	{
		String result = "";
   	
        final Integer MAX_DETAIL_CHARACTERS = 40;
        
        result = (call.getNoteText() == null)? "" : call.getNoteText().trim();
		
		if(result.length() == 0)
		{
			result = call.getCallType();
		}
		
		if(result.length() > MAX_DETAIL_CHARACTERS)
		{
			result = result.substring(0, MAX_DETAIL_CHARACTERS);
		}
		
		result = Utilities.htmlSafe(result);
		
		if(call.getNoteText() != null 
				&& call.getNoteText().trim().length() > 0)
		{
			result = "<I>" + result + "</I>";
		}
		
		return result;
	}

	/**
	 * 'O' maps to the green open icon, 'P' to the orange pending icon, and any other status to the
	 * red closed icon.
	 */
	private static String chooseCallColor(Character status)
    {
        String colorFormat =  "<IMG width=\"15\" height=\"15\" alt=\"\" src=\"file:///android_res/drawable/%s\"><FONT color=\"%s\" size=\"-1\">";
        String closedFormat = String.format(colorFormat, "mini_closed.png", "red"),
               pendingFormat = String.format(colorFormat, "mini_pending.png", "Orange"),
               openFormat = String.format(colorFormat, "mini_open.png", "green");
      
        if(status.equals(Character.valueOf('O')))
        {
            return openFormat;
        }
        else if(status.equals(Character.valueOf('P')))
        {
            return pendingFormat;
        }
        else
        {
            return closedFormat;
        }
	}
}
