/*
 * Renders the assignments of one location, chosen by locid and a boxed temporary id, as a single
 * bordered table. The presenter's onCreated starts a LocationAssignmentHtmlPage built with the
 * same two ids, or returns to the current page if one exists. The page's buildContent calls
 * buildHtmlString, which queries ReportsQuery.getLocationAssignments. It titles the table with the
 * first row's description and adds one full-width row per assignment through formatRow.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.query.ReportsQuery;

public class LocationAssignmentReportPresenter extends RSLWebBasePresenter
{
	private static final String REPORT_NAME = "Location Assignment";
	private int _locid;
	/**
	 * Being a boxed Long, this id can be null; it is handed unchanged to the page and from there
	 * to the query.
	 */
	private Long _templocid;
	
    public LocationAssignmentReportPresenter(RslState state, int locid, Long templocid)
    {
    	super(state);
    	_locid = locid;
    	_templocid = templocid;
    }
    
    @Override
    public void onCreated(IBaseView view)
    {
    	super.onCreated(view);
    	showReport();
    }

    private void showReport()
    {
    	if (this.getCurrentPage() == null)
    	{
    		this.start(new LocationAssignmentHtmlPage(_pcstate, _locid, _templocid));
    	}
    	else
    		this.goToCurrentPage();
    }
           
    public class LocationAssignmentHtmlPage extends HtmlPage
    {
    	RslState   _pcstate;
		private int _locid;
		private Long _templocid;
        
    	public LocationAssignmentHtmlPage(RslState state, int locid, Long templocid)        
    	{
    		_pcstate = state; 
    		_locid = locid; 
    		_templocid = templocid;
    	}

        public String getAsHtml(String item) {
            return String.format("<LI>%s</LI>",item);
        }

        @Override
        public String buildContent(String query) {
            return buildHtmlString(_locid, _templocid);
        }

        /**
         * Returns one table row, or an empty string when dataItem is null. An empty header, or one
         * equal to 01/01/1900, makes dataItem span both columns; otherwise header and data each
         * take a cell. With bold set, each text is wrapped in an infobold span. isRedTextRow only
         * adds a red color attribute to that span, so it has no effect unless bold is also true.
         */
        String formatRow(String headerItem, String dataItem, boolean bold, boolean isRedTextRow)
        {
        	String errorStyle = "";
            StringBuffer builtinItem = new StringBuffer();
        	if (isRedTextRow)
        		errorStyle = "color='red'";
        	if (dataItem != null)
        	{
                if (Utilities.isNullOrEmpty(headerItem) || headerItem.equals("01/01/1900"))
                {
                    /*
                     * Without a usable header item, the data item spans both columns
                     */
                    builtinItem.append("<TR><TD COLSPAN=2>");
                    if (bold)
                    {
                        builtinItem.append(String.format("<span class='infobold' %s>"   +   dataItem    +    "</span>", errorStyle));
                    }
                    else
                    {
                        builtinItem.append(dataItem);
                    }
                    builtinItem.append("</TD></TR>");
                }
                else
                {
                    builtinItem.append("<TR><TD VALIGN=TOP>");
                    if (bold)
                    {
                        builtinItem.append(String.format("<span class='infobold' %s>"   +   headerItem    +    "</span>", errorStyle));
                    }
                    else
                    {
                        builtinItem.append(headerItem);
                    }                        
                    builtinItem.append("</TD><TD>");
                    if (bold)
                    {
                        builtinItem.append(String.format("<span class='infobold' %s>"   +   dataItem    +    "</span>", errorStyle));
                    }
                    else
                    {
                        builtinItem.append(dataItem);
                    }
                    builtinItem.append("</TD></TR>");
                }
            }
            return builtinItem.toString();
        }

        /**
         * Plain, non-red row; this page always passes an empty header, so every assignment spans
         * both columns.
         */
        String formatRow(String headerItem, String item)
            {return formatRow(headerItem,item, false, false); }

        /**
         * The label is placed in the H3 as given, so callers escape it first, as buildHtmlString
         * does; border adds a bottom frame with rules turned off.
         */
        String startTable(String label, boolean border)
        {
            StringBuffer builtinItem = new StringBuffer();
            builtinItem.append(String.format("<TABLE WIDTH=220 CELLPADDING=3 CELLSPACING=0 %s>", border ? "BORDER RULES=none FRAME=below" : ""));
            builtinItem.append("<TBODY BGCOLOR='WHITE'><TR><TD COLSPAN=2>");
            builtinItem.append("<H3>" + label + "</H3>");
            builtinItem.append("</TD><TR>");
            return builtinItem.toString();
        }

        String buildHtmlString(int locid, Long tempLocid)
        {
            StringBuilder sb = new StringBuilder();
    	    sb.append(buildPageTitle(REPORT_NAME,""));

            // tempLocid reaches the query exactly as received, null included.
            IQueryResult assignments = ReportsQuery.getLocationAssignments(_db, locid, tempLocid);

            if(assignments.hasRows()) {
	            boolean firstTimeThrough = true;
	    	    while (assignments.moveNext()) {
	    	    	// Only the first row's description becomes the table heading; descriptions on
	    	    	// later rows are not shown.
	    	    	if(firstTimeThrough) {
	    	    		sb.append(startTable(Utilities.htmlSafe(assignments.getStringAt("description")), true));
	    	    		firstTimeThrough = false;
	    	    	} 

	    	    	StringBuilder sbRow = new StringBuilder();
	    	    	// A grouptype of 0 shows the entry as last name then first name, so Doe and
	    	    	// Ann give Doe, Ann; any other grouptype shows only the lastname column.
	    	    	Integer grouptype = assignments.getIntAt("grouptype");

	    	    	if(grouptype == 0) {
	    	    		sbRow.append(String.format("%s, %s", Utilities.htmlSafe(assignments.getStringAt("lastname")), Utilities.htmlSafe(assignments.getStringAt("firstname"))));
	     	    	} else {
	     		    	sbRow.append(Utilities.htmlSafe(assignments.getStringAt("lastname")));
	     	    	}
	     	    	
	    	    	// The empty header sends the row down the two-column branch; the text was
	    	    	// already escaped above and is not escaped again.
	    	    	sb.append(formatRow("", sbRow.toString()));
	    	    }

	    	    sb.append(endTable());
	    	    // The result is closed in both branches.
	    	    assignments.close();
            } else {
	    	    // With no rows the table is never opened, so no endTable markup is appended on
	    	    // this path.
	    	    sb.append("<H2>No assignments for the location</H2>");
	    	    assignments.close();
            }

    	    return sb.toString();
        }

        String endTable() {
            return "</TBODY></TABLE>";
        }
    }
}
