/*
 * Test handler that keeps every row's string values for two named test tables, matched without
 * regard to case, in lists that a test can inspect afterwards. Depending on a flag it also sends
 * the rows through the inherited SQL insert path, or only counts them. Rows are available from
 * getAllRows only after finishWritingTable has run.
 */
package com.zenlano.business;

import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FalconTableTestDataHandler extends FalconTableDataHandler
{
    private static final String TEST_TABLE_NAME = "UnitTestData";
    private static final String TEST_TABLE_NAME_WITH_NULLS = "UnitTestDataWithNulls";
    private List<List<Object>> _allRows;
    private final List<List<Object>>_allRowsWithNulls;
    private boolean _finished;
    private final boolean _writeToDB;
    
    public FalconTableTestDataHandler(final IDatabase db, final SchemaManager sm, final List<List<Object>>allRows, final boolean writeToDB) throws IOException
    {
        super(db, sm);
        _allRows = new ArrayList<List<Object>>();
        _finished = false;
    	
        _allRowsWithNulls = allRows;
        _writeToDB = writeToDB;
    }

    public FalconTableTestDataHandler(final IDatabase db, final SchemaManager sm, final List<List<Object>>allRows, final List<List<Object>>allRowsWithNulls, final boolean writeToDB) throws IOException
    {
        super(db, sm);
        _finished = false;
        
        _allRows = allRows;
        _allRowsWithNulls = allRowsWithNulls;
        _writeToDB = writeToDB;
    }
    

    /**
     * Throws until finishWritingTable has been called at least once.
     */
    public List<List<Object>> getAllRows() {
        if (_finished == false)
            throw new RuntimeException();
        return _allRows;
    }

    @Override
    public void startTable(final String tableName, final List<String> columnNames)
    {
        super.startTable(tableName, columnNames);
        
        // Only the list for the table being started is cleared; in the second constructor the
        // lists are the caller's own objects, so the caller sees them emptied.
        if (tableName.equalsIgnoreCase(TEST_TABLE_NAME)) {
            _allRows.clear();
        }
        else if (tableName.equalsIgnoreCase(TEST_TABLE_NAME_WITH_NULLS)) {
            _allRowsWithNulls.clear();
        }
    }

    /**
     * Unlike the SQL path, values are not trimmed and CRLF becomes \n at any length, while null
     * stays null.
     */
    private static void addValue(final List<Object> list, final String value)
    {
        // 'Normalize' the string: CRLF is stored as \n
        list.add(value == null ? null : value.replace("\r\n", "\n"));
    }


    @Override
    public void addToPendingInsertSQL(final String tableName, final IColumnInfo[] columnInfos, final String[] value)
    {
        if (tableName.equalsIgnoreCase(TEST_TABLE_NAME))
        {
            final List<Object> list = new ArrayList<Object>();
            // Stores every value, including those for columns that the schema does not know.
            for (final String s : value)
            {
                addValue(list, s);
            }
            _allRows.add(list);
        }else if (tableName.equalsIgnoreCase(TEST_TABLE_NAME_WITH_NULLS))
        {
            final List<Object> list = new ArrayList<Object>();
            for (final String s : value)
            {
                addValue(list, s);
            }
            _allRowsWithNulls.add(list);
        }
        
        // Unit test can set this false if just testing intepretation of custom string data
        // so that we run faster
        if (_writeToDB) {
            super.addToPendingInsertSQL(tableName,  columnInfos, value);
        }
        else {
            // Keeps getTotalRows accurate when nothing is buffered or written.
            ++_totalrows;  //but the row count is still kept
        }
}
    

    @Override
    public void finishWritingTable(final String tableName)
    {
        // Flushes any pending insert before marking the rows as readable.
        super.finishWritingTable(tableName);
        
        _finished = true;
    }
}
