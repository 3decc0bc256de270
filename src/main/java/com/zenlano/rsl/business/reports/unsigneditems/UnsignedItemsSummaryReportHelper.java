/*
 * Builds an HTML page that lists, for each physician, counts of unsigned orders and face-to-face
 * items, either for all service lines or for one. getUnsignedItemsHTML stores the chosen filter,
 * loads summaries from UnsignedItemsSummaryQuery when none are cached, picks the subset for that
 * filter and passes it to generateSummary. generateSummary has two outcomes. For an empty list it
 * returns the title, the service-line links and a no-data banner. Otherwise it drives the shared
 * HtmlUtils builder through table setup, column widths, a header row and one row per physician,
 * then finishes the table. The service-line links read _currentFilter, so it must be set before
 * any output is built.
 */
package com.zenlano.rsl.business.reports.unsigneditems;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.HtmlTag;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.db.lw.UnsignedItemSummary;
import com.zenlano.rsl.db.query.UnsignedItemsSummaryQuery;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsLinkType;

import java.util.ArrayList;
import java.util.List;

public class UnsignedItemsSummaryReportHelper 
{
    /**
     * Shown as a centered header in place of the table when the chosen list is null or empty.
     */
    private static final String NO_DATA = "**NO UNSIGNED ITEMS**";
    private static final String REPORT_TITLE = "Unsigned Items";

    private static final String SUMMARY_COLUMN1 = "Physicians";
    private static final String SUMMARY_COLUMN2 = "Orders";
    private static final String SUMMARY_COLUMN3 = "F2F";
    private static final String SUMMARY_COLUMN4 = "Total";
    
    /**
     * Must match the four SUMMARY_COLUMN headers and the four cells each data row adds; table
     * start, widths and column styles all loop over it.
     */
    private static final Integer NUM_COLUMNS = 4;

    /**
     * Cache of every summary from the query; the HH, HOS and PD lists are built from it, and the
     * ALL view returns this same list object.
     */
    private List<UnsignedItemSummary> _summaries; 
   
    /**
     * Built once in the constructor and reapplied to the columns on every render; the first-column
     * bag left-aligns the physician cell while the other data cells stay centered.
     */
    private HtmlPropertyBag _headerProperties = new HtmlPropertyBag();
    private HtmlPropertyBag _dataRowProperties = new HtmlPropertyBag();
    private HtmlPropertyBag _firstColumnProperties = new HtmlPropertyBag();
    private HtmlPropertyValue _defaultWidth = new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.MediumCellWidth);
    /**
     * Decides which service-line entry is written as plain text instead of a link; stays ALL until
     * getUnsignedItemsHTML sets it.
     */
    private UnsignedItemsFilter _currentFilter = UnsignedItemsFilter.ALL;
    
    /**
     * Table builder whose columns, properties and rows build up across the calls in
     * generateSummary, so the order of those calls matters.
     */
    private HtmlUtils _htmlUtils;
    private IDatabase _db;
    private UnsignedItemsSummaryQuery _summaryQuery;
    
    public UnsignedItemsSummaryReportHelper(ISystemAPI api, final IDatabase database) 
    {
        _htmlUtils = new HtmlUtils(api);
        _db = database;
        _summaryQuery = new UnsignedItemsSummaryQuery(_db);
        
        _headerProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));
        _headerProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.HeaderTextSize));
        
        _dataRowProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));
        _dataRowProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.DefaultTextSize));
        
        _firstColumnProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Left));
        _firstColumnProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.DefaultTextSize));
    }
       
    /**
     * filter must not be null, because switching on a null enum throws NullPointerException. The
     * query runs only while the cache is null or empty; once it holds rows, later calls filter
     * those same rows in memory.
     */
    public String getUnsignedItemsHTML(final UnsignedItemsFilter filter)
    {
        // Set first so that the link row built in generateSummary shows this filter as the
        // current, unlinked choice.
        _currentFilter = filter;
        
        if (Utilities.isNullOrEmpty(_summaries))
            _summaries = _summaryQuery.getUnsignedItems();
        
        // Every listed case replaces this list; a filter value not listed in the switch leaves it
        // empty, which gives the no-data page.
        List<UnsignedItemSummary> list = new ArrayList<UnsignedItemSummary>();
        
        switch (filter)
        {
            case ALL:
                list = _summaries;
                break;
                
            case HH:
                list = getHHUnsignedItems();
                break;
                
            case HOS:
                list = getHOSUnsignedItems();
                break;
                
            case PD:
                list = getPDUnsignedItems();
                break;
        }
        
        return generateSummary(list, filter);
    }
    
    /**
     * Can be called directly with any list. For a null or empty list it returns only the title,
     * link row and no-data banner. Otherwise it returns the header string, title, link row and
     * finished table, in that order.
     */
    public String generateSummary(final List<UnsignedItemSummary> summaryList, final UnsignedItemsFilter filter)
    {
        String pageTitle = HtmlPage.buildPageTitle(REPORT_TITLE, "");
        
        if(Utilities.isNullOrEmpty(summaryList))
        {
           String noDataformatted = HtmlUtils.makeCenteredHeader(NO_DATA, 3);
           return String.format("%s%s%s", pageTitle, getServiceLineFilter(),noDataformatted);
        }
        
        // Fixed order: start the four-column table, give each column its width, take the header
        // string, add the header row with header styles, then add data rows with data styles.
        addHTMLTableProperties();
        setColumnWidths();
        String tableHeader= _htmlUtils.buildHTMLHeader();
        fillSummaryColumnHeaders(); 
        
        for (UnsignedItemSummary summary: summaryList) 
        {
            // A fresh list per physician; fillSummaryRowData fills it with four cells and adds it
            // to _htmlUtils as a row.
            List<String> rowData = new ArrayList<String>();
            fillSummaryRowData(rowData,summary,filter); 
        }
        
        return String.format("%s%s%s%s", tableHeader, pageTitle,getServiceLineFilter(), _htmlUtils.finishTable());
    }
    
    /**
     * Needs _summaries loaded, as getUnsignedItemsHTML does, because a null cache cannot be
     * iterated. Keeps summaries in cache order whose HH order count is non-null and above zero, so
     * a count of 0 or null drops that physician.
     */
    public List<UnsignedItemSummary> getHHUnsignedItems()
    {
        List<UnsignedItemSummary> results = new ArrayList<UnsignedItemSummary>();
        
        for (UnsignedItemSummary summary: _summaries)
        {
            if ((summary.getHHOrderCount() != null) && (summary.getHHOrderCount() > 0))
            {
                results.add(summary);
            }
        }
        
        return results; 
        
    }
    
    /**
     * Same rule as getHHUnsignedItems, applied to the Hosp order count.
     */
    public List<UnsignedItemSummary> getHOSUnsignedItems()
    {
        List<UnsignedItemSummary> results = new ArrayList<UnsignedItemSummary>();
        
        for (UnsignedItemSummary summary: _summaries)
        {
            if ((summary.getHospOrderCount() != null) && (summary.getHospOrderCount() > 0))
            {
                results.add(summary);
            }
        }
        
        return results; 
        
    }
    
    /**
     * Same rule as getHHUnsignedItems, applied to the PD order count.
     */
    public List<UnsignedItemSummary> getPDUnsignedItems()
    {
        List<UnsignedItemSummary> results = new ArrayList<UnsignedItemSummary>();
        
        for (UnsignedItemSummary summary: _summaries)
        {
            if ((summary.getPDOrderCount() != null) && (summary.getPDOrderCount() > 0))
            {
                results.add(summary);
            }
        }
        
        return results; 
        
    }
    
    /**
     * Builds a right-aligned bold "SELECT SERVICE LINE:" label followed by entries for ALL, HH,
     * HOS and PD in that fixed order, closed by three non-breaking spaces.
     */
    private String getServiceLineFilter()
    {
        HtmlPropertyBag boldProperties = new HtmlPropertyBag();
        boldProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Right));
        boldProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontWeight, HtmlStyleValue.Bold));
        
        String label = String.format("<DIV %s>%s</DIV>", boldProperties.getStyleProperties(),"SELECT SERVICE LINE:");
        String all = getServicelineFilterLink(UnsignedItemsFilter.ALL);
        String hh = getServicelineFilterLink(UnsignedItemsFilter.HH);
        String hos = getServicelineFilterLink(UnsignedItemsFilter.HOS);
        String pd = getServicelineFilterLink(UnsignedItemsFilter.PD);
        
        HtmlPropertyBag properties = new HtmlPropertyBag();
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Right));
      
        return String.format("<DIV %s>%s%s%s%s%s&nbsp;&nbsp;&nbsp;</DIV>",properties.getStyleProperties(),label,all,hh,hos,pd);
    }

    /**
     * Link targets take the form "unsigned<ServiceLineType ID>:<filter ID>". They differ from
     * physician links only in the link type ID in the prefix.
     */
    private String getServicelineFilterLink(final UnsignedItemsFilter filter)
    {
        String columnNumber = String.valueOf(UnsignedItemsLinkType.ServiceLineType.ID);
        String linkName = "unsigned"+ columnNumber;
        
        // The filter now shown is written as its plain description, with no bold and no link.
        if (filter == _currentFilter)
            return String.format("&nbsp;&nbsp;&nbsp;&nbsp%s", filter.Description);
        
        return String.format("&nbsp;&nbsp;&nbsp;&nbsp<B>%s</B>", 
                HtmlUtils.createLink(String.format("%s:%s",linkName, String.valueOf(filter.ID)),filter.Description));

    }
    
    /**
     * Adds four cells: a physician link with the address under it, the order count for the filter,
     * the face-to-face count and the sum of the two.
     */
    private void fillSummaryRowData(final List<String> summaryRowData, 
            final UnsignedItemSummary summary, final UnsignedItemsFilter filter)
    {  
        StringBuilder physicianNameAddress = new StringBuilder();
        StringBuilder name = new StringBuilder();
        String columnNumber = String.valueOf(UnsignedItemsLinkType.Physician.ID);
        String linkName = "unsigned"+ columnNumber;
        
        // The name becomes "Last, First"; with no last name it is ", First", and with no first
        // name it is just "Last".
        if (summary.getPhysicianLastName() != null)
            name.append(summary.getPhysicianLastName());
        
        if (summary.getPhysicianFirstName()!= null)
        {
            name.append(", ");
            name.append(summary.getPhysicianFirstName());
        }
		// The link target is "unsigned<Physician ID>:<poid>"; getPoid() must be non-null for
		// toString().
		physicianNameAddress.append(HtmlUtils.createLink(String.format("%s:%s", linkName, summary.getPoid().toString() ), name.toString())).append(HtmlTag.Break.getOpenTag())
		                    .append(summary.getPhysicianAddress());
		summaryRowData.add(physicianNameAddress.toString());

		Integer orderCount = null;
		
		// HH, HOS and PD use their own counts; ALL, or any other filter, falls through to the
		// overall order count.
		switch (filter)
		{
		    case HH:
		        orderCount = summary.getHHOrderCount();
		        break;
		    case HOS:
		        orderCount = summary.getHospOrderCount();
		        break;
		    case PD:
		        orderCount = summary.getPDOrderCount();
		        break;
		    default:
		        orderCount = summary.getOrderCount();
		        break;
		}
		
        // Both counts are unboxed here, so they must be non-null; for example, 3 orders and 2
        // face-to-face items give the cells "3", "2" and "5".
        summaryRowData.add(orderCount.toString());
        summaryRowData.add(summary.getFaceToFaceCount().toString());
        summaryRowData.add(Integer.valueOf(orderCount + summary.getFaceToFaceCount()).toString());
        // false marks a data row, unlike the true passed for the header row.
        _htmlUtils.addRow(summaryRowData, false);
               
    }
    
    /**
     * Header styles go on all four columns only for the header row. Before any data row is added,
     * every column switches to the data style and column 0 to the left-aligned style.
     */
    private void fillSummaryColumnHeaders()
    {
        List<String> columnHeaderData = new ArrayList<String>();
        setColumnProperties(_headerProperties);
       
        columnHeaderData.add(SUMMARY_COLUMN1);
        columnHeaderData.add(SUMMARY_COLUMN2);
        columnHeaderData.add(SUMMARY_COLUMN3);
        columnHeaderData.add(SUMMARY_COLUMN4);
        
        _htmlUtils.addRow(columnHeaderData, true);
       
        setColumnProperties(_dataRowProperties);
        _htmlUtils.setColumnProperties(0, _firstColumnProperties);
    }
    
    private void setColumnProperties(final HtmlPropertyBag columnProperties)
    {
        for (int i = 0; i < NUM_COLUMNS; i++)
            _htmlUtils.setColumnProperties(i, columnProperties);
    }
    
    /**
     * Gives each of the four columns the same medium cell width from _defaultWidth.
     */
    private void setColumnWidths()
    {
        for(int i = 0; i < NUM_COLUMNS; i++)
            _htmlUtils.addColumnProperty(i, _defaultWidth);
    }
    
    /**
     * Starts a four-column table with border 1, cell padding 3, cell spacing 0, centered text and
     * the default font size.
     */
    private void addHTMLTableProperties()
    {
        HtmlPropertyBag properties = new HtmlPropertyBag(); 
        properties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.Border, "1"));
        properties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellPadding, "3"));
        properties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellSpacing, "0"));
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.DefaultTextSize));
        
        _htmlUtils.startTable(NUM_COLUMNS, properties);
    }
    
    /**
     * Returns the filter from the latest getUnsignedItemsHTML call, or ALL before any call.
     */
    public UnsignedItemsFilter getCurrentFilter()
    {
        return _currentFilter;
    }

}
