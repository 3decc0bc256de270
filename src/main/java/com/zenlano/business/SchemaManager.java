package com.zenlano.business;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.ITableInfo;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SchemaManager
{
	protected ISystemAPI _system;
	
	/**
	 * recreateDatabase replaces this reference, so code should read _db at call time instead of
	 * keeping its own copy.
	 */
	protected IDatabase _db;
	protected final ISchema _schema;
	/**
	 * Maps a lower-cased table name to the lower-cased names of tables linked to it by a foreign
	 * key in either direction. It is filled once by buildForeignKeys and never cleared, so it
	 * reflects the schema as it was on first use.
	 */
	Map<String, List<String>> _foreignKey = new HashMap<String, List<String>>();
	
	public SchemaManager(IDatabase db, ISchema schema)
	{
		_db = db;
		_schema = schema;
	}
	
	/**
	 * Called by recreateDatabase after the old file is deleted, to get a fresh handle that then
	 * replaces _db and is opened there.
	 */
	protected abstract IDatabase getDatabaseReference() throws IOException;
	/**
	 * A stored value of 0 makes upgradeDatabaseSchemaIfNeeded return without upgrading.
	 */
	public abstract int getDatabaseSchemaVersion();
	public abstract void setDatabaseSchemaVersion(int version);
	
	/**
	 * Called by upgradeDatabaseSchema after each table or column is actually created, while the
	 * upgrade transaction is still open.
	 */
	public abstract void logAddTable(String tableName);
	public abstract void logAddColumn(String tableName, String columnName);

	/**
	 * Compared with getLastProgramVersion using equals; when both match and the schema version is
	 * unchanged, the upgrade is skipped.
	 */
	public abstract String getProgramVersionWithEnvironment();
	public abstract String getLastProgramVersion();
	
	public List<ITableInfo> getAllTables()
	{
		// A new list is built on each call, so callers may change it without altering the schema's
		// own collection.
		List<ITableInfo> resultList = new ArrayList<ITableInfo>();
		for(ITableInfo table : _schema.getInternalTables())
			resultList.add(table) ;
		return resultList;
	}
	
	public ITableInfo findTable(String tableName)
	{
		// Null or empty names are rejected with an exception, so a null result from this method
		// only ever means no table matched.
		if (Utilities.isNullOrEmpty(tableName))
			throw new InvalidParameterException("tableName cannot be null or empty.");
		
		for(ITableInfo table : _schema.getInternalTables())
		{
			// Matching ignores case, and the first table in schema order wins if two names differ
			// only in case.
			if (table.getTableName().equalsIgnoreCase(tableName))
				return table;
		}
		return null;
	}
	
	public boolean isExist(String tableName, String columnName)
	{
		ITableInfo table = findTable(tableName);
		
		if (table == null)
			return false;
		
		return (table.getColumnInfo(columnName) != null);
	}

    public String createTableStatement(String tableName)
	{
		// Looks the table up through _schema.getTable rather than findTable, so name matching
		// follows the schema's rules.
		return createTableStatement(_schema.getTable(tableName));
	}
	
	public Map<String, String> createTableStatements()
	{
		Map<String, String> map = new HashMap<String, String>();
		// Keys are table names as the schema holds them; HashMap keeps no order, so anyone
		// iterating the map gets the statements in no fixed table order.
		for(ITableInfo table : _schema.getInternalTables())
			map.put(table.getTableName(), createTableStatement(table));

		return map;
	}
	
	private static String createTableStatement(ITableInfo table)
	{
        // IF NOT EXISTS makes the statement a no-op on a table that already exists;
        // upgradeDatabaseSchema relies on this when it runs it for the log table on every upgrade.
        StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(table.getTableName()).append('(');
		
		boolean first = true;
		for(IColumnInfo column : table.getColumns())
		{
			if (!first)
				sql.append(',');
			else
                first = false;
            sql.append(createColumnStatement(column));
		}
		
		sql.append(')');
		return sql.toString();
	}
	
    /**
     * Builds one column definition followed by a CHECK clause on the SQLite storage type; the same
     * text serves both CREATE TABLE and ALTER TABLE ADD COLUMN. For example, Note text with length
     * 50 and not-null gives "Note text COLLATE NOCASE CHECK((TYPEOF(Note) = 'text' or Note is
     * NULL) and length(Note) <= 50 AND (Note IS NOT NULL))".
     */
    private static String createColumnStatement(IColumnInfo column)
	{
        StringBuffer sql = new StringBuffer();
        
        // The comparison is exact and case-sensitive, so only a type spelled "text" in lower case
        // gets NOCASE collation and, below, the length limit.
        if(column.getSQLITEType().compareTo("text") == 0)
        {
        	sql.append(column.getColumnName()).append(' ')
        	.append(column.getSQLITEType())
        	.append(" COLLATE NOCASE"); 
        }
        else
        {
        	sql.append(column.getColumnName()).append(' ')
        	.append(column.getSQLITEType());
        }
		
		// An empty default string is treated the same as no default.
		if(column.getDefaultValue() != null && column.getDefaultValue().length() > 0)
		{
            sql.append(" DEFAULT ")
            .append(column.getDefaultValue()); // note: default value needs to be a valid sql string containing quotes if necessary.
		}
		
		// Each branch leaves the outer CHECK parenthesis open, so the length and NOT NULL terms
		// can be ANDed in; the closing parenthesis is appended at the end.
		if(column.getSQLITEType().compareTo("text") == 0)
		{
			sql.append(" CHECK((TYPEOF(" + column.getColumnName() + ") = '" 
					+ column.getSQLITEType() + "' or " + column.getColumnName() + " is NULL)");
			
			if(column.getLength() > 0)
				sql.append(" and length(" + column.getColumnName() + ") <= " + String.valueOf(column.getLength()));

        }
		else if(column.getSQLITEType().equals("real") || column.getSQLITEType().equals("bigint"))
		{
			// Allow integer to be inserted into real columns
			sql.append(" CHECK((TYPEOF(" + column.getColumnName() + ") = '" 
					+ column.getSQLITEType() + "' or TYPEOF(" + column.getColumnName() 
					+ ") = 'integer' or " + column.getColumnName() + " is NULL)");
		}
		else
        {
        	// For any other type, a non-null value passes only when TYPEOF returns exactly the
        	// declared type name.
        	sql.append(" CHECK((TYPEOF(" + column.getColumnName() + ") = '" 
        			+ column.getSQLITEType() + "' or " + column.getColumnName() + " is NULL)");
        }
		
		// Not-null is enforced inside the CHECK rather than as a separate NOT NULL column
		// constraint.
		if (column.getNotNull())
			sql.append(" AND (" + column.getColumnName() + " IS NOT NULL)");

        sql.append(")");
        return sql.toString();
	}
	
	class TableInfo
	{
		public String name;
		public String type;
		public Integer notnull;
		public String dflt_value;

		@Override
		public boolean equals(Object arg0)
		{
			return name.equals(arg0);
		}
	}
    
    /**
     * Checks three skip conditions in turn: the database is closed or its stored version is 0, the
     * database schema is newer than the program's, or nothing has changed since the last run.
     * Otherwise it runs upgradeDatabaseSchema and stores the program's schema version.
     */
    public void upgradeDatabaseSchemaIfNeeded()
    {        
        try
        {
	        int nDBSchemaVersion = getDatabaseSchemaVersion();
	        
	        if (_db == null || !_db.isOpen() || nDBSchemaVersion == 0)        
	        {
	        	Logger.info("DB", "Database Upgrade - Database not open");
	        	return;
	        }
	        
	        // A database written by a newer schema is left untouched, so an older program never
	        // alters it.
	        if (getDatabaseSchemaVersion() > getSchemaVersion())
	        {
	        	Logger.info("DB", "Database Upgrade - Not running because Database Schema " + 
	        			getDatabaseSchemaVersion() + " is newer than Program Schema " +
	        			getSchemaVersion());
	        	return;
	        }
	
	        // The upgrade still runs if only one of the two versions changed; for example, the
	        // same program version with the database at 5 and the schema at 6 upgrades.
	        if (getProgramVersionWithEnvironment().equals(getLastProgramVersion())
	        		&& getSchemaVersion() == nDBSchemaVersion)        
	        {   
	        	Logger.info("DB", "Database Upgrade - Program version and Schema is same as last run");
	        	return;
	        }
	        
	        // Table creation, column additions and the version update share one transaction, so a
	        // failure in any of them is rolled back in the catch below.
	        _db.beginTransaction();
	        
	        upgradeDatabaseSchema();
			
	        // We have changed the DB schema version
	        setDatabaseSchemaVersion(getSchemaVersion());
	        
	        _db.commitTransaction();
        }
        catch(Exception ex)
        {	
        	// Any exception is logged and swallowed; the caller gets no signal beyond the stored
        	// version staying the same.
        	Logger.error("DB", ex);
			try
			{
				_db.rollbackTransaction();
			}
			catch(RuntimeException exrb)
			{
				Logger.error("DB", exrb);
			}        	
        }
    }

    /**
     * Only adds. Tables and columns present in the schema but missing from the database are
     * created. Extra database columns and changed types are left as they are.
     */
    private void upgradeDatabaseSchema()
    {
    	Logger.info("DB", "Database Upgrade - Start");
                
        if(_schema.getTable("SchemaUpgradeTableLog") != null)
        {
        	// Force creation of the schema upgrade log table
        	_db.execNonQueryRaw(createTableStatement(_schema.getTable("SchemaUpgradeTableLog")));
        }

        for (ITableInfo table: getAllTables())
        {
        	Map<String, TableInfo> dbTableInfo = loadDatabaseColumnInfo(table.getTableName());
        	
            // A schema table that has no columns falls through to the column loop, which then does
            // nothing.
            if (dbTableInfo.isEmpty() && !table.getColumns().isEmpty())
            {
                // wasn't in the old DB... newly added table
                _db.execNonQueryRaw(createTableStatement(table.getTableName()));
                logAddTable(table.getTableName());
            }
            else
            {
                // table previously existed, add column?
                for (IColumnInfo column: table.getColumns())
                {
                	String columnName = column.getColumnName();
                    if (dbTableInfo.get(columnName) == null)
                    {
                        // column not found in database.
                        // add the column to the database table.
                        Logger.info("DB", "Adding Table \"" + table.getTableName() + "\" - Column \"" + columnName + "\"");
                        
                        // Reuses the same definition as CREATE TABLE, so an added column gets the
                        // same default and CHECK constraint.
                        String query = "ALTER TABLE " + table.getTableName() + " ADD COLUMN " + createColumnStatement(column);
                        _db.execNonQueryRaw(query);

                        logAddColumn(table.getTableName(), columnName);
                    }
                }
            }
        }
        Logger.info("DB", "Database Upgrade - Finish");
    }

    /**
     * Keys are column names exactly as SQLite reports them; a missing table yields an empty map.
     */
    private Map<String, TableInfo> loadDatabaseColumnInfo(String tablename)
    {   
    	Map<String, TableInfo> result = new HashMap<String, TableInfo>();
        
        String sql = "PRAGMA TABLE_INFO(" + tablename + ")";
        
        IQueryResult reader = _db.execRawQuery(sql);
        while(reader.moveNext())
        {
        	TableInfo ta = new TableInfo();
            ta.name = reader.getStringAt("name");
            ta.type = reader.getStringAt("type");
            ta.notnull = reader.getIntAt("notnull"); 
            ta.dflt_value = reader.getStringAt("dflt_value");
            result.put(ta.name, ta);
        }
        reader.close();
            
        return result;
    }
        
    // create a string statement for creating a temporary table (TEMP_ prefix).
    private static String createMemoryTableStatement(ITableInfo table)
    {        
        // Unlike createColumnStatement, this emits a plain NOT NULL and no CHECK clause, and the
        // table name gets a TEMP_ prefix.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TEMP TABLE IF NOT EXISTS TEMP_" + table.getTableName() + " ( ");

        boolean first = true;
        for (IColumnInfo column: table.getColumns())
        {	
           	if(column.getSQLITEType().compareTo("text") == 0)
           	{
               	if(first == false)
       			{
                	sql.append("," + column.getColumnName() + " " + column.getSQLITEType() +  " collate nocase ");
       			}
               	else
               	{
               		first = false;
                	sql.append(column.getColumnName() + " " + column.getSQLITEType() + " collate nocase ");
               	}
           	}
           	else
           	{
               	if(first == false)
       			{
                	sql.append("," + column.getColumnName() + " " + column.getSQLITEType());
       			}
               	else
               	{
               		first = false;
                	sql.append(column.getColumnName() + " " + column.getSQLITEType());
               	}
           		
           	}
            if (column.getDefaultValue() != null && column.getDefaultValue().length() > 0)
            {
                sql.append(" DEFAULT " + column.getDefaultValue());
            }

            if (column.getNotNull())
            {
                sql.append(" NOT NULL ");
            }
        }
        sql.append(" ) ");
        
        return sql.toString();
    }
    
    /**
     * Returns one statement per internal table, in the schema's order, unlike the unordered map
     * from createTableStatements.
     */
    public List<String> createTableStatementsForCopy()
    {
    	List<String> list = new ArrayList<String>();
		for(ITableInfo table : _schema.getInternalTables())
        {
			list.add(createTableStatementForCopy(table));
        }
		return list; 
    	
    }
    
    private static String createTableStatementForCopy(ITableInfo table) 
    // Like createTableStatement but without check constraints; date and date-time columns are created as text.
    {
        StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(table.getTableName()).append('(');
        
		boolean first = true;
		for(IColumnInfo column : table.getColumns())
		{
			if (!first)
				sql.append(',');
			else
                first = false;
            
            if(column.getColumnType() == IColumnInfo.BaseDataType.DateTime)
           	{
            	sql.append(column.getColumnName()).append(" " + "text" );
           	}
            else if(column.getColumnType() == IColumnInfo.BaseDataType.Date)
           	{
            	sql.append(column.getColumnName()).append(" " + "text" );
           	}
           	else
           	{
           		// All other columns keep their SQLite type but get no COLLATE, DEFAULT, NOT NULL
           		// or CHECK.
           		sql.append(column.getColumnName()).append(' ').append(column.getSQLITEType());
           	}
           	
		}
		
		sql.append(')');
		return sql.toString();
	}
    
	/**
	 * Keyed by table name in the same way as createTableStatements.
	 */
	public Map<String, String> dropTableStatements()
	{
		Map<String, String> map = new HashMap<String, String>();
		for(ITableInfo table : _schema.getInternalTables())
		{
			StringBuffer dqlSQL = new StringBuffer(); 
            dqlSQL.append("DROP TABLE IF EXISTS " + table.getTableName() + " ");
			map.put(table.getTableName(), dqlSQL.toString());
		}
		
		return map;
	}
	
	public void createTempTable (IDatabase inmemDB, String tableName)
    {
		// Runs on the given database, not on _db. Dropping first replaces any existing TEMP_ table
		// that has an older layout, which the CREATE ... IF NOT EXISTS that follows would
		// otherwise keep.
		inmemDB.execNonQueryRaw("DROP TABLE IF EXISTS " + "TEMP_" + tableName);
        inmemDB.execNonQueryRaw(createMemoryTableStatement(_schema.getTable(tableName)));
    }    

	/**
	 * Recreates the whole database from scratch (the database file is deleted).
	 * BE VERY CAREFUL CALLING THIS METHOD.
	 */
	public void recreateDatabase()
	{
		// drop the current database
		try
		{
			// Close failures are ignored so that deleting the file still goes ahead.
			_db.close();
		}
		catch(Exception e) {
			// ignored
		}
		
		try
		{
			if (_db.getDatabasePath() != null)
				FileUtils.delete( _db.getDatabasePath() );
		}
		catch (IOException ex)
		{
			Logger.error("SCHEMA MANAGER", Logger.convertExceptionToString(ex));
		}
		
		// re-open the database so the empty tables can be recreated
		try
		{
			// If getting or opening the new reference fails, the error is only logged and the code
			// goes on with whatever _db then holds.
			_db = getDatabaseReference();
			_db.open();
		}
		catch (Exception ex)
		{
			Logger.error("SCHEMA MANAGER", Logger.convertExceptionToString(ex));
		}
		
		StringBuilder sql = new StringBuilder();
		// All create statements are joined with ";\n" and run as one batch in a single
		// transaction. The HashMap order does not matter because createTableStatement emits no
		// foreign-key references between tables.
		for (Map.Entry<String, String> entry: createTableStatements().entrySet())
		{
			sql.append((entry.getValue() + ";\n"));
		}
		
		_db.beginTransaction();
		_db.execRawMultiple(sql.toString());
		_db.commitTransaction();
	}
	
	// when tableNames is null, we run over all tables, otherwise just those specified in the list
	public void recreateIndexes(List<String> tableNames, IDatabase db, boolean mainDB)
	{
		HDateTime startTime = new HDateTime();
		
		// Main databases index the internal tables, and other databases index the external ones.
		List<ITableInfo> tables = 
				mainDB ? _schema.getInternalTables() : _schema.getExternalDBTables(); 

		
		Logger.info("Beg_Indexing", "Building Indexes for " + (mainDB ? "Main DB" : "External DB"));
		try
		{
	        StringBuilder sqlBuilder = new StringBuilder();
			for (ITableInfo table: tables)
			{
				// Table names in the filter list are matched ignoring case.
				if (tableNames != null && !Utilities.listContainsIgnoreCase(tableNames, table.getTableName()))
					continue;
				
				// Keys are index names and values are the statements that create them; each index
				// is dropped and then recreated, so indexes that already exist are rebuilt.
				Map<String, String> indexes = table.getIndexes();
				if (indexes == null || indexes.size() == 0)
					continue;
					
				for (Map.Entry<String, String> index : indexes.entrySet())
				{
					sqlBuilder.append("DROP INDEX IF EXISTS ").append(index.getKey()).append(";\n");
					sqlBuilder.append(index.getValue()).append(";\n");

				}
			}
			
			// Every statement runs as one batch on the db argument, with no transaction opened
			// here; if no table has indexes, an empty string is passed.
			db.execRawMultiple(sqlBuilder.toString());
		}
		finally
		{
			// The finally block logs elapsed time even when the batch throws; the getTime
			// difference is divided by 1000 with integer truncation.
			Logger.info("End_Indexing", "Indexing took " + String.valueOf((new HDateTime().getTime() - startTime.getTime()) / 1000L) + " seconds");
		}
	}
	
	public ISchema getSchema()
	{
		return _schema;
	}
	
	public int getSchemaVersion()
	{
		return _schema.getSchemaVersion();
	}
	
    // checks the column lengths of the paused records (visit status 'U' or 'S') in the upload tables.
    // returns false when a value is too long or the check fails.
    public boolean checkIncompletePausedUploadTableLengths()
    {
        try
        {
            return checkIncompletePausedUploadTableLengthsRaw();
        }
        catch (RuntimeException ex)
        {
            Logger.error("SchemaManager", ex);
            return false;
        }
    }
    
    /**
     * Builds one SELECT per upload table and joins them with UNION. For a table Visits with a
     * VisitStatus column and Note of length 50, the clause reads "SELECT 'Visits' AS TableName
     * FROM Visits WHERE VISITSTATUS IN ('U','S') AND (length(Note) > 50 )".
     */
    private boolean checkIncompletePausedUploadTableLengthsRaw()
    {
	    boolean firstInList = true;
		StringBuffer sql = new StringBuffer();
		for (ITableInfo table : _schema.getUploadSyncTables())
		{
			if (firstInList)
				firstInList = false;
			else
				sql.append(" UNION \n ");
			
			sql.append("SELECT '").append(table.getTableName()).append("'")
			.append(" AS TableName ")
			.append("FROM ").append(table.getTableName()).append(" ")
			.append("WHERE ");
			
			// narrow down to just paused records
			for (IColumnInfo column : table.getColumns())
			{
				// Only the first column named VisitStatus, ignoring case, adds the filter; the
				// break stops any second match.
				if (column.getColumnName().equalsIgnoreCase("VisitStatus"))
				{
					sql.append("VISITSTATUS IN ('U','S') AND");
					break;
				}
			}

			boolean firstLengthInColumns = true;
			for (IColumnInfo column : table.getColumns())
			{
                if (column.getLength() > 0)
                {
                	if (firstLengthInColumns)
                	{
                		firstLengthInColumns = false;
                		sql.append(" (");
                	}
                	else
                		sql.append(" OR ");
                	
                    sql.append("length(" + column.getColumnName() + ") > " + String.valueOf(column.getLength()) + " ");
                }
			}
			
			if (!firstLengthInColumns) // dynamically added above based on number of checks
				sql.append(")");
		}
		
		String sqlstring = sql.toString();
		
		IQueryResult result = _db.execRawQuery(sqlstring);
	
        // true means no row has a value that is too long
        boolean didNotMatchRows = !result.hasRows();
        
        while (result.moveNext()) {
            Logger.error("SchemaManager", "Column length too long for table " + result.getStringAt(0));
        }
        
        result.close();

        return didNotMatchRows;
    }

    public List<String> getAllLinkedLookupTables(String parentTable)
    {	
    	// Lower-casing makes the name match the keys that addToForeignKeyMap stores.
    	parentTable = parentTable.toLowerCase();
    	// non-lookup tables have no linked lookup tables
    	if (_schema.getTable(parentTable).getTabletype() != ITableInfo.TableType.LOOKUP)
    		return new ArrayList<String>();
    	
    	buildForeignKeys();
        List<String> destFKinSrc = _foreignKey.get(parentTable);
        
        // A table with no links returns a list holding just itself.
        if (destFKinSrc == null)
        {
            // if no foreign keys exist then just check this child table
            List<String> tableAry = new ArrayList<String>();
            tableAry.add(parentTable);
            return tableAry;
        }

        // the "ServiceLines", "Disciplines" and "ServiceCodes" tables are not followed further.
        for (int i = 0; i < destFKinSrc.size(); i++)
        {
        	// size() is read again on every pass, so tables appended below are visited too, giving
        	// the transitive closure. With links a–b and b–c, starting from a yields [b, a, c].
        	// The list is the one stored in _foreignKey, so these additions remain in the map for
        	// later calls.
        	String childLookupTable = destFKinSrc.get(i);
            // These three tables stay in the result, but their own links are not followed.
            if (   childLookupTable.equalsIgnoreCase("ServiceLines")
            	|| childLookupTable.equalsIgnoreCase("Disciplines")
            	|| childLookupTable.equalsIgnoreCase("ServiceCodes")) 
                continue;

            List<String> thisLookupParents = _foreignKey.get(childLookupTable.toLowerCase());
            if (thisLookupParents == null)
            {
            	Logger.error("DB", "Foreign key table not found: " + childLookupTable);
            	continue;
            }
            for (String s : thisLookupParents)
            {
                if (!destFKinSrc.contains(s))                    
                	destFKinSrc.add(s);
            }
        }

        // The parent is appended last unless the links already brought it in.
        if(!destFKinSrc.contains(parentTable))                    
        	destFKinSrc.add(parentTable);
        
        return destFKinSrc;
    }

    private void buildForeignKeys()
    {   
    	// Built only once; if the schema yields no links, the map stays empty and the build is
    	// tried again on each call.
    	if (!_foreignKey.isEmpty()) return;
    	
    	// Only the renew tables' columns are scanned for foreign keys.
    	for (ITableInfo table : _schema.getRenewTables())
    	{    	
    		for (IColumnInfo column : table.getColumns())
    		{    			
    			String destTableName = column.getForeignKey();
    			if (destTableName == null) 
    				continue;
    			
    			ITableInfo destTable = _schema.getTable(destTableName);
    			if (destTable == null)
    			{
    				Logger.error("DB", "Foreign table not found while building: '" + destTableName + "'");
    				continue;
    			}
    			
    			// Links to external tables are left out of the map.
    			if (destTable.getTabletype() == ITableInfo.TableType.EXTERNAL)
    			{
    				continue;
    			}
    				
    			// Recording both directions makes the links symmetric, so either table finds the
    			// other.
    			addToForeignKeyMap(table.getTableName(), destTableName);
    			addToForeignKeyMap(destTableName, table.getTableName());
    		}
    	}
    }

    private void addToForeignKeyMap(String sourceTable, String destTable)
    {
    	// Names are lower-cased so lookups ignore case, and duplicate links are added only once.
    	sourceTable = sourceTable.toLowerCase();
    	destTable = destTable.toLowerCase();
    	
    	List<String> table = _foreignKey.get(sourceTable);
    	if (table == null)
    	{
    		table = new ArrayList<String>();
    		_foreignKey.put(sourceTable, table);
    	}
    	
    	if (table.contains(destTable) == false)
    		table.add(destTable);
    }
  
     /**
     * Gets the Table Information for a table by table name.
     */
    public ITableInfo GetTableInfo(String tableName)
    {
        return _schema.GetTableInfo(tableName);
    }
    
}
