/*
 * Loads rows from delimited text files into database tables, each load inside one transaction. An
 * instance is built around one of two database handles. bulkInsert runs formatted SQL through the
 * DbLib handle. The person and sales loaders read a header row of column names, then insert
 * ContentValues through the EncSQLiteDatabase handle. Each of those loaders marks the transaction
 * successful only after its loop finishes without an exception.
 */
package com.zenlano.android.db;

import android.content.ContentValues;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;

public class EncBulkInsert 
{
	public static final String LOG_TAG = "EncBulkInsert";
	
	/**
	 * Set only by the DbLib constructor; bulkInsert uses this handle alone, so that method needs
	 * an instance built with it.
	 */
	private DbLib        _db = null;
	/**
	 * Set only by the EncSQLiteDatabase constructor; while it is null the table loaders open the
	 * file but insert nothing.
	 */
	private EncSQLiteDatabase _dbc = null;
	
	public EncBulkInsert(DbLib db)
	{
		_db = db;
	}

	public EncBulkInsert (EncSQLiteDatabase dbc)
    {
        _dbc = dbc;
    }

    /**
     * Inserts each seven-field CSV line into tablename through _db, filling the %q placeholders:
     * the first field goes in unquoted, the other six inside single quotes.
     */
    public void bulkInsert(String tablename, String fileName, char lineType) throws IOException
	{
	
		//Use the CSV Reader
	     CSVReader reader = new CSVReader(new FileReader(fileName));
	     String[] nextLine;

	     //Wrap all inserts in one transaction for better performance
	     String sql = "INSERT INTO " + tablename +  " VALUES (%q, '%q', '%q', '%q', '%q', '%q', '%q')";
	     
	     // committed becomes true only after COMMIT returns. The finally block reads it to roll
	     // back on any earlier exit, including an IOException from readNext or a failed insert.
	     boolean committed = false;
	     try {
	    	 _db.exec("BEGIN TRANSACTION", null);
	    	 //Using JNI bind on each parameter
		     while ((nextLine = reader.readNext()) != null) 
		     {
		    	// A line of 6 or 8 fields is skipped without notice, so a file with no seven-field
		    	// lines still commits an empty transaction.
		    	if(nextLine.length == 7)
		         _db.exec(sql, null, nextLine);
		     }
		     
		     _db.exec("COMMIT TRANSACTION", null);	 
		     committed = true;
	     
	     } catch (SQLiteException e) {
				// A SQLiteException is rethrown unchecked; the finally block below rolls back the
				// transaction begun above if it was not committed.
				throw new RuntimeException(e);
		} finally {
			if (!committed) {
				try {
					// A failed rollback is only logged, so the exception that ended the try block,
					// if any, is the one that propagates.
					_db.exec("ROLLBACK TRANSACTION", null);
				} catch (SQLiteException re) {
					Log.e(LOG_TAG, "Rollback failed", re);
				}
			}
		}
	}
    
    /**
     * Takes the first line as column names, then puts eight values for each later line under those
     * names: the first field parsed as an int, the rest as strings. It stops once rowLimit rows
     * are inserted unless rowLimit is -1. The check follows the insert, so a rowLimit of 0 still
     * inserts one row.
     */
    public void bulkInsertPersonContact(String tableName, String fileName, int rowLimit) throws IOException
    {
        //Use the CSV Reader
        CSVReader reader = new CSVReader(new FileReader(fileName));
        String[] nextLine;
        String columns[];
        int i = 0;
        
        if (_dbc != null)
        {
            columns = reader.readNext();
            // One ContentValues is reused; every row puts the same keys, so each insert sees only
            // that row's values.
            ContentValues values = new ContentValues();
            int imported = 0;
        
            //Wrap all inserts in one transaction for better performance
             _dbc.beginTransaction();

            try
            {
                while ((nextLine = reader.readNext()) != null)
                {
                    // A line whose first field is null is skipped and not counted toward rowLimit.
                    if (nextLine[0] == null)
                        continue;
                    
                    i = 0;

                    // Fewer than eight header names or fields throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric first field throws
                    // NumberFormatException. Either exception skips setTransactionSuccessful
                    // before endTransaction runs.
                    values.put (columns[i++], Integer.parseInt (nextLine[0]));
                    values.put (columns[i++], nextLine[1]);
                    values.put (columns[i++], nextLine[2]);
                    values.put (columns[i++], nextLine[3]);
                    values.put (columns[i++], nextLine[4]);
                    values.put (columns[i++], nextLine[5]);
                    values.put (columns[i++], nextLine[6]);
                    values.put (columns[i++], nextLine[7]);

                    _dbc.insert (tableName, null, values);

                    imported++;

                    Log.i (LOG_TAG, String.format ("Records imported %d", imported));
                    
                    // With rowLimit 100, the break comes right after the hundredth insert, and the
                    // transaction is still marked successful.
                    if (rowLimit != -1 && imported >= rowLimit)
                        break;
                }

                // Reached when the loop ends at end of file or at the row limit; an exception
                // skips it, leaving endTransaction to close an unmarked transaction.
                _dbc.setTransactionSuccessful();

            }
            finally
            {
                _dbc.endTransaction();
            }
        }


    }
    
    /**
     * Same flow as bulkInsertPersonContact, but fields are split on '+' instead of commas. Six
     * columns are filled, with the first and fifth fields parsed as ints.
     */
    public void bulkInsertPersonAddress(String tableName, String fileName, int rowLimit) throws IOException
    {
        //Use the CSV Reader
        CSVReader reader = new CSVReader(new FileReader(fileName), '+');
        String[] nextLine;
        String columns[];
        int i = 0;
        
        if (_dbc != null)
        {
            columns = reader.readNext();
            ContentValues values = new ContentValues();
            int imported = 0;
        
            //Wrap all inserts in one transaction for better performance
             _dbc.beginTransaction();

            try
            {
                while ((nextLine = reader.readNext()) != null)
                {
                    if (nextLine[0] == null)
                        continue;
                    
                    i = 0;

                    // A header with fewer than six names, or a line with fewer than six fields,
                    // throws ArrayIndexOutOfBoundsException here.
                    values.put (columns[i++], Integer.parseInt (nextLine[0]));
                    values.put (columns[i++], nextLine[1]);
                    values.put (columns[i++], nextLine[2]);
                    values.put (columns[i++], nextLine[3]);
                    values.put (columns[i++], Integer.parseInt (nextLine[4]));
                    values.put (columns[i++], nextLine[5]);

                    _dbc.insert (tableName, null, values);

                    imported++;

                    Log.i (LOG_TAG, String.format ("Records imported %d", imported));
                    
                    if (rowLimit != -1 && imported >= rowLimit)
                        break;
                }

                _dbc.setTransactionSuccessful();

            }
            finally
            {
                _dbc.endTransaction();
            }
        }


    }
    
    /**
     * Same flow as bulkInsertPersonContact with four columns, the first parsed as an int and the
     * other three kept as strings.
     */
    public void bulkInsertPersonStateProvince(String tableName, String fileName, int rowLimit) throws IOException
    {
        //Use the CSV Reader
        CSVReader reader = new CSVReader(new FileReader(fileName));
        String[] nextLine;
        String columns[];
        int i = 0;
        
        if (_dbc != null)
        {
            columns = reader.readNext();
            ContentValues values = new ContentValues();
            int imported = 0;
        
            //Wrap all inserts in one transaction for better performance
             _dbc.beginTransaction();

            try
            {
                while ((nextLine = reader.readNext()) != null)
                {
                    if (nextLine[0] == null)
                        continue;
                    
                    i = 0;

                    values.put (columns[i++], Integer.parseInt (nextLine[0]));
                    values.put (columns[i++], nextLine[1]);
                    values.put (columns[i++], nextLine[2]);
                    values.put (columns[i++], nextLine[3]);

                    _dbc.insert (tableName, null, values);

                    imported++;

                    Log.i (LOG_TAG, String.format ("Records imported %d", imported));
                    
                    if (rowLimit != -1 && imported >= rowLimit)
                        break;
                }

                _dbc.setTransactionSuccessful();

            }
            finally
            {
                _dbc.endTransaction();
            }
        }


    }
    
    /**
     * Same flow with two columns, both parsed as ints; a line with one field throws
     * ArrayIndexOutOfBoundsException.
     */
    public void bulkInsertSalesIndividual(String tableName, String fileName, int rowLimit) throws IOException
    {
        //Use the CSV Reader
        CSVReader reader = new CSVReader(new FileReader(fileName));
        String[] nextLine;
        String columns[];
        int i = 0;
        
        if (_dbc != null)
        {
            columns = reader.readNext();
            ContentValues values = new ContentValues();
            int imported = 0;
        
            //Wrap all inserts in one transaction for better performance
             _dbc.beginTransaction();

            try
            {
                while ((nextLine = reader.readNext()) != null)
                {
                    if (nextLine[0] == null)
                        continue;
                    
                    i = 0;

                    values.put (columns[i++], Integer.parseInt (nextLine[0]));
                    values.put (columns[i++], Integer.parseInt (nextLine[1]));

                    _dbc.insert (tableName, null, values);

                    imported++;

                    Log.i (LOG_TAG, String.format ("Records imported %d", imported));
                    
                    if (rowLimit != -1 && imported >= rowLimit)
                        break;
                }

                _dbc.setTransactionSuccessful();

            }
            finally
            {
                _dbc.endTransaction();
            }
        }


    }
    
    /**
     * Same flow as bulkInsertSalesIndividual: two int columns taken from the first two fields of
     * each line.
     */
    public void bulkInsertSalesCustomerAddress(String tableName, String fileName, int rowLimit) throws IOException
    {
        //Use the CSV Reader
        CSVReader reader = new CSVReader(new FileReader(fileName));
        String[] nextLine;
        String columns[];
        int i = 0;
        
        if (_dbc != null)
        {
            columns = reader.readNext();
            ContentValues values = new ContentValues();
            int imported = 0;
        
            //Wrap all inserts in one transaction for better performance
             _dbc.beginTransaction();

            try
            {
                while ((nextLine = reader.readNext()) != null)
                {
                    if (nextLine[0] == null)
                        continue;
                    
                    i = 0;

                    values.put (columns[i++], Integer.parseInt (nextLine[0]));
                    values.put (columns[i++], Integer.parseInt (nextLine[1]));

                    _dbc.insert (tableName, null, values);

                    imported++;

                    Log.i (LOG_TAG, String.format ("Records imported %d", imported));
                    
                    if (rowLimit != -1 && imported >= rowLimit)
                        break;
                }

                _dbc.setTransactionSuccessful();

            }
            finally
            {
                _dbc.endTransaction();
            }
        }


    }
}
