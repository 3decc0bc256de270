/*
 * Runs a sync round trip against the UnitTestDataWithNulls table and checks the results against
 * fixed tables of expected values. Depending on the chosen test type, startFalconSession either
 * saves nine edge-case rows into the local table for upload or saves nothing. It then has the
 * session collect downloaded rows into a shared list. setCurrentTask maps the session's progress
 * onto four step icons. When the session succeeds, verifyResults compares each downloaded row
 * column by column with the expected arrays; for the upload test it also reads the table back
 * ordered by rowNum and compares that too, and every mismatch goes into one error buffer whose
 * emptiness decides pass or fail.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RSLFalconSessionBasePresenter;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.db.lw.UnitTestDataWithNulls;
import com.zenlano.rsl.db.query.UnitTestDataWithNullsQuery;

import java.util.ArrayList;
import java.util.List;

/** Tests that download and upload are working properly. */
public final class SyncTestPresenter extends RSLFalconSessionBasePresenter {
    /**
     * Presenter IDs for the step items: CHECK_UPLOADING works out to 14, CHECK_DOWNLOADING to 15
     * and CHECK_VERIFYING to 16. CHECK_UPLOADING_ITEM, 13, is the ID hidden in the download-only
     * test.
     */
    public static final int CHECK_CONNECTING = 12;
    public static final int CHECK_UPLOADING = 13 + 1;
    public static final int CHECK_UPLOADING_ITEM = 13;
    public static final int CHECK_DOWNLOADING = CHECK_UPLOADING + 1;
    public static final int CHECK_VERIFYING = CHECK_DOWNLOADING + 1;

    /**
     * Each expected row and each downloaded row must have this many entries: the description, nine
     * data columns and rowNum. The verification loops run from index 1 to 10, skipping the
     * description.
     */
    private static final int NUM_EXPECTED_COLS = 11;

    /**
     * Holds all error text for the run. Pass or fail is decided only by whether this buffer is
     * empty, and on failure its content is shown in a message box.
     */
    private final StringBuilder _errors = new StringBuilder();
    
    /**
     * Column metadata read when the presenter is built and indexed by position. Its column order
     * must match both the expected arrays and the SELECT in verifyIndividualDBResults.
     */
    private final List<IColumnInfo> _testColumnSchemaInfo = 
            BusinessApplication.getApplication().getSchema().getTable("UnitTestDataWithNulls").getColumns();
        
    /**
     * Passed to the session in startFalconSession, which fills it with downloaded rows. Each inner
     * list is one row, indexed the same way as the expected arrays.
     */
    private final List<List<Object>> _downloadedRowsWithNulls = new ArrayList<List<Object>>();
        
    /** Expected value of the description column for downloaded rows. */
    private static final String STR_EMPTY = null;
    
    /**
     * Expected downloaded rows in arrival order, one each for rowNum 1 to 12. Column 0 is never
     * compared, and a null entry means the column must come back null; in the downloaded-row check
     * an empty string in a non-text column also counts as null.
     */
    private static final Object[][] _expectedDownloadDataWithNulls = new Object[][] {
          { STR_EMPTY, 1, 1.0, "12/11/2012 12:00:00 AM", "12/11/2012 00:00:00 AM", "Y", "MOON", "X", "Alice", "Bob", 1},
          { STR_EMPTY, null, null, null, null, null, null, null, null, null, 2}, //null record 
          { STR_EMPTY, Integer.MIN_VALUE, 1.4e-45, "01/01/1900 12:00:00 AM", "01/01/1900 00:00:00 AM", "~", "~   ", null, null, null, 3}, //min values
          { STR_EMPTY, Integer.MAX_VALUE, 3.4028235E38, "12/31/2200 11:59:00 PM", "12/31/2200 00:00:00 AM", "Z", "ZZZZ", "V", "VVVVVVVVVVVVVVVVVVVV", "N/A", 4}, // max values
          { STR_EMPTY, 0, 0, null, null, null, null, " ", "  Desert  Valley \n", "\nLine 2\n \nLine 4   \n", 5}, // String with invisible chars
          { STR_EMPTY, null, null, null, null, "\t", "\t   ", "\t", "A\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tZ", "A\tB", 6}, // Tabs
          { STR_EMPTY, -1, -1.25, null, null, "\n", null, "\n", "AB\nCD", "Line 1\n\nLine 3", 7},
          { STR_EMPTY, 12, -12.5, null, null, null, null, null, null, "01234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", 8}, 
          { STR_EMPTY, 25000, 61.125, null, null, null, null, null, null, "`~!@#$%^&*()", 9},
          { STR_EMPTY, 12500023, 192.0, null, null, null, null, null, null, "_+`-={}[]\\;", 10},
          { STR_EMPTY, 22500078, 7.75, null, null, null, null, null, null, "':\",.<>/?|", 11},
          { STR_EMPTY, 25002, 98.5, null, null, null, null, "°", null, "99°", 12} // Degree sign
    };

    /** Contains row descriptions in order to facilitate verification. */
    private static final Object[][] _expectedUploadDataWithNulls = new Object[][] {
        { "Upload normal values", 71, 350000.0, "12/31/2012 11:59:59 PM", "12/31/2012 00:00:00 AM", "U", "Test", "V", "Rudimentary lathe", "Berylium sphere", 1013},
        { "Upload null values", null, null, null, null, null, null, null, "<NULL>", "<NULL>", 1014},
        { "Upload min values", Integer.MIN_VALUE, -3.4028235E38, new HDateTime(1900,0,1), "1900-01-01 00:00:00 AM", "C", "FDNY", 'Q', null, null, 1015},
        { "Upload max values", Integer.MAX_VALUE, 3.4028235E38, new HDateTime(2100,11,31), "2100-12-31 00:00:00 AM", "~", "read", "q", "1234567890abcdefghij", null, 1016},
        { "Upload CR/LF", 24701, 3.375, new HDateTime(2014,2,1), "2014-03-01 00:00:00 AM", '-' , "3710", "7", "Confetti\nBarge", "Line 1\n\nLine 3\nLine4", 1017},
        { "Upload Unicode", -197, 3391.675, new HDateTime(2000, 1, 29), "2000-02-29 00:00:00 AM", null, "'   ", "°", "<NULL>", "100°-‘-’-“-”-•-€", 1018},
        { "Meta-characters 1", 77345, 707.0, "01/01/2000 00:00:00 AM", "01/01/2000 00:00:00 AM", "'", "&;  ", "?", "@sessnum", "\";DROP TABLE UnitTestDataWithNulls;", 1019},
        { "Meta-characters 2", -77340, 707.5, "01/02/2000 00:00:00 AM", "01/02/2000 00:00:00 AM", "\\", "?100", ":", "$sessnum", "';DROP TABLE UnitTestDataWithNulls;", 1020},
        { "Meta-characters 3", -71077345, 808808.875, "06/03/2006 11:14:05 AM", "06/03/2006 00:00:00 AM", "\\", "?1  ", "?", ":sessnum", "''';DROP TABLE UnitTestDataWithNulls;", 1021},

    };
    
    /**
     * The row checked by verifyIntermediateRowData. verifyIndividualIntermediateResults sets it
     * before each call.
     */
    private List<Object> _currentDownloadedRow;

    /**
     * Holds 21 for the upload test (12 downloaded plus 9 uploaded) or 12 for download only.
     * onCreated sets it, and both verification passes use it as their row limit.
     */
    private int _expectedNumRowsWithNulls;
    /**
     * Stays null until onCreated picks a type. Once set it is kept, so a later onCreated does not
     * ask again.
     */
    private TestType _testType = null;
    /**
     * Index of the row being verified, shared by both verification passes and printed one-based in
     * error text.
     */
    private int _currentDownloadedRowNum;
    /**
     * Description of the row being checked, taken from column 0 of the received or stored row. It
     * is used only in log lines and error text.
     */
    private String _testRowDescription;

    /**
     * toString returns the title, so any display built from toString shows "Upload and Download"
     * or "Download Only".
     */
    private static enum TestType { 
        DOWNLOAD_AND_UPLOAD("Upload and Download"), 
        DOWNLOAD_ONLY("Download Only");
        
        private final String _title;
        
        private TestType(final String title) {
            _title = title;
        }
        
        @Override
        public String toString()
        {
            return _title;
        }
    };

    /**
     * Step list given to the base presenter. Each index selects that step's slot in _taskIcons,
     * and each presenter ID is one of the CHECK_ constants.
     */
    private static enum UserSteps implements ITask {
        CONNECTING(0, CHECK_CONNECTING),
        UPLOADING(1, CHECK_UPLOADING),
        DOWNLOADING(2, CHECK_DOWNLOADING),
        VERIFYING(3, CHECK_VERIFYING);

        private final int _index;
        private final int _presenterID;

        private UserSteps(int index, int presenterId) {
            _index = index;
            _presenterID = presenterId;
        }

        @Override
        public int getPresenterID() { return _presenterID; }

        @Override
        public int getIndex() { return _index; }
    }

    public SyncTestPresenter(RslState rslstate) {
        // Hands all four UserSteps to the base class as the session's task list.
        super(rslstate, "Falcon Test", "SyncTest", UserSteps.values());
    }

    /**
     * This presenter has no extra screen state to clear.
     */
    @Override
    protected void ResetSessionScreen() 
    {
    }
    
    @Override
    protected void onCreated(IBaseView view)
    {
        // The test type is chosen only once per presenter instance.
        if (_testType == null)
        {
            // Without an open database that holds the test table there is nothing to upload or
            // read back, so the download-only test is forced without asking.
            if (!_db.isOpen() || !_db.tableExists("UnitTestDataWithNulls"))
            {
                _testType = TestType.DOWNLOAD_ONLY;
            }
            else
            {
                _testType = _view.showContextMenu("Choose Test Type", TestType.values());
                
                // A null choice closes the view and returns before super.onCreated runs.
                if (_testType == null)
                {
                    _view.close();
                    return;
                }
            }
        }

        if (_testType == TestType.DOWNLOAD_AND_UPLOAD)
        {
            // Uploaded rows come back in the download after the 12 server rows, so the expected
            // count is 12 + 9 = 21.
            _expectedNumRowsWithNulls = _expectedDownloadDataWithNulls.length + _expectedUploadDataWithNulls.length;
        }
        else
        {
            _expectedNumRowsWithNulls = _expectedDownloadDataWithNulls.length;
            // Hides the upload step, since nothing is uploaded in this mode.
            _view.setVisible(CHECK_UPLOADING_ITEM, IBaseView.VisibilityType.GONE);
        }
        
        super.onCreated(view);
    }

    @Override
    protected void startFalconSession()
    {
        // Stays 0 in the download-only test. It is passed to startSyncTest together with the list
        // to fill.
        int numTestRows = 0;
        
        switch (_testType)
        {
        // The rows saved below use rowNum 1013 to 1021, so ORDER BY rowNum puts them after the
        // twelve downloaded rows. That matches the order of the expected upload array.
        case DOWNLOAD_AND_UPLOAD:
            // Clear the table before inserting the rows to upload.
            _db.execNonQueryRaw("DELETE FROM UnitTestDataWithNulls"); 
            
            final UnitTestDataWithNulls row1 = new UnitTestDataWithNulls();
            row1.setTestDescription("Upload normal values");
            row1.setIntCol(71);
            row1.setFloatCol(350000.0);
            // The datetime is rebuilt from the long form of the parsed string. The matching
            // expected entry is "12/31/2012 11:59:59 PM".
            row1.setDatetimeCol(new HDateTime(HDateTime.parse("2012-12-31 23:59:59").longValue()));
            row1.setDateCol(HDate.valueOf(HDate.parse("2012-12-31")));
            // The char1 and txt1 setters take char values here, while char4 takes a String.
            row1.setChar1('U');
            row1.setChar4("Test");
            row1.setTxt1('V');
            row1.setTxt20("Rudimentary lathe");
            row1.setTxtMax("Berylium sphere");
            row1.setRowNum(1013);
            UnitTestDataWithNullsQuery.saveLW(_db, row1);
    
            final UnitTestDataWithNulls row2 = new UnitTestDataWithNulls();
            row2.setTestDescription("Upload null values");
            // all other values are set to null
            row2.setIntCol(null);row2.setFloatCol(null);row2.setDatetimeCol(null);row2.setDateCol(null);row2.setChar1(null);row2.setChar4(null);row2.setTxt1(null);row2.setTxt20(null);row2.setTxtMax(null);
            row2.setRowNum(1014);
            UnitTestDataWithNullsQuery.saveLW(_db, row2);
    
            final UnitTestDataWithNulls row3 = new UnitTestDataWithNulls();
            row3.setTestDescription("Upload min values");
            row3.setIntCol(Integer.MIN_VALUE);
            row3.setFloatCol(-3.4028235E38);
            // HDateTime month arguments are one lower than the month in the matching date string;
            // for example, row5 pairs (2014, 2, 1) with "2014-03-01".
            row3.setDatetimeCol(new HDateTime(1900,0,1));
            row3.setDateCol(HDate.valueOf(HDate.parse("1900-01-01")));
            row3.setChar1('C');
            row3.setChar4("FDNY");
            row3.setTxt1('Q');
            // Empty strings are saved here, while the expected array lists null for these columns.
            // verifyDBRowData turns an empty expected string into null before comparing.
            row3.setTxt20("");
            row3.setTxtMax("");
            row3.setRowNum(1015);
            UnitTestDataWithNullsQuery.saveLW(_db, row3);
    
            final UnitTestDataWithNulls row4 = new UnitTestDataWithNulls();
            row4.setTestDescription("Upload max values");
            row4.setIntCol(Integer.MAX_VALUE);
            row4.setFloatCol(3.4028235E38);
            row4.setDatetimeCol(new HDateTime(2100,11,31));
            row4.setDateCol(HDate.valueOf(HDate.parse("2100-12-31")));
            row4.setChar1('~');
            row4.setChar4("read");
            row4.setTxt1('q');
            row4.setTxt20("1234567890abcdefghij");
            // Saved as an empty string; the expected array lists null for this column.
            row4.setTxtMax("");
            row4.setRowNum(1016);
            UnitTestDataWithNullsQuery.saveLW(_db, row4);

            final UnitTestDataWithNulls row5 = new UnitTestDataWithNulls();
            row5.setTestDescription("Upload CR/LF");
            row5.setIntCol(24701);
            row5.setFloatCol(3.375);
            row5.setDatetimeCol(new HDateTime(2014,2,1));
            row5.setDateCol(HDate.valueOf(HDate.parse("2014-03-01")));
            row5.setChar1('-');
            row5.setChar4("3710");
            row5.setTxt1('7');
            row5.setTxt20("Confetti\nBarge");
            row5.setTxtMax("Line 1\n\nLine 3\nLine4");
            row5.setRowNum(1017);
            UnitTestDataWithNullsQuery.saveLW(_db, row5);

            final UnitTestDataWithNulls row6 = new UnitTestDataWithNulls();
            row6.setTestDescription("Upload Unicode");
            row6.setIntCol(-197);
            row6.setFloatCol(3391.675);
            row6.setDatetimeCol(new HDateTime(2000, 1, 29));
            row6.setDateCol(HDate.valueOf(HDate.parse("2000-02-29")));
            // A null char1 is saved to check that a null mixes correctly with non-null text in the
            // same row.
            row6.setChar1(null);
            row6.setChar4("'");
            row6.setTxt1('°');
            row6.setTxt20(null);
            row6.setTxtMax("100°-‘-’-“-”-•-€");
            row6.setRowNum(1018);
            UnitTestDataWithNullsQuery.saveLW(_db, row6);

            final UnitTestDataWithNulls row7 = new UnitTestDataWithNulls();
            row7.setTestDescription("Upload meta-characters 1");
            row7.setIntCol(77345);
            row7.setFloatCol(707.0);
            row7.setDatetimeCol(new HDateTime(2000, 0, 1));
            row7.setDateCol(HDate.valueOf(HDate.parse("2000-01-01")));
            // The quotes, backslashes, question marks, colons, session-style names and SQL
            // fragments in these rows check that such values pass through upload and readback
            // unchanged, as plain data.
            row7.setChar1('\'');
            row7.setChar4("&;  ");
            row7.setTxt1('?');
            row7.setTxt20("@sessnum");
            row7.setTxtMax("\";DROP TABLE UnitTestDataWithNulls;");
            row7.setRowNum(1019);
            UnitTestDataWithNullsQuery.saveLW(_db, row7);

            final UnitTestDataWithNulls row8 = new UnitTestDataWithNulls();
            row8.setTestDescription("Upload meta-characters 2");
            row8.setIntCol(-77340);
            row8.setFloatCol(707.5);
            row8.setDatetimeCol(new HDateTime(2000, 0, 2));
            row8.setDateCol(HDate.valueOf(HDate.parse("2000-01-02")));
            row8.setChar1('\\');
            row8.setChar4("?100");
            row8.setTxt1(':');
            row8.setTxt20("$sessnum");
            row8.setTxtMax("';DROP TABLE UnitTestDataWithNulls;");
            row8.setRowNum(1020);
            UnitTestDataWithNullsQuery.saveLW(_db, row8);

            final UnitTestDataWithNulls row9 = new UnitTestDataWithNulls();
            row9.setTestDescription("Upload meta-characters 3");
            row9.setIntCol(-71077345);
            row9.setFloatCol(808808.875);
            // Leading zeros make 05 an octal literal. It equals 5 here, but 08 or 09 would not
            // compile.
            row9.setDatetimeCol(new HDateTime(2006,05,03).setTimePart(11,14,05,0));
            row9.setDateCol(HDate.valueOf(HDate.parse("2006-06-03")));
            row9.setChar1('\\');
            row9.setChar4("?1  ");
            row9.setTxt1('?');
            row9.setTxt20(":sessnum");
            row9.setTxtMax("''';DROP TABLE UnitTestDataWithNulls;");
            row9.setRowNum(1021);
            UnitTestDataWithNullsQuery.saveLW(_db, row9);

            numTestRows = 3;
            break;
            
        case DOWNLOAD_ONLY: 
            break;
        }
        
        // The session fills _downloadedRowsWithNulls during the run, and onSessionSuccessful reads
        // it afterwards.
        _rslFalconSession.startSyncTest(_downloadedRowsWithNulls, numTestRows);
        _system.BackgroundService().setBusyNotification("Starting Sync Test...");
    }

    @Override
    public void onSessionAborted(Throwable error)
    {
        // Only end-user errors set the failure notification; any other error goes straight to the
        // base handling.
        if (error instanceof FalconEndUserException)
            _system.BackgroundService().setIdleNotification("An error occurred during the Sync Test");
        super.onSessionAborted(error);
    }
    
    @Override
    public void onSessionSuccessful()
    {
        // Verification waits for a successful session because it needs the complete downloaded
        // list.
        if (this.verifyResults())
        {
            super.onSessionSuccessful();
            _system.BackgroundService().setIdleNotification("Sync Test Complete");
        }
        else
        {
            // Calls the base abort handler directly, so this class's onSessionAborted override,
            // and its idle notification, is bypassed. The message box then shows every accumulated
            // error.
            super.onSessionAborted(new FalconEndUserException("Falcon testing failed."));
            _view.showMessageBox("Test Failed", _errors.toString(), IBaseView.IconType.NONE);
        }
    }

    @Override
    public void performAdditionalTaskAfterUploadCompleted()
    {
        // Nothing to do.
    }

    @Override
    public void setCurrentTask(IFalconSessionCaller.CurrentAction newTask)
    {
        // The icon updates and the refresh happen under _currentTaskLock, so a task change and its
        // icons are applied together.
        synchronized (_currentTaskLock)
        {
            _currentTask = newTask;
            // Task icons: 1020 = complete, 1021 = incomplete, 1022 = in progress
            switch (_currentTask)
            {
            // Each later case marks earlier steps complete and the current one in progress. For
            // example, DOWNLOADING sets connecting and uploading to 1020 and downloading to 1022.
            case CONNECTING:
            case AUTHENTICATING:
            case COMPATIBILITY:
                _system.BackgroundService().setBusyNotification("Sync test in progress...");
                _taskIcons[UserSteps.CONNECTING.getIndex()] = 1022;
                break;
            case UPLOADING:
                _taskIcons[UserSteps.CONNECTING.getIndex()] = 1020;
                _taskIcons[UserSteps.UPLOADING.getIndex()] = 1022;
                break;
            case DOWNLOAD_DELETE:
            case DOWNLOADING:
            case DOWNLOAD_COMMIT:
                _taskIcons[UserSteps.CONNECTING.getIndex()] = 1020;
                _taskIcons[UserSteps.UPLOADING.getIndex()] = 1020;
                _taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1022;
                // Hide the action button
                _view.setVisible(1001, IBaseView.VisibilityType.GONE);
                break;
            case FINAL_CLEANUP:
                _taskIcons[UserSteps.UPLOADING.getIndex()] = 1020;
                _taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1020;
                _taskIcons[UserSteps.VERIFYING.getIndex()] = 1022;
                break;
            // NOTHING resets all four steps to incomplete and hides the action button.
            case NOTHING:
                _view.setVisible(1001, IBaseView.VisibilityType.GONE);
                _taskIcons[UserSteps.CONNECTING.getIndex()] = 1021;
                _taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1021;
                _taskIcons[UserSteps.UPLOADING.getIndex()] = 1021;
                _taskIcons[UserSteps.VERIFYING.getIndex()] = 1021;
                break;
                
            }
            refreshUIonBusinessThread();
        }
    }
    
    /** Formats a value for display in error messages. */
    private String formatForViewing(final Object o)
    {
        // Strings are quoted so an empty string and a null can be told apart in error text.
        // Callers then escape CR, LF and tab so each value stays on one line.
        if (o == null)
            return "null";
        
        if (o instanceof String)
            return "\"" + o.toString() + "\"";

        return o.toString();
    }

    /** Adds an error to the error container. */
    private void addError(final String errorMessage)
    {
        _errors.append("Error: ").append(errorMessage).append("\n\n");
    }

    /** Adds an error to the error container. */
    private void addError(final int rowNum, final String errorMessage)
    {
        // rowNum is zero-based, so index 0 is reported as "Row 1".
        _errors.append("Row ").append(rowNum + 1).append(": ").append(errorMessage).append("\n\n");
    }

    /** Verify that the row of data inserted into the table is correct. */
    private void verifyDBRowData(final Object[] rowData, final IQueryResult result)
    {
        boolean allMatch = true;

        // Column 0 is the description and is skipped. Result columns are read by the same index,
        // which relies on the SELECT listing columns in the order of the expected arrays.
        for (int col = 1; col < NUM_EXPECTED_COLS; ++col) {
            final IColumnInfo info = this._testColumnSchemaInfo.get(col);
            boolean dataMatches;

            Object desired = rowData[col];
            Object actual;
            
            final IColumnInfo.BaseDataType type = info.getColumnType();
            // hack - For Char and String data types, use null in place of "" as the base value.
            switch (type)
            {
            // In a Char column the expected text is trimmed, and an empty result becomes null. So
            // "~   " compares as "~", and " " compares as null.
            case Char:
                if (desired != null) {
                    desired = desired.toString().trim();
                    if (desired.toString().length() == 0)
                        desired = null; // replace empty string with null
                }
                actual = result.getCharAt(col);
                break;
            case Int:
                actual = result.getIntAt(col);
                break;
            case Double:
                actual = result.getDoubleAt(col);
                break;
            // In a String column only a zero-length expected value becomes null; other values are
            // trimmed. For example, "  Desert  Valley \n" compares as "Desert  Valley".
            case String:
                if (desired != null) {
                    if (desired.toString().length() == 0)
                        desired = null; // replace empty string with null
                    else
                        desired = desired.toString().trim();
                }
                actual = result.getStringAt(col);
                break;
            case DateTime:
                actual = result.getDateTimeAt(col);
                break;
            case Date:
                actual = result.getDateAt(col);
                break;
            case Long:
                actual = result.getLongAt(col);
                break;
            case Numeric:
                actual = result.getDoubleAt(col);
                break;
            default:
                // A column type outside these eight stops verification with an exception.
                throw new UnsupportedValueException(_testColumnSchemaInfo.get(col).getColumnType());
            }
            
            // Null checks
            if (actual == null || desired == null)
            {
                // A null on either side counts as a match only when both sides are null.
                dataMatches = (actual == null && desired == null);
            }
            else
            {
                switch (type)
                {
                case Char:
                    dataMatches = actual.toString().equals(desired.toString());
                    break;
                case Int:
                    dataMatches = Integer.valueOf(actual.toString()).equals(Integer.valueOf(desired.toString()));
                    break;
                case Double:
                    dataMatches = Double.valueOf(actual.toString()).equals(Double.valueOf(desired.toString()));
                    break;
                case String:
                    dataMatches = actual.toString().equals(desired.toString());
                    break;
                case DateTime:
                    dataMatches = HDateTime.parse(actual.toString()).equals(HDateTime.parse(desired.toString()));
                    break;
                case Date:
                    // Date values are read as integers and compared with the parsed expected date
                    // string.
                    dataMatches = (Integer.valueOf(actual.toString())).equals(HDate.parse(desired.toString()));
                    break;
                case Long:
                    dataMatches = Long.valueOf(actual.toString()).equals(Long.valueOf(desired.toString()));
                    break;
                case Numeric:
                    dataMatches = Double.valueOf(actual.toString()).equals(Double.valueOf(desired.toString()));
                    break;
                default:
                    throw new UnsupportedValueException(info.getColumnType());
                }
            }
            
            // Checking continues after a mismatch, so every bad column of the row is reported.
            allMatch = allMatch && dataMatches;
            
            if (!dataMatches) {
                final String actualStr = formatForViewing(actual).replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
                final String desiredStr = formatForViewing(desired).replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
                _errors.append("Test Name: ").append(_testRowDescription).append("\n");
                _errors.append(" Row ").append(_currentDownloadedRowNum+1).append(" col=").append(info.getColumnName())
                       .append(": DB mismatch.\n");
                _errors.append(" Expected=").append(desiredStr).append(", Actual=").append(actualStr).append("\n\n");
            }
        }
        
        if (allMatch) {
            Logger.info("SyncTest", (_testRowDescription + ": DB Passed"));
            // Sets the verifying icon to complete after each fully matching row.
            _taskIcons[UserSteps.VERIFYING.getIndex()] = 1020;
        } else {
            Logger.error("SyncTest", (_testRowDescription + ": *** DB FAILED ***"));
        }
    }
    
    /** Verifies the data inserted into the database. */
    private void verifyDBResults()
    {
        verifyIndividualDBResults("UnitTestDataWithNulls", _expectedNumRowsWithNulls, _expectedDownloadDataWithNulls, _expectedUploadDataWithNulls);
    }
    
    /** Verifies the data inserted into the database. */
    @SuppressWarnings({ "deprecation", "javadoc" })
    private void verifyIndividualDBResults(final String tableName, final int numExpectedRows, final Object[][] expectedDownloadData, final Object[][] expectedUploadData)
    {
        // Ordering by rowNum puts downloaded rows 1 to 12 first and uploaded rows 1013 to 1021
        // after them, matching the concatenated expected arrays.
        final IQueryResult result = _db.execRawQuery("SELECT testDescription, intCol, floatCol, datetimeCol, dateCol, char1, char4, txt1, txt20, txtMax, rowNum FROM " + tableName + " ORDER BY rowNum");
        
        // A count mismatch is recorded, but the rows that exist are still compared, up to the
        // expected count.
        if (result.getRowCount() != numExpectedRows)
            addError("Wrong number of DB rows. Expected " + numExpectedRows + " rows, inserted " + result.getRowCount());
        
        _currentDownloadedRowNum = 0;
        while (_currentDownloadedRowNum < numExpectedRows && result.moveNext())
        {
            _testRowDescription = result.getStringAt(0);

            final Object[] data;
            // Indexes past the download array continue into the upload array. Index 12 maps to
            // upload row 0, and index 20 to upload row 8.
            if (_currentDownloadedRowNum < expectedDownloadData.length)
                data = expectedDownloadData[_currentDownloadedRowNum];
            else
                data = expectedUploadData[_currentDownloadedRowNum - expectedDownloadData.length];
            
            verifyDBRowData(data, result);
            ++_currentDownloadedRowNum;
        }
        
        // Closed once the loop ends, whether it stopped at the expected count or at the end of the
        // result.
        result.close();
    }
    
    /** Returns true if the two objects match for all expected data types. */
    private boolean compareValues(final IColumnInfo.BaseDataType type, final Object expected, final Object actual)
    {
        // Both sides are converted through toString first. So a Character and a one-letter String
        // compare equal, and in a Double column the expected Integer 0 matches an actual 0.0.
        switch (type)
        {
        case Char:
            return actual.toString().equals(expected.toString());
        case Int:
            return Integer.valueOf(actual.toString()).equals(Integer.valueOf(expected.toString()));
        case Double: 
        case Numeric:
            return Double.valueOf(actual.toString()).equals(Double.valueOf(expected.toString()));
        case String:
            return actual.toString().equals(expected.toString());
        case DateTime:
            return HDateTime.parse(actual.toString()).equals(HDateTime.parse(expected.toString()));
        case Date:
            return HDate.parse(actual.toString()).equals(HDate.parse(expected.toString()));
        case Long:
            return Long.valueOf(actual.toString()).equals(Long.valueOf(expected.toString()));
        default:
            throw new UnsupportedValueException(type);
        }

    }
    
    /** Verifies that the downloaded row of data is correct. */
    @SuppressWarnings({ "deprecation", "javadoc" })
    private void verifyIntermediateRowData(final Object[] rowData)
    {
        boolean allMatch = true;
        
        // The downloaded row is read by the same index as the expected array and the column
        // metadata, so all three must share one column order.
        for (int col = 1; col < NUM_EXPECTED_COLS; ++col) // Note: The first column is not part of the verification because it is only used as a row descriptor, not a data value.
        {
            Object currentValue = _currentDownloadedRow.get(col);
            final Object desiredValue = rowData[col];
            final IColumnInfo info = _testColumnSchemaInfo.get(col);
                    
            // An empty string in a non-text column is treated as null, so it matches an expected
            // null. Text columns keep "", and "" does not match null.
            if (currentValue != null && currentValue.equals(""))
            {
                switch (info.getColumnType())
                {
                case Char:
                case String:
                    break;
                default:
                    currentValue = null;
                    break;
                }
            }
            
            final boolean dataMatches;
            
            // compareValues is called only when both values are present, since it calls toString
            // on each.
            if (currentValue != null && desiredValue != null)
                dataMatches = compareValues(info.getColumnType(), desiredValue, currentValue);
            else
                dataMatches = ((currentValue == null) && (desiredValue == null));
            
            allMatch = allMatch && dataMatches;
            
            if (!dataMatches)
            {
                final String actualStr = formatForViewing(currentValue).replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
                final String desiredStr = formatForViewing(desiredValue).replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
                
                _errors.append("Test Name: ").append(_testRowDescription).append("\n");
                _errors.append(" Row ").append(_currentDownloadedRowNum+1).append(" col=").append(info.getColumnName())
                       .append(": Data mismatch.\n");
                _errors.append(" Expected=").append(desiredStr).append(", Actual=").append(actualStr).append("\n\n");
            }
        }
        
        if (allMatch) {
            // Sets the verifying icon to complete after each fully matching downloaded row.
            Logger.info("SyncTest", (_testRowDescription + ": Passed"));
            _taskIcons[UserSteps.VERIFYING.getIndex()] = 1020;
        } else {
            Logger.error("SyncTest", (_testRowDescription + ": *** FAILED ***"));
        }
    }
    
    /** Verifies that downloaded rows of data are correct, without verifying that the data is also inserted into the database. 
     * 
     * @return true if and only if all the data matched */
    private boolean verifyIntermediateResults()
    {
        // Only too few rows counts as an error. Extra rows are ignored because the loop stops at
        // the expected count.
        if (_downloadedRowsWithNulls.size() < _expectedNumRowsWithNulls)
            addError("Wrong number of rows. Expected " + _expectedNumRowsWithNulls + " rows, received " + _downloadedRowsWithNulls.size());
                
        verifyIndividualIntermediateResults(_expectedNumRowsWithNulls, _downloadedRowsWithNulls, _expectedDownloadDataWithNulls, _expectedUploadDataWithNulls);

        // The result reflects every error so far, including the row-count error above.
        return _errors.length() == 0;
    }

    /** Verifies each downloaded row against the expected data. */
    private void verifyIndividualIntermediateResults(final int numExpectedRows, 
            final List<List<Object>> downloadedRows,
            final Object[][] expectedDownloadData,
            final Object[][] expectedUploadData)
    {
        // Stops at whichever is smaller, the expected count or the number received, so a short
        // download never indexes past the list.
        for (_currentDownloadedRowNum = 0; 
             _currentDownloadedRowNum < numExpectedRows && _currentDownloadedRowNum < downloadedRows.size(); 
             ++_currentDownloadedRowNum)
        {
            _currentDownloadedRow = downloadedRows.get(_currentDownloadedRowNum);
            
            // A row of the wrong width is reported and skipped before any column is read.
            if (_currentDownloadedRow.size() != NUM_EXPECTED_COLS)
            {
                addError(_currentDownloadedRowNum, "Wrong number of columns");
                continue;
            }
            
            // The description comes from the received row itself, not from the expected array.
            _testRowDescription = _currentDownloadedRow.get(0).toString();

            final Object[] data;
            if (_currentDownloadedRowNum < expectedDownloadData.length)
                data = expectedDownloadData[_currentDownloadedRowNum];
            else
                data = expectedUploadData[_currentDownloadedRowNum - expectedDownloadData.length];
            
            verifyIntermediateRowData(data);
        }
    }
    
    /** Verifies that the downloaded data is correct. 
     * @return true if and only if all data matches. */
    private boolean verifyResults()
    {
        Logger.info("SyncTest", "Begin Validation");
        // Marks upload and download complete and verifying in progress before any checking starts.
        setCurrentTask(IFalconSessionCaller.CurrentAction.FINAL_CLEANUP);
        
        // Always verify the downloaded content. If there are any problems, or no table to verify, then it is not necessary to check the content of the UnitTestDataWithNulls table.
        if (verifyIntermediateResults() && _testType == TestType.DOWNLOAD_AND_UPLOAD)
            verifyDBResults();
        
        Logger.info("SyncTest", "End Validation");
        
        // Also counts errors from the DB check, not just the downloaded-row check.
        return _errors.length() == 0;
    }

}
