/*
 * Presents the outcome of an ad hoc SQL statement as an HTML page in its own view. The constructor
 * stores the database, statement and window title, applies a local stylesheet and computes the
 * report string once. onCreated then sets the window title and starts, or returns to, an HtmlPage
 * whose content is that stored string. The private helpers turn a query result into an HTML
 * summary and table; cacheMetaData must run first, because it records the end time, the column
 * names and the per-column type that massageValue reads for each cell.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.WebBasePresenter;
import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;

public class SQLQueryPresenter extends WebBasePresenter {

	/**
	 * Styles the table built by buildSuccessfulQueryReport: blue header cells, left-aligned data
	 * cells, and the td.null class used for null cells.
	 */
	private static final String LOCAL_STYLESHEET = 
		"<STYLE type='text/css'>"
			+"TH { background-color:blue; color:white; padding:0.3em;} "
			+"TD { text-align:left; } "
			+"PRE { font-size:80%; } "
			+"TD.null {font-size:75%; color:gray; font-style:italic; text-align:center; } "
			+"</STYLE>";

	private final IDatabase _db;
	private final String _sql;
	private final String _html;
	private final String _windowTitle;
	private HDateTime _startTime;
	private HDateTime _endTime;
	/**
	 * When true, the row-count sentence is left out of the summary and only the elapsed time is
	 * shown.
	 */
	private boolean _isNonQuery;
	private String[] _colNames;
	/**
	 * One entry per column name, filled by cacheMetaData; massageValue indexes it with the same
	 * column number as the result.
	 */
	private EffectiveColumnType[] _colTypes;

	/**
	 * Formats one non-null cell for HTML. A DATE column holding a number is rendered as a date.
	 * Non-numeric text is kept if HDateTime.valueOf accepts it. Anything else becomes an escaped
	 * invalid-date note. Cells in other columns are only HTML-escaped.
	 */
	private String massageValue(final int col, final String value) {
		switch (_colTypes[col]) {
		case DATE:
			try {

				final long longValue = Utilities.parseLong(value);

				// Traced: 20000001 is in range with remainder 1, so it gets the date-only format;
				// 20000000 has remainder 0 and, like any value outside the range, falls through to
				// the full date/time format.
				if (longValue >= 18500000 && longValue < 25000000 
						&& (longValue%10000) != 0) {
					//
					// Special workaround useful for when we want to discern date/time from date only
					// values.
					//
				    final HDate date = HDate.valueOf(Integer.valueOf((int)longValue));
				    String result = HDateTime.DateFormat_YMD.format(date);
				    return result.replace("-", "\u2011");
				}

				final HDateTime date = new HDateTime(longValue);

				String formattedDate = HDateTime.DateFormat_YMD_HMSms.format(date);

				//
				// Drop zero seconds and milliseconds to reduce visual clutter.
				//
				if (formattedDate.endsWith(":00.000")) {
					formattedDate = formattedDate.replace(":00.000", "");
				}

				// 
				// Replace hyphens with non-breaking equivalents so dates don't wrap
				// in the UI.
				//
				formattedDate = formattedDate.replace("-", "\u2011");

				return formattedDate;
			}
			catch (Exception exc) {
				// Not a numeric value; keep it as is if it parses as a date/time
				final HDateTime dt = HDateTime.valueOf(value);

				if (dt != null) {

					return value;
				}

				return "<i>Invalid Date<br>" + Utilities.htmlSafe(value) + "</i>";
			}
		default:
			return Utilities.htmlSafe(value);
		}
	}

	/**
	 * Records the finish time, then types every column from its upper-cased name, so matching
	 * ignores case. For example, "createdDate" ends with DATE and becomes DATE, while "Notes"
	 * becomes STRING. Only names decide the type; cell values are never inspected.
	 */
	private void cacheMetaData(final IQueryResult result) {
		_endTime = new HDateTime();
		_colNames = result.getColumnNames();
		_colTypes = new EffectiveColumnType[_colNames.length];
		for (int i = 0; i < _colNames.length; i++) {
			final String name = _colNames[i].toUpperCase();
			
			if (name.endsWith("DATE") || 
					name.contains("DATETIME") || 
					name.contains("TIMESTAMP") || 
					name.contains("EVENTTIME") 
					
					) {
				_colTypes[i] = EffectiveColumnType.DATE;
			} else if (

					//
					// Columns that require knowledge of the design to recognize as dates and times
					//					
					name.contains("EFFECTIVEFROM")
					|| name.contains("EFFECTIVETO")
					|| name.startsWith("DATE")
					|| name.endsWith("STARTTIME") 
					|| name.endsWith("ENDTIME") 
					|| name.endsWith("STOPTIME")  
					|| name.equals("START") 
					|| name.equals("STOP")
					|| name.equals("SOC") 
					|| name.equals("DOB") 
					|| name.equals("VSOC") 
					|| name.equals("EOE") 
					|| name.equals("SOE") 
					|| name.equals("ADMITTED") 
					|| name.equals("EXPIRED")
					|| name.equals("EPISTART") 
					|| name.equals("EPIEND") 
					|| name.equals("XRAYOTHER") 
					|| name.equals("TIMEOFREADING") 
					|| name.contains("LASTUPDATED")
					
					)
			{
				_colTypes[i] = EffectiveColumnType.DATE;
			} else {
				// Any name matching neither list is treated as plain text and is only escaped when
				// rendered.
				_colTypes[i] = EffectiveColumnType.STRING;
			}
		}
	}

	/**
	 * Returns true for a statement that does not begin with SELECT, in any case, once line
	 * comments and their line breaks are removed and the result is trimmed. For example, "--
	 * note\nselect 1" reduces to "select 1" and counts as a query.
	 */
	private static final boolean isNonQuery(final String sql) {
		// Strip line comments before checking for a leading SELECT
		return !sql.replaceAll("--.*[\r\n]+", "").trim().toUpperCase().startsWith("SELECT");
	}

	/**
	 * Appends a summary line. Then, if the result reports any rows, it appends a table with a
	 * header row of escaped column names and one row per cursor step. It needs cacheMetaData first
	 * for _colNames and _endTime, and _startTime must be set.
	 */
	private void buildSuccessfulQueryReport(final IQueryResult result, final StringBuilder html) {
		final int rowCount = result.getRowCount();
		html.append("<div class='smallfont' style='margin-bottom:1em;'>");

		if (!_isNonQuery) {
			if (rowCount == 0) {
				html.append("No rows found.");
			} else if (rowCount == 1) {
				html.append("1 row found.");
			} else {
				html.append(rowCount);
				html.append(" rows found.");
			}
			html.append("  ");
		}

		// Milliseconds between _startTime and the _endTime recorded in cacheMetaData.
		final long elapsed = _endTime.getTime() - _startTime.getTime();

		html.append("[Elapsed time: ");
		html.append(elapsed);
		html.append(" ms]</div>");

		if (rowCount != 0) {
			final int columnCount = _colNames.length;
			html.append("<table>");
			html.append("<tr>");
			// Blank corner cell above the row-number column.
			html.append("<th>").append("&nbsp;").append("</th>");
			for (int col = 0; col < columnCount; col++) {
				html.append("<th>");
				html.append(Utilities.htmlSafe(_colNames[col]));
				html.append("</th>");
			}
			html.append("</tr>");

			int row = 0;
			while (result.moveNext()) {
				// Parity is taken before row is incremented, so the first data row gets row0 and
				// the rows then alternate row1, row0.
				html.append((row%2) == 0 ? "<tr class='row0'>" : "<tr class='row1'>");
				row++;
				// Row numbers shown are 1-based.
				html.append("<th>").append(row).append("</th>");
				for (int col = 0; col < columnCount; col++) {
					final String value = result.getStringAt(col);
					// Nulls bypass massageValue and use the gray italic td.null style.
					if (value == null) {
						html.append("<td class='null'>null</td>");
					} else {
						html.append("<td>");
						final String str = massageValue(col, value);
						html.append(str);
						html.append("</td>");
					}
				}
				html.append("</tr>");
			}
			html.append("</table>");
		}
	}

	/**
	 * Rendering category chosen per column by cacheMetaData: DATE cells go through date formatting
	 * in massageValue, and STRING cells are only escaped.
	 */
	protected enum EffectiveColumnType {
		DATE, STRING
	}

	/**
	 * The report string is computed here, once, so any exception while building it comes out of
	 * the constructor. SQLRunnerPresenter constructs this presenter inside its progress indicator
	 * and treats a thrown exception as no result.
	 */
	public SQLQueryPresenter(final IDatabase database, final String windowTitle, final String sql) {
		_sql = sql;
		_db = database;
		_windowTitle = windowTitle;
		setStyle(LOCAL_STYLESHEET, false);
		_html = buildSQLQueryResultReport();
	}

	@Override
	public void onCreated(final IBaseView view) {
		super.onCreated(view);
		_view.setTitle(_windowTitle);
		showReport();
	}

	/**
	 * Starts the report page the first time the view is created; when a current page already
	 * exists, that page is shown again instead of a second one being started.
	 */
	private void showReport() {
		if (getCurrentPage() == null) {
			start(new SqlQueryResultHtmlPage());
		} else {
			goToCurrentPage();
		}
	}

	private String buildSQLQueryResultReport() {
		return "";
	}

	/**
	 * Non-static inner class, so each page reads the enclosing presenter's _html.
	 */
	public class SqlQueryResultHtmlPage extends HtmlPage
	{
		public SqlQueryResultHtmlPage() {}

		@Override
		public String buildContent(final String content)
		{
			// Ignores the passed content and returns the report computed in the constructor, so
			// rendering again does not rebuild it.
			return _html;
		}

	};
}
