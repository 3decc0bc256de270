/*
 * Loads the dashboard admissions figures once at construction and renders them as an HTML table.
 * The query's rows become Item objects in result order. buildDashboardTable picks a column layout
 * from the HOMEHEALTHACTIVE and HOSPICEACTIVE settings and delegates to one of three builders.
 * Each builder reads the items at fixed positions 0 to 3 as monthly value, MTD actual, monthly
 * projection and YTD actual, so the query's row order decides which figures land in which row.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.db.query.ReportsQuery;

import java.util.ArrayList;
import java.util.List;

public class DashboardReportHelper
{
	/**
	 * One dashboard row as read from the query: a row label, a total, and Medicare and
	 * non-Medicare counts for the hh and hos service lines, all kept as text.
	 */
	public static class Item
	{
		public Item(String rowname, String total, String hhmedicare, String hhnonmedicare, String hosmedicare, String hosnonmedicare)
		{
			set_rowname(rowname);
			set_total(total);
			set_hhmedicare(hhmedicare);
			set_hhnonmedicare(hhnonmedicare);
			set_hosmedicare(hosmedicare);
			set_hosnonmedicare(hosnonmedicare);
		}
		
		public void set_rowname(String _rowname)
		{
			this._rowname = _rowname;
		}
		public String get_rowname()
		{
			return _rowname;
		}
		public void set_total(String _total)
		{
			this._total = _total;
		}
		public String get_total()
		{
			return _total;
		}
		public void set_hhmedicare(String _hhmedicare)
		{
			this._hhmedicare = _hhmedicare;
		}
		public String get_hhmedicare()
		{
			return _hhmedicare;
		}
		public void set_hhnonmedicare(String _hhnonmedicare)
		{
			this._hhnonmedicare = _hhnonmedicare;
		}
		public String get_hhnonmedicare()
		{
			return _hhnonmedicare;
		}
		public void set_hosmedicare(String _hosmedicare)
		{
			this._hosmedicare = _hosmedicare;
		}
		public String get_hosmedicare()
		{
			return _hosmedicare;
		}
		public void set_hosnonmedicare(String _hosnonmedicare)
		{
			this._hosnonmedicare = _hosnonmedicare;
		}
		public String get_hosnonmedicare()
		{
			return _hosnonmedicare;
		}
		/**
		 * Leaves every field null.
		 */
		public Item()
		{
			
		}
		private String _rowname;
		private String _total;
		private String _hhmedicare;
		private String _hhnonmedicare;
		private String _hosmedicare;
		private String _hosnonmedicare;
	}

	private IDatabase _db;
    
	/**
	 * The plain forms have six cells for both service lines and the SINGLE forms four.
	 * Canary-styled forms are used for rows 1 and 3 and the row0 forms for rows 2 and 4, so the
	 * styles alternate.
	 */
	private static final String DATA_ROW = "<TR class='rowstylecanary'><TD class=rownamestylenormal>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD></TR>";
	private static final String DATA_ROW2 = "<TR class='row0'><TD class=rownamestylenormal>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD></TR>";
	private static final String DATA_ROW2_SINGLE = "<TR class='row0'><TD class=rownamestylenormal>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD></TR>";
	private static final String DATA_ROW_SINGLE = "<TR class='rowstylecanary'><TD class=rownamestylenormal>%s</TD><TD>%s</TD><TD>%s</TD><TD>%s</TD></TR>";

    /**
     * Assigned by the constructor, so a helper shows the figures as they were when it was created.
     */
    List<Item> _items;
		
	/**
	 * Positions in _items, not query columns: index 0 is the monthly value, 1 MTD actual, 2
	 * monthly projection, 3 YTD actual.
	 */
	private static final int MONTHLYVALUE = 0;
	private static final int MTDACTUAL = 1;
	private static final int MONTHLYPROJECTION = 2;
	private static final int YTDACTUAL = 3;
	
	public DashboardReportHelper(IDatabase db)
	{
		_db = db;
		_items = loadDashboardValues();
	}
	
	private List<Item> loadDashboardValues()
	{
		List<Item> items = new ArrayList<Item>();
		// Rows are added in result order; hasRows guards the loop, and the result is closed
		// whether or not any rows came back.
		IQueryResult res = ReportsQuery.getDashboardValues(_db);
		if (res.hasRows())
		{
			while (res.moveNext())
			{				
				items.add(new Item(res.getStringAt("item"),res.getStringAt("total"),res.getStringAt("hhmedicare"),res.getStringAt("hhnonmedicare"),res.getStringAt("hosmedicare"),res.getStringAt("hosnonmedicare")));			
			}
		}
		res.close();
		return items;
	}

	public String buildDashboardTable()
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder table = new StringBuilder();
		table.append("<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=1 BGCOLOR=#F0F0F0>");
		table.append("<span class='reportnamestyle'>Admissions</span>");

		// A null or empty list shows a NONE row. A non-empty list still needs at least four items,
		// because each builder reads index 3.
		if (_items != null && _items.size() > 0)
		{
			// Both settings true gives the six-column layout, exactly one true gives that line's
			// four-column layout, and neither gives a message row. The settings are read again on
			// each call.
			if (Settings.getSetting("HOMEHEALTHACTIVE").getValueAsBoolean() && Settings.getSetting("HOSPICEACTIVE").getValueAsBoolean())
			{
				table.append(this.buildTableAllServiceLines());
			}
			else if (Settings.getSetting("HOMEHEALTHACTIVE").getValueAsBoolean())
			{
				table.append(this.buildTableHomeHealthServiceLineOnly());
			}
			else if (Settings.getSetting("HOSPICEACTIVE").getValueAsBoolean())
			{
				table.append(this.buildTableHospiceServiceLineOnly());
			}
			else
			{
				table.append("<TR><TD class='info'>No Active Service Lines For This Agent</TD></TR>");
			}
		}
		else
		{
			table.append("<TR><TD class='infoStrong'>** NONE FOR THIS VIEW **</TD></TR>");

		}
		table.append("</TABLE>");
		// Two line breaks follow the table to separate it from whatever content comes after.
		String footer = "<BR><BR>";

		
		sb.append(table.toString());
		sb.append(footer);

		return sb.toString();

	}
	
	private String buildTableHospiceServiceLineOnly()
	{	
		// The first row's label comes from the item's rowname column and is inserted as given; the
		// other three rows use fixed labels, and every figure passes through htmlSafe.
		Item item = _items.get(MONTHLYVALUE);		
		String row1 = String.format(DATA_ROW_SINGLE, item.get_rowname(), Utilities.htmlSafe(item.get_total()), 
									 Utilities.htmlSafe(item.get_hosmedicare()), 
									 Utilities.htmlSafe(item.get_hosnonmedicare()));
		item = _items.get(MTDACTUAL);
		String row2 = String.format(DATA_ROW2_SINGLE, 
									"MTD Actual",
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hosmedicare()),
									Utilities.htmlSafe(item.get_hosnonmedicare()));

		item = _items.get(MONTHLYPROJECTION);
		String row3 = String.format(DATA_ROW_SINGLE, 
									"Monthly Projection", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hosmedicare()), 
									Utilities.htmlSafe(item.get_hosnonmedicare()));

		item = _items.get(YTDACTUAL);
		String row4 = String.format(DATA_ROW2_SINGLE, 
									"YTD Actual", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hosmedicare()), 
									Utilities.htmlSafe(item.get_hosnonmedicare()));

		StringBuilder sb = new StringBuilder();
		// The empty first header cell sits above the row labels; the three headings follow the
		// total, Medicare, non-Medicare order of the row cells.
		sb.append("<TR><TD></TD><TH class=colnamestyle>Total</TH><TH class=colnamestyle>Hos<BR>Medicare</TH><TH class=colnamestyle>Hos<BR>Non<BR>Medicare</TH></TR>");
		sb.append(row1);
		sb.append(row2);
		sb.append(row3);
		sb.append(row4);
		return sb.toString();
	
	}
	private String buildTableHomeHealthServiceLineOnly()
	{		
		// Same four rows as the hospice builder, but reading the hh Medicare and non-Medicare
		// columns; the hos values are not shown.
		Item item = _items.get(MONTHLYVALUE);		
		String row1 = String.format(DATA_ROW_SINGLE, item.get_rowname(), Utilities.htmlSafe(item.get_total()), 
									 Utilities.htmlSafe(item.get_hhmedicare()), 
									 Utilities.htmlSafe(item.get_hhnonmedicare()));
		item = _items.get(MTDACTUAL);
		String row2 = String.format(DATA_ROW2_SINGLE, 
									"MTD Actual",
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()),
									Utilities.htmlSafe(item.get_hhnonmedicare()));

		item = _items.get(MONTHLYPROJECTION);
		String row3 = String.format(DATA_ROW_SINGLE, 
									"Monthly Projection", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()), 
									Utilities.htmlSafe(item.get_hhnonmedicare()));

		item = _items.get(YTDACTUAL);
		String row4 = String.format(DATA_ROW2_SINGLE, 
									"YTD Actual", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()), 
									Utilities.htmlSafe(item.get_hhnonmedicare()));

		StringBuilder sb = new StringBuilder();
		sb.append("<TR><TD></TD><TH class=colnamestyle>Total</TH><TH class=colnamestyle>HH<BR>Medicare</TH><TH class=colnamestyle>HH<BR>Non<BR>Medicare</TH></TR>");
		sb.append(row1);
		sb.append(row2);
		sb.append(row3);
		sb.append(row4);
		return sb.toString();
	
	}
	private String buildTableAllServiceLines()
	{
		// Each row lists the total, then hh Medicare and non-Medicare, then hos Medicare and
		// non-Medicare, matching the header order appended below.
		Item item = _items.get(MONTHLYVALUE);		
		String row1 = String.format(DATA_ROW, item.get_rowname(), Utilities.htmlSafe(item.get_total()), 
									 Utilities.htmlSafe(item.get_hhmedicare()), Utilities.htmlSafe(item.get_hhnonmedicare()),
									 Utilities.htmlSafe(item.get_hosmedicare()), Utilities.htmlSafe(item.get_hosnonmedicare()));
		item = _items.get(MTDACTUAL);
		String row2 = String.format(DATA_ROW2, 
									"MTD Actual",
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()), Utilities.htmlSafe(item.get_hhnonmedicare()),
									Utilities.htmlSafe(item.get_hosmedicare()), Utilities.htmlSafe(item.get_hosnonmedicare()));

		item = _items.get(MONTHLYPROJECTION);
		String row3 = String.format(DATA_ROW, 
									"Monthly Projection", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()), Utilities.htmlSafe(item.get_hhnonmedicare()),
									Utilities.htmlSafe(item.get_hosmedicare()), Utilities.htmlSafe(item.get_hosnonmedicare()));

		item = _items.get(YTDACTUAL);
		String row4 = String.format(DATA_ROW2, 
									"YTD Actual", 
									Utilities.htmlSafe(item.get_total()),
									Utilities.htmlSafe(item.get_hhmedicare()), Utilities.htmlSafe(item.get_hhnonmedicare()),
									Utilities.htmlSafe(item.get_hosmedicare()), Utilities.htmlSafe(item.get_hosnonmedicare()));

		StringBuilder sb = new StringBuilder();
		sb.append("<TR><TD></TD><TH class=colnamestyle>Total</TH><TH class=colnamestyle>HH<BR>Medicare</TH><TH class=colnamestyle>HH<BR>Non<BR>Medicare</TH><TH class=colnamestyle>Hos<BR>Medicare</TH><TH class=colnamestyle>Hos<BR>Non<BR>Medicare</TH></TR>");
		sb.append(row1);
		sb.append(row2);
		sb.append(row3);
		sb.append(row4);
		return sb.toString();
	
	}
}
