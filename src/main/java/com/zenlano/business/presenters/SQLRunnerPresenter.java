/*
 * Drives a SQL console: the user picks one of the supplied databases from a drop-down, writes or
 * recalls a script, and runs it (or its SQLite query plan) in a separate results view backed by
 * SQLQueryPresenter. _script mirrors the editor text and is what every run, explain and history
 * step uses. _workingDatabase follows the drop-down and is where scripts run, while the
 * stored-script menus always read the SQLScripts table through the first database. Scripts run in
 * this session are also kept in an in-memory list that the previous and next buttons walk.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.LibViewTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to run ad hoc SQL queries against the application's databases.
 *
 */
public class SQLRunnerPresenter extends BasePresenter {
	
	/**
	 * Control IDs that the view passes back in the button, text and IME callbacks; the menu item
	 * IDs are declared further down.
	 */
	public  static final int RUN_BUTTON = 0x2;
	public  static final int DB_SPINNER = 0x3;
	public  static final int SCRIPT = 0x4;
	/**
	 * Cap used by updateScriptHistory. The list is trimmed as soon as it reaches this size, so it
	 * holds at most 99 entries between calls.
	 */
	private static final int MAX_HISTORY_ENTRIES = 100;
	private static final String END_OF_HISTORY_LIST = "No more history entries";
	public static final int PREV_SCRIPT_BUTTON = 0x6;
	public static final int NEXT_SCRIPT_BUTTON = 0x7;

	private final Regexes _regexes = new Regexes();
	private final List<String> _scriptHistory = new ArrayList<String>(MAX_HISTORY_ENTRIES+1);
	/**
	 * Index of the history entry last recalled or run. It is 0 while the list is empty, and in
	 * that state both previous and next only show the end-of-history notice.
	 */
	private int _scriptHistoryPos = 0;
	private String _script = "";
	private final List<SpinnerItem> _cannedScripts = new ArrayList<SpinnerItem>();
	private final List<DBEntry> _dbList;
	/**
	 * Always the first supplied database; the history menus query it whatever the drop-down shows.
	 */
	private final IDatabase _db;
	/**
	 * Database chosen in the drop-down. Scripts run against it, and its path decides which canned
	 * scripts apply.
	 */
	private IDatabase _workingDatabase;
	/**
	 * Display names in the same order as _dbList, so a drop-down position indexes both lists.
	 */
	private final List<String> _dbSpinnerItems;
	
	/**
	 * Pairs a drop-down label with the database it selects.
	 */
	public static class DBEntry
	{
		private final String DBName;
		private final IDatabase DB;
		
		public DBEntry(final String dbName, final IDatabase db)
		{
			this.DBName = dbName;
			this.DB = db;
		}
	}

	/**
	 * Patterns used by chooseScript_Aux to reflow a stored script, putting each major clause on
	 * its own line and dropping comments and blank lines.
	 */
	private static class Regexes
	{
		/**
		 * DOTALL plus the greedy .* makes the match run to the last FROM followed by whitespace;
		 * "SELECT a, b FROM t" becomes "SELECT...FROM t".
		 */
		private final Pattern SELECT_TO_FROM = Pattern.compile("^\\s*SELECT\\s+.*\\s+FROM\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		/**
		 * Group 1 holds the whole join keyword, such as "LEFT OUTER JOIN", so the replacement
		 * keeps the original wording and case.
		 */
		private final Pattern JOIN = Pattern.compile("((INNER\\s+|((LEFT|RIGHT)(\\s+OUTER)?)\\s+)?JOIN)\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		private final Pattern WHERE = Pattern.compile("WHERE\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		private final Pattern GROUP_BY = Pattern.compile("GROUP\\s+BY\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		private final Pattern HAVING = Pattern.compile("HAVING\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		private final Pattern ORDER_BY = Pattern.compile("ORDER\\s+BY\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		private final Pattern LIMIT = Pattern.compile("LIMIT\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		/**
		 * Removes everything from -- to the end of the line, including the newline, or to the end
		 * of the text on the last line.
		 */
		private final Pattern COMMENTS = Pattern.compile("--[^\n]*(\n|$)", Pattern.MULTILINE | Pattern.DOTALL);
		/**
		 * Matches lines holding only whitespace, together with their newline.
		 */
		private final Pattern BLANK_LINES = Pattern.compile("^\\s*\n", Pattern.MULTILINE | Pattern.DOTALL);
	}
	
	/**
	 * The title is what the user sees in the choice list; the body is what setScript puts into the
	 * editor.
	 */
	private static class SpinnerItem
	{
		private final String _title;
		private final String _body;
		
		SpinnerItem(final String title, final String body)
		{
			_title = title;
			_body = body;
		}
		
		private String getTitle() { return _title; }
		private String getBody() { return _body; }
	}
	
	/**
	 * dbs must hold at least one entry, because the first one becomes both _db and the initial
	 * working database. The environment check runs before the list is touched. The spinner names
	 * and canned list are built after _workingDatabase is set, because the canned list depends on
	 * its path.
	 */
	public SQLRunnerPresenter(List<DBEntry> dbs)
	{
		if (!_system.Application().isDevQAorStagingEnvironment()) {
			throw new IllegalStateException("This feature is only available in developer versions.");
		}

		_dbList = dbs;
		_db = dbs.get(0).DB;
		_workingDatabase = _db;
		_dbSpinnerItems = new ArrayList<String>(dbs.size());
		buildDBSpinnerList();
		buildCannedQueryList();
	}
	
	/**
	 * Rebuilt whenever the working database changes. The first entry applies to every database. At
	 * most one further group is added, chosen by the first path substring that matches in the
	 * order fdb, /icd, /rsl., so a path containing both fdb and /icd gets only the FDB entry.
	 */
	private void buildCannedQueryList()
	{
		_cannedScripts.clear();
		_cannedScripts.add(new SpinnerItem("List all tables", "-- List all tables in database\nSELECT * FROM sqlite_master ORDER BY UPPER(tbl_name),UPPER(name)"));
		
		if( _workingDatabase.getDatabasePath().contains("fdb") ) {
			_cannedScripts.add(new SpinnerItem("Get FDB version", "-- Get FDB Version information\nSELECT * FROM INFO"));
		}
		else if( _workingDatabase.getDatabasePath().contains("/icd") ) {
			_cannedScripts.add(new SpinnerItem("Get ICD version", "-- Get ICD version information\nSELECT * FROM INFO"));	
		}
		else if( _workingDatabase.getDatabasePath().contains("/rsl.") ) {
			_cannedScripts.add(new SpinnerItem("List SQL queries", "-- List all SQL queries in reverse chronological order.\n\nSELECT *\nFROM SQLScripts\nWHERE SqlText IS NOT NULL\nORDER BY timestamp DESC\nLIMIT 1000"));
			_cannedScripts.add(new SpinnerItem("Dump DBVariables", "-- Dump DBVariable values\nSELECT * FROM DBVariables ORDER BY variableName"));
			_cannedScripts.add(new SpinnerItem("Dump PCEnvironment", "-- Dump PCEnvironment variables\nSELECT * FROM PCEnvironment\nORDER BY variableName"));
		}
	}
	
	@Override
	public void onCreated(IBaseView view)
	{
		super.onCreated(view);
		// Editor capped at 7900 characters. Writing _script back keeps the typed text when the
		// view is created again.
		_view.setMaxLength(SCRIPT, 7900);
		_view.setText(SCRIPT,_script);
		_view.setDropDownListItems(DB_SPINNER, _dbSpinnerItems, 0, true);
	}

	@Override
	public void onMenuSetup()
	{
		// Titles for the menu IDs that onOptionsItemSelected dispatches.
		_view.setupMenuItem(0, MENU_SCRIPTS_SELECT, 0, "Query History", 0);
		_view.setupMenuItem(0, MENU_SCRIPTS_OTHER, 0, "Non-Query History", 0);
		_view.setupMenuItem(0, MENU_SCRIPTS_CANNED, 0, "Canned Queries", 0);
		_view.setupMenuItem(0, MENU_EXPLAIN, 1, "Explain Plan", 0);
		_view.setupMenuItem(0, MENU_RUN, 1, "Run", 0);
	}

	private void buildDBSpinnerList()
	{
		for( DBEntry entry : _dbList)
			_dbSpinnerItems.add(entry.DBName);
	}
	
	@Override
	public void setDefaultTitle()
	{
		_view.setTitle("SQL Runner");
	}
	
	/**
	 * Keeps _script in step with the editor so runs use the latest text; other controls go to the
	 * base class.
	 */
	@Override
	public boolean onTextEditChanged(final int control_id, final String text)
	{
		switch (control_id)
		{
		case SCRIPT:
			_script = text;
			break;
		default:
			return super.onTextEditChanged(control_id, text);
		}
		return true;
	}
	
	/**
	 * The bounds check uses the spinner names, which have the same size and order as _dbList.
	 * Changing the database replaces the canned scripts but leaves the editor text and the history
	 * as they are.
	 */
	@Override
	public void onDropDownItemSelected(final int spinnerId,
			final int position,
			final String value,
			final long id)
	{
		// Get the database entry and build the predefined query list
		if( position >=0 && position < _dbSpinnerItems.size()) {
			final DBEntry entry = _dbList.get(position);
			_workingDatabase = entry.DB;
			buildCannedQueryList();
		}
	}

	private static final int MENU_SCRIPTS_SELECT = 102;
	private static final int MENU_SCRIPTS_OTHER = 103;
	private static final int MENU_EXPLAIN = 100;
	private static final int MENU_SCRIPTS_CANNED = 104;
	private static final int MENU_RUN = 101;
	
	@Override
	public boolean onOptionsItemSelected(final int itemId)
	{
		switch (itemId) {
		case MENU_SCRIPTS_CANNED:
			chooseCannedScript();
			break;
		case MENU_SCRIPTS_SELECT:
			chooseSelectScript();
			break;
		case MENU_SCRIPTS_OTHER:
			chooseOtherScript();
			break;
		case MENU_EXPLAIN:
			explainScript();
			break;
		case MENU_RUN:
			runScript();
			break;
		default:
			return super.onOptionsItemSelected(itemId);
		}
		return true;
	}
	
	/**
	 * The keyboard action key in the script editor runs the script, like the Run button.
	 */
	@Override
	public void onIMEAction(final int controlId, final String text)
	{
		switch (controlId)
		{
			case SCRIPT:
				runScript();
				break;
			default:
				super.onIMEAction(controlId, text);
				break;
		}
	}

	/**
	 * Titles are listed in _cannedScripts order, so the chosen index maps straight back to its
	 * body. A result of -1 leaves the editor unchanged.
	 */
	private void chooseCannedScript() {
		final String[] scripts = new String[_cannedScripts.size()];
		
		int i = 0;
		for( SpinnerItem item : _cannedScripts)
			scripts[i++] = item.getTitle();

		int selidx = _view.selectFromSingleChoiceList("Predefined SQL Scripts", scripts, -1);
		if (selidx == -1) {
			return;
		}
	
		setScript(_cannedScripts.get(selidx).getBody());
	}

	/**
	 * Runs the history query against _db and offers the rows as a pick list. Each stored script is
	 * reformatted by a chain of replacements, each reading the previous output. For example,
	 * "select a from t join u on k where b=1 -- x" becomes "select a from t \njoin u on k \nWHERE
	 * b=1 ". Its title is "SELECT...FROM t \njoin u on k \nWHERE b=1 \n". Both arrays are filled
	 * in row order, so a chosen index maps to its script.
	 */
	private void chooseScript_Aux(IQuery query) {
		final IQueryResult result = _db.execQuery(query);
		// With no rows nothing is shown; the result is closed on both paths.
		if (!result.hasRows()) {
			result.close();
			return;
		}

		final String[] titles = new String[result.getRowCount()];
		final String[] scripts = new String[result.getRowCount()];

		int rowidx = 0;
		while (result.moveNext()) {
			final Matcher join = _regexes.JOIN.matcher(result.getStringAt(0));
			final Matcher where = _regexes.WHERE.matcher(join.replaceAll("\n$1 "));
			final Matcher group_by = _regexes.GROUP_BY.matcher(where.replaceAll("\nWHERE "));
			final Matcher having = _regexes.HAVING.matcher(group_by.replaceAll("\nGROUP BY "));
			// Each replacement writes its own clause keyword. For example, the GROUP BY text is
			// produced when the GROUP BY matcher is applied.
			final Matcher order_by = _regexes.ORDER_BY.matcher(having.replaceAll("\nHAVING "));
			final Matcher limit = _regexes.LIMIT.matcher(order_by.replaceAll("\nORDER BY "));
			final Matcher comments = _regexes.COMMENTS.matcher(limit.replaceAll("\nLIMIT "));
			final Matcher blank_lines = _regexes.BLANK_LINES.matcher(comments.replaceAll(""));
			final String script = blank_lines.replaceAll("");

			scripts[rowidx] = script; 
			titles[rowidx] = _regexes.SELECT_TO_FROM.matcher(script).replaceAll("SELECT...FROM ")+"\n";
			rowidx++;
		}
		result.close();

		int selidx = _view.selectFromSingleChoiceList("SQL Scripts", titles, -1);
		if (selidx == -1) {
			return;
		}
	
		setScript(scripts[selidx]);
	}
	
	/**
	 * Up to 100 distinct stored statements starting with SELECT, most recently used first: GROUP
	 * BY collapses duplicates and MAX(timestamp) orders each by its latest run.
	 */
	private void chooseSelectScript() {

		final IQuery query = _db.createQuery("SELECT sqlText "
				+"FROM SQLScripts "
				+"WHERE sqlText IS NOT NULL "
				+"AND sqlText LIKE 'SELECT%' "
				+"GROUP BY sqlText "
				+"ORDER BY MAX(timestamp) DESC "
				+"LIMIT 100");

		chooseScript_Aux(query);
	}

	/**
	 * The complement of chooseSelectScript: stored statements not starting with SELECT, with the
	 * same ordering and limit.
	 */
	private void chooseOtherScript() {
		final IQuery query = _db.createQuery("SELECT sqlText "
				+"FROM SQLScripts "
				+"WHERE sqlText IS NOT NULL "
				+"AND sqlText NOT LIKE 'SELECT%' "
				+"GROUP BY sqlText "
				+"ORDER BY MAX(timestamp) DESC "
				+"LIMIT 100");

		chooseScript_Aux(query);
	}
	
	@Override
	public boolean onButtonPressed(final int controlId)
	{
		switch (controlId)
		{
			case RUN_BUTTON:
				runScript();
				break;
			case PREV_SCRIPT_BUTTON:
				onPrevScript();
				break;
			case NEXT_SCRIPT_BUTTON:
				onNextScript();
				break;
			default:
				return super.onButtonPressed(controlId);
		}
		return true;
	}
	
	/**
	 * Steps back one entry; at index 0, or with an empty list, it only shows the end-of-history
	 * notice.
	 */
	private void onPrevScript() {
		if (_scriptHistoryPos <= 0) {
			_view.showNotification(END_OF_HISTORY_LIST);
			return;
		}

		_scriptHistoryPos--;
		setScript(_scriptHistory.get(_scriptHistoryPos));
	}

	/**
	 * Stops at the newest entry. With an empty list size()-1 is -1, so this check also covers that
	 * case.
	 */
	private void onNextScript() {
		if (_scriptHistoryPos >= _scriptHistory.size()-1) {
			_view.showNotification(END_OF_HISTORY_LIST);
			return;
		}

		_scriptHistoryPos++;
		setScript(_scriptHistory.get(_scriptHistoryPos));
	}
	
	/**
	 * Sets both the field and the editor, so a recalled script is what the next run uses even
	 * before the user types.
	 */
	private void setScript(final String script) {
		_script = script;
		_view.setText(SCRIPT, _script);
	}
	
	/**
	 * Records the current editor text as the newest history entry.
	 */
	private void updateScriptHistory()
	{
		// Canned scripts are not saved to the history
		for( SpinnerItem item : _cannedScripts)
		{
			if( item._body.equals(_script)) {
				return;
			}
		}
			
		// If the script was already in the history list, remove it
		// and re-add it at the end, so repeated queries don't fill up
		// the history and make it hard to scroll back to a distinctly
		// different script.
		//
		_scriptHistory.remove(_script);

		// With the remove just above, which drops the first equal entry, a repeated script ends up
		// once, at the end.
		_scriptHistory.add(_script);
		// Example: adding the 100th entry makes the size 100, so the oldest entry is dropped and
		// 99 remain.
		if (_scriptHistory.size() >= MAX_HISTORY_ENTRIES) {
			_scriptHistory.remove(0);
		}
		// After every recorded run the position sits on the newest entry, so the previous button
		// recalls the one before it.
		_scriptHistoryPos = _scriptHistory.size()-1;		
	}

	/**
	 * History is updated from _script before running, so a script is recorded even if the run
	 * fails, and an explain records the plain script rather than the EXPLAIN text.
	 */
	private void runScriptAux(String title, final String script)
	{
		// Update history
		updateScriptHistory();

		// Run it
		SQLQueryPresenter presenter;
		// Constructing SQLQueryPresenter builds its report. The progress indicator is closed in
		// finally whether or not that throws, and a failure leaves presenter null so no results
		// view opens.
		try {
			_view.startWorkInProgress("Running SQL");
			presenter = new SQLQueryPresenter(_workingDatabase, title, script);
		} catch (Exception exc) {
			presenter = null;
		} finally {
			_view.finishWorkInProgress();
		}

		if (presenter != null) {
			_view.startView(LibViewTypes.SQLQueryResults, presenter);
		}
	}

	private boolean checkForSQLScript() {
		if (Utilities.isNullOrEmpty(_script)) {
			_view.showMessageBox("Please provide a SQL script.", IBaseView.IconType.WARNING);
			return false;
		}
		
		return true;
	}
	
	private void runScript()
	{
		if( checkForSQLScript() )
			runScriptAux("Query Results", _script);
	}

	/**
	 * Prefixes SQLite's EXPLAIN QUERY PLAN, so the results view shows plan rows instead of the
	 * query's data.
	 */
	private void explainScript()
	{
		if( checkForSQLScript() )
			runScriptAux("SQL Explain Plan", "EXPLAIN QUERY PLAN "+_script);
	}
}
