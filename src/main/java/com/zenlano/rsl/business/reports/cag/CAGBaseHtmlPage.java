/*
 * Abstract base for heat-map report pages that render a list of CAGReportData as one HTML table
 * followed by a color legend. buildContent drives the order: it starts the table, writes the
 * header row, calls the subclass fillRow once per result while advancing _currentRowIndex, then
 * closes the table and appends the legend. Subclasses supply the data, headers, title and sizing
 * through the abstract methods, and pick cell styles from the shared property bags, usually
 * through getColorByPercentage. Child links are a link-type token and an argument joined by a
 * dash, which loadChildPage splits.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPage;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.HtmlTag;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.interfaces.constants.CAGLinkType;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// Base HtmlPage for some constants and most other HtmlPages to inherit.
/// </summary>
public abstract class CAGBaseHtmlPage extends HtmlPage
{
	/**
	 * Joins the link-type token and its argument in child-link strings; loadChildPage splits on
	 * it.
	 */
	protected static final String LINK_SEPARATOR = "-";


	private static final int WHITE_CELL_MAX = 86;//NOTE: Changes here must be also done in the associated legend
	private static final int LIGHT_GREEN_CELL_MAX = 93;
	private static final int GREEN_CELL_MAX = 99;
	/**
	 * getColorByPercentage tests these six bounds in ascending order, not in the order they are
	 * declared; the legend text in CAGHeatMapLegend states the same bands.
	 */
	private static final int RED_CELL_MAX = 67;
	private static final int PINK_CELL_MAX = 80;
	private static final int DARK_PINK_CELL_MAX = 73;
	
	protected static final String SHOW_ACTUAL_LINK_TEXT = "Show Performance Actual";
	protected static final String SHOW_PERCENTAGE_LINK_TEXT = "Show Performance Percentage";

	protected static final String DIV_CLOSE = "</div>";
	protected static final String DIV_ALIGN_RIGHT = "<div align='right'>";
	private static final String NO_DATA = "**NO CALL ACTIVITY DATA AVAILABLE**";
	
	/**
	 * Set only by a buildContent call that had rows; an empty or null result set leaves it
	 * unchanged.
	 */
	protected List<CAGReportData> _results;
	protected CAGHeatMapLegend _legend = null;
	/**
	 * Zero-based position of the row being filled, so fillRow can tell which element of _results
	 * it was handed.
	 */
	protected int _currentRowIndex = -1;
	
	/**
	 * One style bag per heat-map band plus a bold one, built once in the constructor and shared by
	 * every cell that uses them; each also carries _defaultWidth.
	 */
	protected HtmlPropertyBag _redCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _darkPinkCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _pinkCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _whiteCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _lightGreenCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _greenCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _darkGreenCell = new HtmlPropertyBag();
	protected HtmlPropertyBag _boldCell = new HtmlPropertyBag(); 
	
	
	protected HtmlPropertyValue _defaultWidth = new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.MediumCellWidth);
	
	protected RslState _rslState;
	protected IDatabase _db;
	protected HtmlUtils _htmlUtils;

    public CAGBaseHtmlPage(RslState rslState, IDatabase db)
    {   	
    	_rslState = rslState;
    	_db = db;

    	_legend = new CAGHeatMapLegend();
    	
    	_htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());

    	HtmlPropertyValue redBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Red);
  		_redCell.addStyleProperty(redBGColor);
  		_redCell.addStyleProperty(_defaultWidth);
  		
  		HtmlPropertyValue darkPinkBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.DarkPink);
  		_darkPinkCell.addStyleProperty(darkPinkBGColor);
  		_darkPinkCell.addStyleProperty(_defaultWidth);

   	 	HtmlPropertyValue pinkBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Pink);
		_pinkCell.addStyleProperty(pinkBGColor);
		_pinkCell.addStyleProperty(_defaultWidth);

  		HtmlPropertyValue whiteBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.White);
		_whiteCell.addStyleProperty(whiteBGColor);
		_whiteCell.addStyleProperty(_defaultWidth);

  		HtmlPropertyValue lightGreenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.LightGreen);
		_lightGreenCell.addStyleProperty(lightGreenBGColor);
		_lightGreenCell.addStyleProperty(_defaultWidth);

  		HtmlPropertyValue greenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Green);
		_greenCell.addStyleProperty(greenBGColor);
		_greenCell.addStyleProperty(_defaultWidth);

  		HtmlPropertyValue darkGreenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.DarkGreen);
		_darkGreenCell.addStyleProperty(darkGreenBGColor);
		_darkGreenCell.addStyleProperty(_defaultWidth);		
		
		HtmlPropertyValue boldCellText = new HtmlPropertyValue(StyleProperty.FontWeight, HtmlStyleValue.Bold);
		_boldCell.addStyleProperty(boldCellText);
		_boldCell.addStyleProperty(_defaultWidth);
    }

    /**
     * The argument is ignored. With no rows the page is only the title and a centered no-data
     * notice, with no HTML header, table or legend; otherwise the table is started, then gets its
     * header row and data rows, and finishTable's markup is placed after the custom header.
     */
    @Override
    public String buildContent(String content)
    {    	
    	String htmlHeader = _htmlUtils.buildHTMLHeader();
    	
    	String customTitle = "";
    	customTitle = buildPageTitle(getReportTitle(),customTitle);
    	
    	String htmlReport;
    	if (getResultSet() == null || getResultSet().isEmpty())
    	{
    		htmlReport = HtmlUtils.makeCenteredHeader(NO_DATA, 3); 
    		htmlReport = String.format("%s%s", customTitle, htmlReport);	   
    	}
    	else
    	{
        	// Subclass text placed between the title and the table; empty by default.
        	String customHeader = getPreTableData();    
        	addHTMLTableProperties();
        	addHTMLHeader();
        	
        	_results = getResultSet();
        	
        	// Reset before the loop so the first row gets index 0 even when the page is built
        	// again.
        	_currentRowIndex = -1;
        	for(CAGReportData data: _results)
        	{
        		_currentRowIndex++;
        		fillRow(data);   		
        	}
        	htmlReport = String.format("%s%s%s%s%s%s",htmlHeader,customTitle,customHeader,_htmlUtils.finishTable(),HtmlTag.Break.getOpenTag(),_legend.getLegend());
    	}
    	
    	return htmlReport;
    }
    
    private void addHTMLHeader()
   	{   	
   		List<String> headers = getTableHeaders();
		_htmlUtils.addRow(headers,true);	
   	}     
    
    /**
     * Registers a width property for each column index from getCustomColumnProperties and returns
     * the subclass headers unchanged.
     */
    private List<String> getTableHeaders()
    {
    	List<String> headers = getHeaders();
    	List<HtmlPropertyValue> properties = getCustomColumnProperties();
    	
    	for(int x = 0; x < properties.size(); x++)
		{
    		HtmlPropertyValue value = properties.get(x);
    		if(value == null)
    		{   
    			_htmlUtils.addColumnProperty(x, _defaultWidth); 
    		}
    		_htmlUtils.addColumnProperty(x, value);
		}
    	return headers;
    }
    
    /**
     * The default gives each of the getNumCols columns _defaultWidth; an override can style
     * individual columns.
     */
    protected List<HtmlPropertyValue> getCustomColumnProperties()
    {
    		List<HtmlPropertyValue> properties = new ArrayList<HtmlPropertyValue>(getNumCols());
    		for(int z = 0; z < getNumCols(); z++)
    		{
    			properties.add(_defaultWidth);
    		}
    		
    		return properties;
    }
   
    /**
     * Bordered, centered table with the subclass's font size and width, opened with getNumCols
     * columns before any row is added.
     */
    private void addHTMLTableProperties()
    {
    	int cols = getNumCols(); 
    	
    	HtmlPropertyBag props = new HtmlPropertyBag();
    	props.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.Border, "1"));
    	props.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellPadding, "3"));
    	props.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellSpacing, "0"));
    	props.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center));
    	props.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, getTextSize()));
    	props.addStyleProperty(new HtmlPropertyValue(StyleProperty.Width, getTableWidth()));

    	_htmlUtils.startTable(cols, props);
    }
    
    /**
     * Tests upper bounds from lowest up: 75 fails 67 and 73 but passes 80, giving pink; anything
     * above 99, including 100, is dark green, and negative values are red.
     */
    protected HtmlPropertyBag getColorByPercentage(int percentage)
    {
    	HtmlPropertyBag cellColor = null;
    	
    	if(percentage <= RED_CELL_MAX)
    	{
    		cellColor = _redCell;
    	}
    	else if(percentage <= DARK_PINK_CELL_MAX)
    	{
    		cellColor = _darkPinkCell;
    	}
    	else if(percentage <= PINK_CELL_MAX)
    	{
    		cellColor = _pinkCell;
    	}
    	else if(percentage <= WHITE_CELL_MAX)
    	{
    		cellColor = _whiteCell;
    	}
    	else if(percentage <= LIGHT_GREEN_CELL_MAX)
    	{
    		cellColor = _lightGreenCell;
    	}
    	else if(percentage <= GREEN_CELL_MAX)
    	{
    		cellColor = _greenCell;
    	}
    	else
    	{    		
    		cellColor = _darkGreenCell;
    	}
    	
    	return cellColor;
    }
    
	/**
	 * A null argument yields no page. 'X-5' splits into the token 'X' and the argument '5'; text
	 * with no dash is looked up whole and arg stays empty. The -1 limit keeps a trailing empty
	 * piece, so 'X-' still has an index 1, and pieces after a second dash are left out of arg
	 * while the full string is still passed on.
	 */
	@Override
	public IHtmlPage loadChildPage(String argument)
	{
		if (argument == null)
		{
			return null;
		}
		else 
		{	
			String arg = "";
			String comment = "";
			CAGLinkType type;
			
			if(argument.contains(LINK_SEPARATOR))
			{
				String []strings = argument.split(String.format("\\%s", LINK_SEPARATOR), -1);
				comment = strings[0];
				arg = strings[1];
				type = CAGLinkType.findLinkType(comment);
			}
			else
			{
				type = CAGLinkType.findLinkType(argument);
			}
			return loadChildPage(type,arg,argument);
		}
	}
	
	/**
	 * The base version returns null for every link, so a page that does not override it opens no
	 * child page.
	 */
	public IHtmlPage loadChildPage(CAGLinkType linkType, String arg, String argument)
	{		
		return null;
	}
    
	/**
	 * Parses a row index from link text and returns that element of getResultSet(); text that is
	 * not an integer gives null, and only NumberFormatException is caught.
	 */
	protected CAGReportData getFromResultSetByIndex(String index)
	{
		CAGReportData report = null;
		int rowIndex = -1;
		
		try
		{
			rowIndex = Integer.parseInt(index);
			report = getResultSet().get(rowIndex);			
		}
		catch(NumberFormatException exception)
		{
			//Failed to convert to a number
		}
		return report;		
	}

	protected String getPreTableData()
	{
		return "";
	}
	
	/// <summary>
	/// Populate the columns by the members of the result set.
	/// </summary>
	protected abstract void fillRow(CAGReportData reportData);
	
	/// <summary>
	/// Get the headers the columns.
	/// </summary>
	protected abstract List<String> getHeaders();
	
	/// <summary>
	/// Get a title for the report at the top of the page.
	/// </summary>
	protected abstract String getReportTitle();  

	/// <summary>
	/// Get the result set whose rows contain the data to the report.
	/// </summary>
	protected abstract List<CAGReportData> getResultSet();
	
	/// <summary>
	/// Get the number of rows in the report.
	/// </summary>
	protected abstract int getNumRows();
	
	/// <summary>
	/// Get the number of cols in the report
	/// </summary>
	protected abstract int getNumCols();
	
	/**
	 * Font size and width for the whole report table, applied in addHTMLTableProperties.
	 */
	protected abstract HtmlStyleValue getTextSize();
	protected abstract HtmlStyleValue getTableWidth();
}
