/*
 * Builds one multi-row "INSERT INTO table(cols)SELECT ... UNION ALL SELECT ..." statement per
 * batch of incoming string rows and runs it through the database in chunks. startTable must be
 * called before any rows for a table: it looks the table up in the schema, writes the column list
 * and records where row data begins. addToPendingInsertSQL turns each row into a SELECT of SQL
 * literals and flushes when the buffer is large enough or holds 500 rows, and finishWritingTable
 * flushes whatever is left. The same StringBuilder is reused for every table and batch.
 */
package com.zenlano.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IColumnInfo.BaseDataType;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public class FalconTableDataHandler implements IFalconTableDataHandler
{
    protected String _tableName = "";
    protected List<String> _columnNames;
    protected final IDatabase _db;
    protected final SchemaManager _schemaManager;
    protected final ISchema _dbSchema;
    protected ITableInfo _tableInfo;    
    protected int _totalrows;
    public int getTotalRows(){ return _totalrows; }
    protected final StringBuilder _multiSQL;
    protected int _bufferedRowsInMultiSQL;
    /**
     * Length of the statement header; when the buffer length equals it, no rows are pending and
     * the next row is the first of a batch.
     */
    protected int _insertPrefixLen;
    private final int _insertThreshold;
    private long _totalInsertTimeMS;  // debug timer
    private int _numColumns;
    protected int _previousMultiSQLCapacity;
    /**
     * Matches optionally signed decimals with an optional exponent, such as "42", "-1.5e3", "7."
     * or ".5"; values in non-string columns that fail this are written quoted instead.
     */
    private static final Pattern NUMERIC_LITERAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    

    // Flush the buffered inserts once 70% of the buffer capacity is used
    public FalconTableDataHandler(final IDatabase db, final SchemaManager sm) throws IOException
    {
        _db = db;
        _schemaManager = sm;
        _dbSchema = sm.getSchema();

        _multiSQL = new StringBuilder(200 * 1024);
        // The threshold comes from the starting capacity and does not move if the buffer later
        // grows; with the default 200 * 1024 = 204800 characters, a flush happens once the
        // statement reaches 143360 characters.
        _insertThreshold = _multiSQL.capacity() * 70 / 100;
        _previousMultiSQLCapacity = _multiSQL.capacity();
    }

    public FalconTableDataHandler(final IDatabase db, final SchemaManager sm, final int multisqlBufferSize) throws IOException
    {
        _db = db;
        _schemaManager = sm;
        _dbSchema = sm.getSchema();

        _multiSQL = new StringBuilder(multisqlBufferSize);
        _insertThreshold = _multiSQL.capacity() * 70 / 100;
        _previousMultiSQLCapacity = _multiSQL.capacity();
    }

    @Override
    public void startTable(final String tableName, final List<String> columnNames)
    {
        _tableName = tableName;
        _columnNames = columnNames;
        _numColumns = columnNames.size();

        _tableInfo = _dbSchema.getTable(_tableName);
        _totalrows = 0;
        _bufferedRowsInMultiSQL = 0;
        _totalInsertTimeMS = 0;

        // start of new table!
        _multiSQL.setLength(0); // Keep the same string builder memory for each table
        // setLength(0) empties the text but keeps the allocated capacity, so a large buffer grown
        // by one table is reused by the next.
        _multiSQL.append("INSERT INTO ").append(tableName).append('(');

        // column names
        boolean firsttime = true;
        for (final String column : columnNames)
        {
            // We only want data from columns that exist in our local data
            IColumnInfo c = _tableInfo.getColumnInfo(column);
            if (c != null)
            {
                if (firsttime)
                    firsttime = false;
                else
                    _multiSQL.append(',');
                
                _multiSQL.append(column);
            }//if
        }

        // For columns a and b of table T the header reads "INSERT INTO T(a,b)SELECT ".
        _multiSQL.append(")SELECT ");
        _insertPrefixLen = _multiSQL.length();
    }


    @Override
    public void addToPendingInsertSQL(final String tableName, final IColumnInfo[] columnInfos, final String[] value)
    {
        _bufferedRowsInMultiSQL++;
        _totalrows++;

        // Only a row starting right after the header skips the UNION ALL joiner; after a flush the
        // buffer is cut back to the header, so the next row is again a first row.
        final boolean firstRow = _multiSQL.length() == _insertPrefixLen;
        if (firstRow == false)
            _multiSQL.append("\nUNION ALL SELECT ");

        boolean firsttime = true;
        // Iterates over the column count fixed by startTable, so columnInfos and value must each
        // have at least that many entries, in the same order as the column names.
        for (int j = 0; j < _numColumns; j++)
        {
            final IColumnInfo c = columnInfos[j];
            // We only want data from columns that exist in our local data
            if (c != null)
            {
                final String v = value[j];
                // A null value becomes SQL NULL whatever the column type.
                if (v == null)
                {
                    if (firsttime == false)
                        _multiSQL.append(",NULL");
                    else
                        _multiSQL.append("NULL");
                    
                    firsttime = false;
                    continue;
                }//if

                String newV;
                final BaseDataType dt = c.getColumnType();
                switch (dt)
                {
                    case Date:{
                        final Integer jd = HDate.parse(v);
                        // The row number in the message already includes the current row, because
                        // _totalrows was incremented on entry.
                        if (jd == null) throw new RuntimeException(_tableName + "(row " + _totalrows + ") Invalid date in column " + c.getColumnName() + " \"" + v + "\"");
                        if (firsttime)
                            _multiSQL.append(jd.intValue());
                        else
                            _multiSQL.append(',').append(jd.intValue());
                    }
                        break;
                    case DateTime:
                    {
                        final Long jd = HDateTime.parse(v);
                        if (jd == null) throw new RuntimeException(_tableName + "(row " + _totalrows + ") Invalid date/time in column " + c.getColumnName() + " \"" + v + "\"");
                        if (firsttime)
                            _multiSQL.append(jd.longValue());
                        else
                            _multiSQL.append(',').append(jd.longValue());
                    }
                    break;
                    case String:
                    case Char:
                        // Escape quotes; values of 4 or more chars get CRLF turned back into \n
                        newV = v.trim().replace("'", "''");
                        if (newV.length() >= 4) newV = newV.replace("\r\n", "\n");
                        if (firsttime)
                            _multiSQL.append('\'').append(newV).append('\'');
                        else
                            _multiSQL.append(",'").append(newV).append('\'');
                        break;
                    default:
                    {
                        // For example "3.0" is appended as 3.0, while "abc" becomes 'abc' with any
                        // single quotes doubled.
                        final String literal = v.trim();
                        if (firsttime == false)
                            _multiSQL.append(',');
                        if (NUMERIC_LITERAL.matcher(literal).matches())
                            _multiSQL.append(literal);
                        else
                            _multiSQL.append('\'').append(literal.replace("'", "''")).append('\'');
                    }
                        break;
                }//switch
                firsttime = false;
            }//if
        }//for

        
        // Should not clump so many statements that it blows up SQLite, nor too few 
        // that it hurts performance
        if (_multiSQL.length() >= _insertThreshold 
                || _bufferedRowsInMultiSQL >= 500) {
            writeBufferedRowsToDB();
        }//if
    }//AddToPendingInsertSQL

    protected void writeBufferedRowsToDB() 
    {
        // Does nothing when only the header is in the buffer, so calling it with no pending rows
        // (for example from finishWritingTable) issues no statement.
        if (_multiSQL.length() > _insertPrefixLen) 
        {
            long start = System.currentTimeMillis();
            // The whole batch goes to the database as one call; the elapsed time is added to the
            // debug total.
            _db.execRawMultiple(_multiSQL.toString());
            final long current = System.currentTimeMillis();
            _totalInsertTimeMS += (current - start);
            
            _bufferedRowsInMultiSQL = 0;
            
            //Now that that's been written, start the buffer over again with the headers
            _multiSQL.setLength(_insertPrefixLen);
            if (_multiSQL.capacity() > _previousMultiSQLCapacity) {
                Logger.info("Falcon", "SQL buffer grew from " + _previousMultiSQLCapacity + " to " + _multiSQL.capacity());
                _previousMultiSQLCapacity = _multiSQL.capacity();
            }
        }//if
    }//writeBufferedRowsToDB
    
    
    /**
     * Write any final pending inserts into the database
     */
    @Override
    public void finishWritingTable(final String tableName)
    {
        writeBufferedRowsToDB();
    }
    
    /** DEBUG ONLY - Total run time of all inserts */
    public long getTotalInsertTime() { return _totalInsertTimeMS; }
    public String getTableName() { return _tableName; }
}//class FalconTableDataHandler
