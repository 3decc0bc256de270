/*
 * Builds HTML fragments as strings: static helpers escape text into links, anchors, emphasis,
 * spans, divs, rules and headings. An instance builds one table at a time in a shared buffer.
 * startTable resets row and column state, then addRow and the column-property methods append to
 * the buffer, and finishTable returns the markup and clears the state. Every table method except
 * startTable throws IllegalStateException until a table is open. buildHTMLHeader emits the
 * tablesorter script whose widget choice matches the repeat-header settings.
 */
package com.zenlano.core;

import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.HtmlTag;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.StyleProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for building HTML
 */
public class HtmlUtils {

	/**
	 * Each %s is filled with text already passed through Utilities.htmlSafe by createAnchor and
	 * createLink.
	 */
	private static final String ANCHOR_STRING = "<A NAME=\"%s\">%s</A>";
	private static final String LINK_STRING = "<A HREF=\"%s\">%s</A>";
	private static final String START_TABLE = "<TABLE";
	private static final String CLOSE_TABLE = "</TABLE>";
	private static final String START_HEADER = "<TH";
	private static final String CLOSE_HEADER = "</TH>";
	private static final String START_COLUMN = "<TD";
	private static final String CLOSE_COLUMN = "</TD>";
	private static final String OPEN_ROW = "<TR";
	private static final String END_BRACKET = ">";
	private static final String CLOSE_ROW = "</TR>";
	private static final String START_HORIZONTAL_RULE = "<HR";

	/**
	 * Filled with the cell count, then the column count, when addRow gets more cells than
	 * startTable allowed.
	 */
	private static String INVALID_NUM_COLUMNS_MSG = "There is more data than there are columns. %d columns of data were passed in but there are only %d columns in this table.";
	private static String COLUMN_OUT_OF_RANGE = "Column index %d is out of range. Valid indexes include %d through %d.";
	private static String TABLE_NOT_STARTED = "You must start a table before you can start modify or finish the table.";
	
	/**
	 * Format with three placeholders. The two %d values are the modulus and remainder of the row
	 * test that inserts a repeated header before a body row, and %s is the widget list. The
	 * literal %% becomes a single % in the output.
	 */
	private static final String SORT_HEADER =	"<link rel=\"stylesheet\" href=\"file:///android_asset/tablesorter/themes/sortstyle.css\" " +
												"type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"file:///android_asset/tablesorter/jquery-latest.js\">" +
												"</script> \r\n<script type=\"text/javascript\" src=\"file:///android_asset/tablesorter/jquery.tablesorter.js\"></script> " +
												"\r\n<script type=\"text/javascript\" src=\"file:///android_asset/tablesorter/jquery.tablesorter.widgets.js\"></script> " +
												"\r\n\t<script type=\"text/javascript\">\r\n\t$(function() {\r\n\t\t// add new widget called repeatHeaders\r\n\t\t$.tablesorter.addWidget({\r\n\t\t\t// give the widget a id\r\n\t\t\tid: \"repeatHeaders\",\r\n\t\t\t// format is called when the on init and when a sorting has finished\r\n\t\t\tformat: function(table) {\r\n\t\t\t\t// cache and collect all TH headers\r\n\t\t\t\tif(!this.headers) {\r\n\t\t\t\t\tvar h = this.headers = []; \r\n\t\t\t\t\t$(\"thead th\",table).each(function() {\r\n\t\t\t\t\t\th.push(\r\n\t\t\t\t\t\t\t\"<th>\" + $(this).text() + \"</th>\"\r\n\t\t\t\t\t\t);\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t});\r\n\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t\t// remove appended headers by classname.\r\n\t\t\t\t$(\"tr.repeated-header\",table).remove();\r\n\t\t\t\t\r\n\t\t\t\t// loop all tr elements and insert a copy of the \"headers\"\t\r\n\t\t\t\tfor(var i=0; i < table.tBodies[0].rows.length; i++) {\r\n\t\t\t\t\t// insert a copy of the table head every 10th row\r\n\t\t\t\t\tif((i %% %d) == %d) {\r\n\t\t\t\t\t\t$(\"tbody tr:eq(\" + i + \")\",table).before(\r\n\t\t\t\t\t\t\t$(\"<tr></tr>\").addClass(\"repeated-header\").html(this.headers.join(\"\"))\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t);\t\r\n\t\t\t\t\t}\r\n\t\t\t\t}\r\n\t\t\t\t\r\n\t\t\t}\r\n\t\t});\r\n\t\t\r\n\t\t$(\"#sortedTable\").tablesorter(\t\t{\t\t\t\t\twidthFixed : true,\r\n\t\tshowProcessing: true,\t\ttheme: 'white',\r\n\t\twidgets: [%s],\r\n\t\tsortList: [[0,0]]\t\t}); });  </script>";
	
	public HtmlUtils(ISystemAPI system)
	{
		_system = system;
		_htmlTableBuffer = new StringBuilder();
	}

	private ISystemAPI _system;

	private StringBuilder _htmlTableBuffer;

	/**
	 * -1 means no table is open; checkTableStarted relies on this, and startTable sets it to 0.
	 */
	private int _numRows = -1;

	private int _numColumns = -1;

	/**
	 * Number of body rows between repeated header copies; buildHTMLHeader adds 1 to get the
	 * script's modulus.
	 */
	private int _numRowsToRepeatHeader = 6;

	private boolean _repeatHeaderEnabled = true;
	/**
	 * Repeat the header every x number of rows, where x=number passed.
	 */
	public void setRepeatHeaderFrequency(int numRows)
	{
		_numRowsToRepeatHeader = numRows;
	}
	
	public void setRepeatHeaderEnabled(boolean repeatHeaderEnabled)
	{
		_repeatHeaderEnabled = repeatHeaderEnabled;
	}


	/**
	 * Header to support sorting.
	 */
	public String buildHTMLHeader()
	{
		// compatible devices use sticky headers instead of repeated ones
		if (_system.Device().isDeviceCompatible(11))
		{
			// With modulus 1 the test i % 1 == 1 never holds, so no header rows are inserted and
			// only the stickyHeaders widget is listed.
			return String.format(SORT_HEADER, 1, 1, "'stickyHeaders'");
		}
		if (_repeatHeaderEnabled)
		{
			// With the default of 6 the script tests i % 7 == 6, so a header copy goes before body
			// rows 6, 13, 20 and so on.
			return String.format(SORT_HEADER, _numRowsToRepeatHeader + 1, _numRowsToRepeatHeader, "'repeatHeaders'");
		} else
		{
			return String.format(SORT_HEADER, 1, 1, "");
		}
	}

	/**
	 * Opens a table that will span the given number of columns. The numColumns
	 * parameter tells us at most how many columns to render in each row. If
	 * more than numColumns items are passed to an add-row method, then an
	 * exception is thrown. Each column has its own set of HtmlPropertyValues
	 * which can be set via addColumnProperty(). Every property value added to a
	 * column will be rendered into the TH/TD elements in that column for the
	 * life of the table (unless you clear their properties). When repeated
	 * headers are enabled, the table property bag will be checked for a class
	 * and ID property. If these aren't included, the table will be identified
	 * as 'tablesorter' for the sorting library.
	 */
	public void startTable(int numColumns, HtmlPropertyBag propertyBag) {
		// Both maps may be null; each is checked before use below.
		Map<String, String> htmlProperties = propertyBag.mapHtmlProperties();
		Map<String, String> styleProperties = propertyBag.mapStyleProperties();
		this._numRows = 0;
		this._numColumns = numColumns;
		// Each column gets its own empty bag so later column-property calls can index and replace
		// entries 0 to numColumns-1.
		_columnProperties = new ArrayList<HtmlPropertyBag>(numColumns);
		for (int i = 0; i < numColumns; i++) {
			_columnProperties.add(i, new HtmlPropertyBag());
		}

		_htmlTableBuffer.append(START_TABLE);
		// A map is created only when defaults must be added, so a table with repeat headers off
		// and no properties gets a bare TABLE tag.
		if (htmlProperties == null && _repeatHeaderEnabled) {
			htmlProperties = new HashMap<String, String>();
		}
		if (htmlProperties != null) {
			if (_repeatHeaderEnabled) {
				if (!htmlProperties.containsKey("CLASS")) {
					// Values are written unquoted by the " %s=%s" loop below, so these defaults
					// carry their own quotes. The ID matches the #sortedTable selector in the sort
					// script.
					htmlProperties.put("CLASS", "\"tablesorter\"");
				}
				if (!htmlProperties.containsKey("ID")) {
					htmlProperties.put("ID", "\"sortedTable\"");
				}
			}
		}
		if (htmlProperties != null) {

			for (Map.Entry<String, String> entry : htmlProperties.entrySet()) {
				_htmlTableBuffer.append(String.format(" %s=%s", entry.getKey(),
						entry.getValue()));
			}

		}
		if (styleProperties != null) {
			if (!styleProperties.isEmpty()) {
				// All style entries are merged into one attribute, for example style="width:100%;
				// " for a single width entry.
				_htmlTableBuffer.append(" " + "style" + "=\"");

				for (Map.Entry<String, String> entry : styleProperties.entrySet()) {
					_htmlTableBuffer.append(String.format("%s:%s; ",
							entry.getKey(), entry.getValue()));

				}
				_htmlTableBuffer.append("\" ");

			}
		}

		_htmlTableBuffer.append(END_BRACKET);
		

		
	}

	public void addRow(List<String> cells, boolean areHeaders) {
		addRow(cells, areHeaders, null);
	}

	public void addRow(List<String> cells, boolean areHeaders,
			HtmlPropertyBag lineProperties) {
		checkTableStarted();
		// More cells than columns throws, while fewer cells just renders a shorter row, since the
		// loop below stops at the smaller count.
		if (cells.size() > _numColumns) {
			throw new UnsupportedValueException(String.format(
					INVALID_NUM_COLUMNS_MSG, cells.size(), _numColumns));
		}
		
		// Each header row is wrapped in its own THEAD. The TBODY is opened only once, at the first
		// non-header row, and closed by finishTable.
		boolean writeTHEAD = false;
		if (areHeaders) {
			_htmlTableBuffer.append("<THEAD>");
			writeTHEAD = true;
		}
		if ((!areHeaders) && (!_startedTableBody)) {
			_htmlTableBuffer.append("<TBODY>");
			_startedTableBody = true;
		}

		_htmlTableBuffer.append(OPEN_ROW);
		if (lineProperties != null) {
			_htmlTableBuffer.append(lineProperties.getHtmlProperties());
			_htmlTableBuffer.append(lineProperties.getStyleProperties());
		}
		_htmlTableBuffer.append(END_BRACKET);

		// Every cell gets the current properties of its column bag, so property changes affect
		// only rows added afterwards.
		for (int i = 0; i < _numColumns && i < cells.size(); i++) {
			String columnData = cells.get(i);
			// Null cells render as empty elements. Cell text is appended without escaping, so it
			// may hold markup such as the &nbsp; used by addBlankRow.
			if (columnData == null) {
				columnData = "";
			}
			_htmlTableBuffer.append(areHeaders ? START_HEADER
					: START_COLUMN);
			_htmlTableBuffer.append(_columnProperties.get(i)
					.getHtmlProperties());
			_htmlTableBuffer.append(_columnProperties.get(i)
					.getStyleProperties());
			_htmlTableBuffer.append(END_BRACKET);
			_htmlTableBuffer.append(columnData);
			_htmlTableBuffer
					.append(areHeaders ? CLOSE_HEADER
							: CLOSE_COLUMN);
		}

		_htmlTableBuffer.append(CLOSE_ROW);
		if (writeTHEAD)
			_htmlTableBuffer.append("</THEAD>");

		
		// Counts header and body rows alike; it mainly marks that a table is open.
		_numRows++;
	}

	private List<HtmlPropertyBag> _columnProperties;

	private boolean _startedTableBody = false;

	/**
	 * Fills all columns with &nbsp; so the row keeps its height when rendered.
	 */
	public void addBlankRow() {
		List<String> blanks = new ArrayList<String>();
		for (int i = 0; i < _numColumns; i++) {
			blanks.add("&nbsp;");
		}

		addRow(blanks, false);
	}

	public void addColumnProperty(int index, HtmlPropertyValue columnProperty) {
		checkTableStarted();
		checkColumnRange(index);
		// Adds to the column's existing bag, so the value applies on top of earlier ones until the
		// bag is cleared or replaced.
		if (columnProperty.isStyleProperty())
			_columnProperties.get(index).addStyleProperty(columnProperty);
		else
			_columnProperties.get(index).addHtmlProperty(columnProperty);
	}

	public void setColumnProperties(int index, HtmlPropertyBag propertyBag) {
		checkTableStarted();
		checkColumnRange(index);

		// Replaces the whole bag, and the caller's bag object is kept, not copied, so later
		// changes to it still reach this column.
		_columnProperties.set(index, propertyBag);
	}

	public void clearColumnProperties(int index) {
		checkTableStarted();
		checkColumnRange(index);

		// One shared empty bag is stored at the given index.
		HtmlPropertyBag empty = new HtmlPropertyBag();
		for (int i = 0; i < _numColumns; i++) {
			_columnProperties.set(index, empty);
		}
	}

	/**
	 * Closes the TBODY only if a body row was written, then resets row, column and body state so
	 * this instance can start a new table. The repeat-header settings are kept.
	 */
	public String finishTable() {
		checkTableStarted();
		if (_startedTableBody)
			_htmlTableBuffer.append("</TBODY>");
		_htmlTableBuffer.append(CLOSE_TABLE);

		_numColumns = -1;
		_numRows = -1;
		_columnProperties = null;
		_startedTableBody = false;
		// The markup is copied out before the buffer is emptied for the next table.
		String ret = _htmlTableBuffer.toString();

		_htmlTableBuffer.setLength(0);
		return ret;
	}

	public static String createLink(String href, String linkContent) {
		// Both the target and the visible text are escaped, so link content cannot carry markup.
		return String.format(LINK_STRING, Utilities.htmlSafe(href),
				Utilities.htmlSafe(linkContent));
	}

	public static String createAnchor(String name, String href) {
		return String.format(ANCHOR_STRING, Utilities.htmlSafe(name),
				Utilities.htmlSafe(href));
	}

	public static String strongText(String s) {
		return String.format("%s%s%s", HtmlTag.Strong.getOpenTag(),
				Utilities.htmlSafe(s), HtmlTag.Strong.getCloseTag());
	}

	public static String emphasisText(String s) {
		return String.format("%s%s%s", HtmlTag.Emphasis.getOpenTag(),
				Utilities.htmlSafe(s), HtmlTag.Emphasis.getCloseTag());
	}

	public static String makeCenteredHeader(String text, int index) {
		HtmlPropertyBag pb = new HtmlPropertyBag();
		pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment,
				HtmlStyleValue.Center));
		// index becomes the heading level, for example 2 gives <H2 style...>text</H2>. Unlike the
		// escaped helpers, the text is inserted as given.
		return String.format("<H%s %s>%s</H%s>", index, pb.getStyleProperties(),
				text, index);
	}
	
	public static String createLeftAlignedHeader(String text)
	{
		HtmlPropertyBag pb = new HtmlPropertyBag();
		pb.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment,
				HtmlStyleValue.Left));
		return String.format("<H4 %s>%s</H4>", pb.getStyleProperties(),
				text);
	}

	public static String createHorizontalRule(HtmlPropertyBag propertyBag) {
		StringBuilder ret = new StringBuilder(START_HORIZONTAL_RULE);
		if (propertyBag != null) {
			ret.append(propertyBag.getHtmlProperties());
			ret.append(propertyBag.getStyleProperties());
		}
		ret.append(END_BRACKET);
		return ret.toString();

	}

	public static String createSpan(String content, HtmlPropertyBag propertyBag) {
		StringBuilder ret = new StringBuilder("<span ");
		if (propertyBag != null) {
			ret.append(propertyBag.getHtmlProperties());
			ret.append(propertyBag.getStyleProperties());
		}
		ret.append(END_BRACKET);
		ret.append(Utilities.htmlSafe(content));
		ret.append("</span>");
		return ret.toString();
	}

	public static String endDiv() {
		return "</div>";
	}

	public static String startDiv(HtmlPropertyBag propertyBag) {
		StringBuilder ret = new StringBuilder("<div ");
		if (propertyBag != null) {
			ret.append(propertyBag.getHtmlProperties());
			ret.append(propertyBag.getStyleProperties());
		}
		ret.append(END_BRACKET);
		return ret.toString();

	}

	/**
	 * Builds a standard page title: a horizontal rule followed by a title div
	 * holding the first string and a nested sub-heading div holding the second.
	 */
	public static String buildPageTitle(String leftTextString,
			String rightTextString) {
		StringBuilder sb = new StringBuilder();
		sb.append(HtmlUtils.createHorizontalRule(null));
		HtmlPropertyBag pb = new HtmlPropertyBag();
		pb.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CssClass, "rptTitle"));
		HtmlPropertyBag pb1 = new HtmlPropertyBag();
		pb1.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CssClass,
				"rptTitleSubHeading"));
		// Produces <div class=rptTitle>left<div class=rptTitleSubHeading>right</div></div>, with
		// the attribute text as HtmlPropertyBag renders it and both strings escaped.
		String mergedText = String.format("<div %s>%s<div %s>%s</div></div>",
				pb.getHtmlProperties(), Utilities.htmlSafe(leftTextString),
				pb1.getHtmlProperties(), Utilities.htmlSafe(rightTextString));
		sb.append(mergedText);

		return sb.toString();

	}

	public static String buildNoInfo(String infoType) {
		return String
				.format("<I class='infotitle'>No %s information found for this patient</I>",
						Utilities.htmlSafe(infoType));
	}

	/**
	 * Table methods call this first so they never touch the null column list or the reset
	 * counters.
	 */
	private void checkTableStarted() {
		if (_numRows == -1) {
			throw new IllegalStateException(TABLE_NOT_STARTED);
		}
	}

	/**
	 * With 3 columns, index 5 gives "Column index 5 is out of range. Valid indexes include 0
	 * through 2."
	 */
	private void checkColumnRange(int index) {
		if (index >= _numColumns) {
			throw new UnsupportedValueException(String.format(
					COLUMN_OUT_OF_RANGE, index, 0, _numColumns - 1));
		}
	}

}
