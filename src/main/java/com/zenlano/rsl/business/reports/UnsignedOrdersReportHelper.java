/*
 * Builds the HTML fragments for the unsigned orders report: a list of referral source links to
 * choose from, and one detail table per unsigned order. The group id and type passed in choose
 * between the unfiltered and the filtered orders query. Each query result is read row by row and
 * then closed.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.UnsignedOrdersJoinPhysicianOfficesPrimary;
import com.zenlano.rsl.db.query.ReportsQuery;

import java.util.ArrayList;
import java.util.List;

public class UnsignedOrdersReportHelper 
{
	/**
	 * -1 for both id and type means no filter; the filtered query receives only the group id.
	 */
	private int _groupId = -1;
	private int _groupType = -1;
	
	private IDatabase _db;
	
	public UnsignedOrdersReportHelper(IDatabase db, int groupId, int groupType)
	{
		_db = db;
		_groupId = groupId;
		_groupType = groupType;
	}
	
	private String formatRow(String label, String data)
	{
		// Two-column table row, with the label cell styled infoStrong and the value cell styled
		// info.
		return String.format("<TR><TD class='infoStrong'>%s</TD><TD class='info'>%s</TD></TR>", label, data);
	}
	
	/**
	 * Each link's href is the row's id as text, which the report page parses back into a group id;
	 * the first link carries -1 to stand for all referral sources.
	 */
	public String buildReferralSourceList()
	{
		StringBuilder htmlStr = new StringBuilder();
		htmlStr.append("<div>");

		IQueryResult result = ReportsQuery.getUnsignedOrdersList(_db);
		htmlStr.append("Select Referral Source<br><br>");
		htmlStr.append(String.format("<a href=\"%s\">%s</a><br><br>", -1, "All Referral Sources"));
		
		while (result.moveNext())
		{
			// A non-blank first name gives "last, first", e.g. "Jones, Pat"; otherwise only the
			// last name is shown.
			if (result.getStringAt("rfirstname") != null && result.getStringAt("rfirstname").trim().length() > 0)
				htmlStr.append(String.format("<a href=\"%s\">%s, %s</a><br>", result.getIntAt("id"), result.getStringAt("rlastname"), result.getStringAt("rfirstname")));
			else
				htmlStr.append(String.format("<a href=\"%s\">%s</a><br>", result.getIntAt("id"), result.getStringAt("rlastname")));
		}
		
		result.close();
		return htmlStr.toString();
	}
	
	public String buildUnsignedOrdersReport()
	{
		StringBuilder htmlStr = new StringBuilder();
		htmlStr.append("<div>");

		List<UnsignedOrdersJoinPhysicianOfficesPrimary> list = getUnsignedOrdersList();
		
		// A null or empty list produces a single "NONE FOR THIS VIEW" table in place of the order
		// tables.
		if (list == null || list.size() < 1)
		{
			htmlStr.append("<TABLE><TR><TD><H4>** NONE FOR THIS VIEW **</H4></TD></TR></TABLE>");
		}
		else
		{
			for (UnsignedOrdersJoinPhysicianOfficesPrimary uo : list)
			{
				htmlStr.append("<TABLE WIDTH=230 CELLPADDING=3 CELLSPACING=0 BORDER RULES=none BGCOLOR=#F0F0F0>");
				// Each order gets its own table, headed by its primary physician as "last, first",
				// while the referral source and order names below are shown as "first last".
				htmlStr.append(String.format("<TR><TD COLSPAN=2 class='infoStrong'>%s, %s<br><span class='info'>[Primary Physician]</span></TD></TR>", uo.get_phylastname(), uo.get_phyfirstname()));
				htmlStr.append(formatRow("Referral Source", uo.get_reffirstname() + " " + uo.get_reflastname()));
				htmlStr.append(formatRow("Name", uo.get_firstname() + " " + uo.get_lastname()));
				// The three dates are formatted with HDateTime's MMDDYY date format.
				htmlStr.append(formatRow("Original Sent", HDateTime.DateFormat_MMDDYY.format(uo.get_sentdate())));
				htmlStr.append(formatRow("Order Expected", HDateTime.DateFormat_MMDDYY.format(uo.get_expecteddate())));
				htmlStr.append(formatRow("Original Date", HDateTime.DateFormat_MMDDYY.format(uo.get_originaldate())));
				htmlStr.append(formatRow("Type", uo.get_ordertype()));
				htmlStr.append(formatRow("Send Method", uo.get_howsent()));
				htmlStr.append("</TABLE><br>");
			}
		}
		
		htmlStr.append("</div>");
		return htmlStr.toString();
	}
	
	private List<UnsignedOrdersJoinPhysicianOfficesPrimary> getUnsignedOrdersList()
	{
		List<UnsignedOrdersJoinPhysicianOfficesPrimary> list = new ArrayList<UnsignedOrdersJoinPhysicianOfficesPrimary>();
		
		IQueryResult result;
		// The unfiltered query runs only when both values are -1; for example, id 5 with type -1
		// runs the filtered query for 5.
		if (_groupId == -1 && _groupType == -1)
			result = ReportsQuery.getUnsignedOrders(_db);
		else
			result = ReportsQuery.getUnsignedOrdersFiltered(_db, _groupId);
		
		while (result.moveNext())
		{
			// Copies each column into a fresh object, so these column names must match the query's
			// result set, e.g. rfirstname and rlastname for the referral source.
			UnsignedOrdersJoinPhysicianOfficesPrimary uo = new UnsignedOrdersJoinPhysicianOfficesPrimary();
			uo.set_acid(result.getIntAt("acid"));
			uo.set_expecteddate(result.getDateAt("expecteddate"));
			uo.set_originaldate(result.getDateAt("originaldate"));
			uo.set_sentdate(result.getDateAt("sentdate"));
			uo.set_howsent(result.getStringAt("howsent"));
			uo.set_officeid(result.getIntAt("officeid"));
			uo.set_officetype(result.getIntAt("officetype"));
			uo.set_ordertype(result.getStringAt("ordertype"));
			uo.set_phyfirstname(result.getStringAt("phyfirstname"));
			uo.set_phylastname(result.getStringAt("phylastname"));			
			uo.set_reffirstname(result.getStringAt("rfirstname"));
			uo.set_reflastname(result.getStringAt("rlastname"));
			uo.set_firstname(result.getStringAt("firstname"));
			uo.set_lastname(result.getStringAt("lastname"));
			list.add(uo);
		}
		
		result.close();
		return list;
	}
	
}
