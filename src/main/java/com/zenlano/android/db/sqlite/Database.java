/*
 * Wraps one SQLCipher SQLiteDatabase connection and implements IDatabase on top of it. Queries
 * built by createQuery are expanded and bound by Query, run through rawQuery or execSQL, and
 * wrapped in Result objects that the caller must close. The exec methods that run caller SQL,
 * except execRawMultiple, time themselves through checkForLongQuery, which logs statements slower
 * than ten seconds. Most public methods are synchronized on this instance, so the connection, the
 * transaction flag and the password share one lock. Most calls need a connection made by open;
 * when a normal open fails, open retries with a hook that migrates the file's cipher format.
 */
package com.zenlano.android.db.sqlite;

import android.database.Cursor;
import android.os.StatFs;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class Database implements IDatabase
{

    private static final String LOG_TAG = "Database";

    /**
     * The named placeholders in this statement are bound by position, so the Object array passed
     * with it in addToSqlScripts must list timestamp, SQL text, duration and error in this order.
     */
    private static final String SQL_LOG_INSERT = "INSERT INTO SQLScripts (timestamp,sqlText,lengthInMillis,error) VALUES (@timestamp,@sqlText,@length,@error)";

    /**
     * The single connection. It is null until open succeeds, and it is set to null when the normal
     * open and the migration fallback both fail.
     */
    private SQLiteDatabase _db;
    /**
     * File path handed to openDatabase; it is fixed for the object's life, so every open reopens
     * the same file.
     */
    private final String _path;
    /**
     * Handed unchanged to each Result created here; SQLDatabase passes null.
     */
    private final ISchema _schema;
    /**
     * Key used by open and the migration attempt; open(String) replaces it and isEncrypted reads
     * it.
     */
    private String _password;
    private final IApplication _app;

    private boolean _checkIfDBIOisAllowed = true;

    /**
     * One flag shared by plain transactions and savepoints: any begin sets it, any commit or
     * rollback clears it, and a commit or rollback while it is false only logs a warning.
     */
    private boolean _inTransaction = false;

    /**
     * Any query that takes longer than this amount of time will be logged
     */
    private static final int LONG_QUERY_TIMEOUT = 10000;


    /**
     * Stores settings only; no file is touched until open is called, as SQLDatabase does right
     * after super.
     */
    public Database(String filename, String password, ISchema schema, IApplication app)
    {
        _path = filename;
        _password = password;
        _schema = schema;
        _app = app;
    }

    /**
     * Asks the library for its version through SQL and returns Unknown if the query yields no row;
     * needs an open connection.
     */
    public synchronized String version()
    {
        String version = "Unknown";
        Cursor cursor = _db.rawQuery("SELECT 'SQLite '||sqlite_version() AS version", null);
        if (cursor.moveToNext())
        {
            version = cursor.getString(0);
        }
        cursor.close();
        return version;
    }

    /**
     * The returned Query is not tied to this connection. Every method here casts IQuery back to
     * Query, so queries from other factories fail with ClassCastException.
     */
    public synchronized IQuery createQuery(String sql)
    {
        return new Query(sql);
    }

    /**
     * The flag is set before BEGIN runs; pair each call with commitTransaction or
     * rollbackTransaction on this same instance.
     */
    public synchronized void beginTransaction()
    {
        _inTransaction = true;
        _db.execSQL("BEGIN TRANSACTION");
    }

    public synchronized void commitTransaction()
    {
        // The warning does not stop the COMMIT from being sent; SQLite decides whether it
        // succeeds.
        if (!_inTransaction)
        {
            Logger.warning("DB", "Trying to commit a transaction but _inTransaction is false!");
        }
        _inTransaction = false;
        _db.execSQL("COMMIT TRANSACTION");
    }

    public synchronized void rollbackTransaction()
    {
        if (!_inTransaction)
        {
            Logger.warning("DB", "Trying to rollback a transaction but _inTransaction is false!");
        }
        _inTransaction = false;
        _db.execSQL("ROLLBACK TRANSACTION");
        Logger.info("DB", "ROLLBACK");
    }

    /**
     * Savepoint names are concatenated into the SQL unquoted, so they must be valid SQL
     * identifiers.
     */
    public synchronized void beginTransaction(String savepoint)
    {
        _inTransaction = true;
        _db.execSQL("SAVEPOINT " + savepoint);
    }

    /**
     * RELEASE SAVEPOINT folds the savepoint's work into the enclosing transaction, or commits it
     * when it is the outermost savepoint.
     */
    public synchronized void commitTransaction(String savepoint)
    {
        if (!_inTransaction)
        {
            Logger.warning("DB", "Trying to commit a transaction but _inTransaction is false!");
        }
        _inTransaction = false;
        _db.execSQL("RELEASE SAVEPOINT " + savepoint);
    }

    public synchronized void rollbackTransaction(String savepoint)
    {
        if (!_inTransaction)
        {
            Logger.warning("DB", "Trying to rollback a transaction but _inTransaction is false!");
        }
        _inTransaction = false;
        // In SQLite, ROLLBACK TO undoes the work but leaves the savepoint on the stack, so it can
        // still be released afterwards.
        _db.execSQL("ROLLBACK TRANSACTION TO SAVEPOINT " + savepoint);
        Logger.info("DB", "ROLLBACK - " + savepoint);
    }

    /**
     * Runs SQL with no parameter binding. A failure is turned into text for the timing call and
     * rethrown, and the finally block times the statement on both success and failure.
     */
    public synchronized void execNonQueryRaw(String sql)
    {
        long start = System.currentTimeMillis();
        String error = null;
        try
        {

            try
            {
                _db.execSQL(sql);
            }
            catch (RuntimeException e)
            {
                error = Logger.convertExceptionToString(e);
                throw e;
            }

        }
        finally
        {
            checkForLongQuery(start, sql, null, error);
        }

    }

    /**
     * Runs unbound SQL and returns an open Result that the caller must close. If rawQuery or
     * building the Result throws, the error is timed and rethrown and no Result is returned.
     */
    public synchronized IQueryResult execRawQuery(String sql)
    {
        long start = System.currentTimeMillis();
        String error = null;
        Result r = null;

        try
        {
            Cursor c = _db.rawQuery(sql, null);

            r = new Result(c, _schema);
            // Called inside the try, so any exception it raises is recorded and timed with this
            // statement.
            r.hasRows();

        }
        catch (RuntimeException e)
        {
            error = Logger.convertExceptionToString(e);
            throw e;
        }
        finally
        {
            checkForLongQuery(start, sql, null, error);
        }
        return r;
    }

    /**
     * Expands list parameters, binds the rest by position and returns an open Result owned by the
     * caller. On any Throwable the half-built Result or the bare cursor is closed, the timing is
     * logged and the exception is rethrown, so a failure leaves no cursor open.
     */
    public synchronized IQueryResult execQuery(IQuery query)
    {

        Query q = (Query) query;
        long start = System.currentTimeMillis();
        String error = null;
        Cursor cursor = null;
        Result r = null;

        try
        {
            try
            {

                // Must come before createOrderedParameterList. It rewrites the SQL with inlined
                // lists and removes those entries, which the ordering step then no longer sees,
                // and the change to the Query is permanent.
                q.insertListParameters();

                cursor = _db.rawQuery(q.getSQL(), q.createOrderedParameterList());

                r = new Result(cursor, _schema);
                r.hasRows();

            } catch (RuntimeException e) {
                // Only RuntimeExceptions become error text; any other Throwable still reaches the
                // outer handler and is timed with a null error.
                error = Logger.convertExceptionToString(e);
                throw e;
            }
        } catch (Throwable e) {
            if (r == null) {
                if (cursor != null) {
                    cursor.close(); // the Result was never created, so the cursor has to be closed here
                }
            } else {
                r.close();
            }
            checkForLongQuery(start, q.getSQL(), q.getParameters(), error);
            throw e;
        }
        checkForLongQuery(start, q.getSQL(), q.getParameters(), null);
        return r;
    }

    /**
     * Runs exactly as execQuery does; nothing here depends on the calling thread.
     */
    public synchronized IQueryResult execQueryOnUIThread(IQuery query)
    {
        return execQuery(query);
    }

    /**
     * Same list expansion and positional binding as execQuery, but through execSQL, so no rows are
     * returned and nothing needs closing.
     */
    public synchronized void execNonQuery(IQuery query)
    {
        Query q = (Query) query;
        long start = System.currentTimeMillis();
        String error = null;
        try
        {

            q.insertListParameters();

            _db.execSQL(q.getSQL(), q.createOrderedParameterList());

        }
        catch (RuntimeException e)
        {
            error = Logger.convertExceptionToString(e);
            throw e;
        }
        finally
        {
            checkForLongQuery(start, q.getSQL(), q.getParameters(), error);
        }

    }

    /**
     * Runs the insert, then reads last_insert_rowid on the same connection. Both steps run under
     * this object's lock, so no other call through this instance can insert in between. Exceptions
     * are timed and rethrown.
     */
    public synchronized long execInsert(IQuery query)
    {
        Query q = (Query) query;
        long start = System.currentTimeMillis();
        int intInsertID = 0;
        String error = null;
        try
        {

            q.insertListParameters();

            _db.execSQL(q.getSQL(), q.createOrderedParameterList());

            Cursor c = _db.rawQuery("select last_insert_rowid()", new String[]{});

            // SELECT last_insert_rowid() always returns exactly one row, so moveToFirst needs no
            // check; the value is 0 if this connection has inserted nothing yet.
            c.moveToFirst();
            intInsertID = (int) c.getLong(0);
            c.close();
        }
        catch (RuntimeException e)
        {
            error = Logger.convertExceptionToString(e);
            throw e;
        } finally{
            checkForLongQuery(start, q.getSQL(), q.getParameters(), error);
        }
        return intInsertID;
    }

    public synchronized void execRawMultiple(String sql)
    {
        _db.rawExecSQL(sql);
    }

    /**
     * Returns the path reported by the connection, or null before open or after a failed open.
     */
    public synchronized String getDatabasePath()
    {
        return _db == null ? null : _db.getPath();
    }

    /**
     * Closes only an open handle and turns errors into warnings. _db keeps its reference
     * afterwards, so isOpen, not a null check, tells whether the connection is usable.
     */
    public synchronized void close()
    {
        try
        {
            if (_db != null && _db.isOpen())
            {
                _db.close();
            }
        }
        catch (Exception ex)
        {
            Logger.warning("DB", ex);
        }
    }

    /**
     * Any exception from isOpen is logged and reported as closed.
     */
    public synchronized boolean isOpen()
    {
        try {

            return _db != null && _db.isOpen();

        } catch (Exception ex) {

            Logger.warning("DB", ex);
            return false;
        }
    }

    /**
     * Stores the new key first, so this open and any later reopen use it.
     */
    @Override
    public void open(String password)
    {
        _password = password;
        open();
    }

    /**
     * Always closes the current handle first, so calling open again reopens the same file instead
     * of keeping a second connection. CREATE_IF_NECESSARY creates a missing file, and
     * NO_LOCALIZED_COLLATORS opens without localized collation support.
     */
    public synchronized void open()
    {
        close();

        try
        {
            _db = SQLiteDatabase.openDatabase(_path, _password, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY |
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            initializePragma();
        }
        catch (SQLiteException e)
        {
            // SQLCipher3 database could not be opened by SQLCipher4 libraries
            Logger.warning(LOG_TAG, "Database could not be opened", e);

            // On failure the file is reopened with the migration hook, and its result, possibly
            // null, replaces _db.
            _db = migrateFromSqlCipher3to4(_path, _password);
        }
    }

    private static SQLiteDatabaseHook getDatabaseMigration3to4Hook(String databaseName) {
        SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase sqLiteDatabase) {
            }

            @Override
            public void postKey(SQLiteDatabase sqLiteDatabase) {
                final long startTimeMillis = System.currentTimeMillis();

                try (final Cursor cursor = sqLiteDatabase.rawQuery("PRAGMA cipher_migrate", null)) {
                    boolean migrationOccurred = false;
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        final String result = cursor.getString(0);
                        migrationOccurred = "0".equals(result);
                        Logger.info(LOG_TAG, databaseName + " migration result code: " + result);
                    }
                    final long difference = System.currentTimeMillis() - startTimeMillis;
                    Logger.info(LOG_TAG, String.format(Locale.US, "%s migrationOccurred=%b, elapsedTime=%d", databaseName, migrationOccurred, difference));
                }
            }
        };

        return hook;
    }

    /**
     * Opens the file again with the migration hook. On SQLiteException it logs the failure and
     * returns null, which leaves the caller with no connection.
     */
    private SQLiteDatabase migrateFromSqlCipher3to4(String databaseFilePath, String password) {
        SQLiteDatabase db = null;
        String databaseName = new File(databaseFilePath).getName();
        try {
            db = SQLiteDatabase.openDatabase(databaseFilePath, password, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY |
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                    getDatabaseMigration3to4Hook(databaseName));
            initializePragma();

        } catch (SQLiteException e1) {
            Logger.warning(LOG_TAG, "Database " + databaseName + " could not be opened");
        }

        return db;
    }

    private void initializePragma()
    {
        if (_db != null)
        {
            execRawMultiple("PRAGMA secure_delete = 0");
            execRawMultiple("PRAGMA cipher_memory_security = OFF");
        }
    }

    /**
     * Reports only whether a non-empty key is stored, not how the file on disk is actually
     * written.
     */
    public synchronized boolean isEncrypted()
    {
        return _password != null && _password.length() != 0;
    }


    /**
     * Checks that a table named DBVariables exists, binding the name as a parameter. It returns
     * false when there is no connection or when any RuntimeException occurs, and unlike execQuery
     * it neither times the query nor rethrows.
     */
    public synchronized boolean isValid()
    {
        //Just to test the database is in good form.

        if (_db == null)
        {
            return false;
        }

        IQuery q = createQuery("SELECT 1 FROM sqlite_master WHERE name=@tableName AND type='table' LIMIT 1");
        q.addParameter("@tableName", "DBVariables");

        Query query = (Query)q;
        Result statuses = null;
        Cursor cursor = null;
        try
        {
            query.insertListParameters();
            cursor = _db.rawQuery(query.getSQL(), query.createOrderedParameterList());
            statuses = new Result(cursor, _schema);
            return statuses.hasRows();
        }
        catch (RuntimeException ex)
        {
            // Do nothing and return false
        } finally {
            // Exactly one of the two is closed: the Result when it was built, otherwise the bare
            // cursor.
            if (statuses != null) {
                statuses.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * Returns the first column of the first row as an Integer, or null when there is no row, and
     * closes the Result in every case. The query's SQL may gain a LIMIT 1 through
     * execSingleResult.
     */
    public synchronized Integer execIntScalar(IQuery query)
    {
        Integer result = null;
        IQueryResult rs = null;
        try
        {
            rs = execSingleResult(query);
            if (rs.hasRows())
            {
                result = rs.getIntAt(0);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }

        return result;
    }

    /**
     * Same as execIntScalar but reads the first column as text; null is returned when no row was
     * found.
     */
    public synchronized String execStringScalar(IQuery query)
    {
        String result = null;
        IQueryResult rs = null;
        try
        {
            rs = execSingleResult(query);
            if (rs.hasRows())
            {
                result = rs.getStringAt(0);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
        }

        return result;
    }

    /**
     * Appends LIMIT 1 unless the text already contains LIMIT, then moves to the first row and
     * hands the open Result to the caller. The check is a case-sensitive substring match, and
     * setSQL changes the caller's Query for later runs too. Example: SELECT name FROM t becomes
     * SELECT name FROM t LIMIT 1.
     */
    public synchronized IQueryResult execSingleResult (IQuery query)
    {

        Query sqlQuery = (Query)query;
        if (!sqlQuery.getSQL().contains("LIMIT"))
        {
            sqlQuery.setSQL(sqlQuery.getSQL() + " LIMIT 1");
        }
        IQueryResult rs = null;
        try
        {
            rs = execQuery(query);
            // The return value of moveNext is ignored; the callers here check hasRows before
            // reading.
            rs.moveNext();
            return rs;
        } catch (Throwable ex) {
            if (rs != null) {
                rs.close();
            }
            throw ex;
        }
    }

    /**
     * Raw-SQL twin of execSingleResult with the same LIMIT rule; the changed string stays local to
     * this call.
     */
    public synchronized IQueryResult execSingleResultRaw (String sql)
    {
        if (!sql.contains("LIMIT"))
        {
            sql += " LIMIT 1";
        }
        IQueryResult rs = null;
        try
        {
            rs = execRawQuery(sql);
            rs.moveNext();
            return rs;
        } catch (Throwable ex) {
            if (rs != null) {
                rs.close();
            }
            throw ex;
		}
    }

    /**
     * Elapsed time is measured from the caller's start stamp, so for execQuery it covers binding,
     * execution and building the Result.
     */
    private void checkForLongQuery(long start, String sql, Map<String, String> parameters, String error)
    {
        long difference = System.currentTimeMillis() - start;

        performanceTracking(difference, sql, error, parameters);
    }

    /**
     * Logs a warning for queries that took longer than LONG_QUERY_TIMEOUT
     *
     * @param timeDifference time it took to run the query
     * @param sql The actual SQL text that was issued
     * @param error Any errors (can be null) encountered
     * @param parameters Any parameters associated with the query
     */
    private void performanceTracking(long timeDifference, String sql, String error, Map<String, String> parameters)
    {
        // Example: a statement taking 12345 ms exceeds the 10000 ms limit and is logged as taking
        // 12345 milliseconds; one taking exactly 10000 ms is not logged.
        if (timeDifference > LONG_QUERY_TIMEOUT)
        {
            Logger.warning("LONG QUERY", sql + " took " + timeDifference + " milliseconds");
        }
    }

    /**
     * This inserts a record into the SQLScripts table for debugging purposes
     *
     * @param timeDifference  Length of time the query took - used to track long running queries
     * @param sql The actual SQL text that was issued
     * @param error Any errors (can be null) encountered
     * @param parameters Any parameters associated with the query
     */
    private void addToSqlScripts(long timeDifference, String sql, String error, Map<String, String> parameters)
    {
        String insertScript;
        insertScript = substituteParametersForDebugging(sql, parameters);
        HDateTime insertTime = new HDateTime();
        // The log row is written through the same connection, so it joins any transaction that is
        // open at the time.
        SQLiteDatabase db = _db;

        // Only insert when the SQLScripts table exists
        try (final Cursor existenceCheck = db.rawQuery("SELECT 1 FROM sqlite_master WHERE name='SQLScripts' AND type='table' LIMIT 1", new String[]{})) {
            // A missing table is skipped silently. Any failure, including a closed connection, is
            // logged at info level and never reaches the caller.
            if (existenceCheck.getCount() > 0) {
                db.execSQL(SQL_LOG_INSERT, new Object[]{insertTime.getDatabaseString(), insertScript, timeDifference, error == null ? "" : error});
            }
            return;
        } catch (Exception ex) {
            Logger.info("DB", Logger.convertExceptionToString(ex));
            return;
        }
    }

    /**
     * Substitutes the parameter placeholders in the sql statement with their values so the
     * statement can be read for debugging.
     *
     * @param sql The parameterized sql statement being run
     * @param parameters The actual values being applied to sql statement by query result
     * @return the string with the actual values replacing the parameter placeholders
     */
    private String substituteParametersForDebugging(String sql, Map<String, String> parameters)
    {
        // Each key is replaced wherever it occurs, using plain String.replace. Example: WHERE
        // name=@name with @name mapped to null becomes WHERE name=NULL.
        String debugString = sql;
        if (parameters == null)
        {
            return debugString;
        }

        for (Map.Entry<String, String> pair : parameters.entrySet())
        {
            String filledValue = null;


            // If the value parses as a date, show the parsed value followed by the original text.
            String date = pair.getValue();
            Long dateMillis = date == null ? null : HDateTime.parse(date);

            if (dateMillis != null)
            {
                filledValue = dateMillis + " /* " + date + " */";
            }
            else
            {
                filledValue = pair.getValue();
            }

            // Null values are written as NULL.
            debugString = debugString.replace(pair.getKey(), filledValue == null ? "NULL" : filledValue);

        }
        return debugString;
    }

    public synchronized boolean columnExists(String tableName, String name)
    {
        IQueryResult rs = this.execRawQuery("PRAGMA table_info(" + tableName + ")");


        try
        {
            while (rs.moveNext())
            {
                if (rs.getStringAt(1).equalsIgnoreCase(name))
                {
                    return true;
                }
            }

            return false;
        }
        finally
        {
            rs.close();
        }
    }

    /**
     * execStringScalar appends LIMIT 1 and returns the text 1 when a match exists, or null when
     * none does; the name is bound as a parameter, not concatenated.
     */
    public synchronized boolean tableExists(String tableName)
    {
        IQuery query = createQuery("SELECT 1 FROM sqlite_master where name=@tableName AND type='table'");
        query.addParameter("@tableName", tableName);

        return execStringScalar(query) != null;
    }

    /**
     * Runs the a quick check to ensure the integrity of the database is okay
     *
     * @return true if no integrity error was detected
     */
    public synchronized boolean runDBIntegrityCheck()
    {
        boolean isValid = false;

        // quick_check returns a single ok row or rows that describe problems, and rows mentioning
        // constraint failures are filtered out. Example: a lone ok row gives true; rows that are
        // only constraint failures leave zero rows and also give true; two other problems leave
        // two rows and give false without logging.
        IQuery query = createQuery("SELECT quick_check FROM PRAGMA_QUICK_CHECK() WHERE quick_check NOT LIKE '%constraint failed%'");
        IQueryResult result = execQuery(query);

        try
        {
            // Nothing left after filtering out constraint failures
            if (result.getRowCount() == 0)
                return true;

            // The query must return a row
            if (result.moveNext() && result.getRowCount() == 1)
            {
                String check = result.getStringAt(0);
                isValid = "ok".equalsIgnoreCase(check);
                if (!isValid)
                {
                    Logger.warning(LOG_TAG, check);
                }
            }
        } finally {
            result.close();
        }
        return isValid;
    }

    /**
     * Reads from every table to ensure the integrity of the database is okay
     *
     * @return true if no integrity error was detected
     */
    public synchronized boolean runDBIntegrityCheckFast()
    {
        // One transaction wraps all the reads so they see a single snapshot. The commit in finally
        // runs whether or not a read failed, and any exception makes the result false.
        boolean isValid = false;
        List<String> tables = new ArrayList<String>();
        try {

            beginTransaction();

            IQuery query = createQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name");
            IQueryResult result = execQuery(query);
            while (result.moveNext()) {
                String tableName = result.getStringAt(0);
                if (tableName != null && tableName.length() > 0) {
                    tables.add(tableName);
                }
            }
            result.close();

            for(String table: tables){
                // execSingleResult appends LIMIT 1, so at most one row is read per table; the
                // table name is concatenated unquoted.
                IQuery queryTbl = createQuery("SELECT * FROM " + table);
                execSingleResult(queryTbl).close();
            }

            isValid = true;
        } catch (Exception e) {
            Logger.error("DBIntegrityCheckFast", e);
        }
        finally {
            commitTransaction();
        }
        return isValid;
    }

    public synchronized boolean vacuum()
    {
        boolean vacuumed = true;

        // Needs an open connection, because the path comes from getDatabasePath. Free space is
        // block size times available blocks on the volume: 4096-byte blocks with 250000 available
        // give 1,024,000,000 bytes, so a 1.5 GB file would be skipped.
        StatFs statFs = new StatFs(getDatabasePath());
        long freeSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        long databaseSize = new File(getDatabasePath()).length();

        // Vacuum unless the database is at least as large as the free space.
        // If either size can't be determined, the vacuum is still attempted.
        if (freeSpace < 0)
        {
            Logger.warning(LOG_TAG, "Could not determine if we have enough free space: " + freeSpace / 1024);
        }
        else if (databaseSize < 0)
        {
            Logger.warning(LOG_TAG, "Could not determine database size: " + databaseSize / 1024);
        }
        else if (databaseSize >= freeSpace)
        {
            vacuumed = false;
        }

        if (vacuumed)
        {
            long before = System.currentTimeMillis();
            try {
                // Calls rawExecSQL directly, so checkForLongQuery does not time this run; a
                // SQLiteException is logged and reported as false.
                _db.rawExecSQL("VACUUM");
            } catch (SQLiteException ex) {
                Logger.warning("DB", ex);
                return false;
            }
            long after = System.currentTimeMillis();
            // Integer division: a run of 2500 ms is logged as 2 seconds.
            Logger.info("DB", "Vacuuming took " + (after - before)/1000 + " seconds");
        }
        else
        {
            Logger.warning("DB", "Vacuuming was not done because there are only " + freeSpace / 1024 + " KBs free.");
        }
        return vacuumed;
    }

    /**
     * Reads the flag without taking the lock; it reflects only begin, commit and rollback calls
     * made through this object.
     */
    public boolean inTransaction()
    {
        return _inTransaction;
    }

    /**
     * Makes CHECK constraints enforced again on this connection; errors are logged, not thrown.
     */
    public void enableCheckConstraints() {
        if (_db != null) {
            try {
                _db.execSQL("PRAGMA ignore_check_constraints=FALSE");
            } catch (Exception ex) {
                Logger.warning("DB", ex); // this is okay to not throw
            }
        }
    }

    /**
     * Makes this connection skip CHECK constraints until enableCheckConstraints runs; errors are
     * logged, not thrown.
     */
    public void disableCheckConstraints() {
        if (_db != null) {
            try {
                _db.execSQL("PRAGMA ignore_check_constraints=TRUE");
            } catch (Exception ex) {
                Logger.warning("DB", ex); // this is okay to not throw
            }
        }
    }

    /**
     * Attaches the other database's file under the given schema name with its own key. Path, name
     * and key are each placed in quoted literals with inner quotes doubled. Errors are only
     * logged, so the caller cannot tell from the return whether the attach worked.
     */
    public void attachDatabase(IDatabase dbB, String dbAttachName, String password) {
        if (_db != null) {
            StringBuilder sqlAttach = new StringBuilder();
            sqlAttach.append("ATTACH DATABASE '").append(escapeLiteral(dbB.getDatabasePath())).append("' AS '").append(escapeLiteral(dbAttachName)).append("' ").
                    append("KEY '").append(escapeLiteral(password)).append("'");

            try {
                _db.execSQL(sqlAttach.toString());
            } catch (Exception ex) {
                Logger.warning("DB", ex); // this is okay to not throw
            }
        }
    }

    /**
     * Detaches by schema name, quoted the same way as in attachDatabase; failures are only logged.
     */
    public void detachDatabase(String dbAttachName) {
        if (_db != null) {
            StringBuilder sqlDetach = new StringBuilder();
            sqlDetach.append("DETACH DATABASE '").append(escapeLiteral(dbAttachName)).append("'");

            try {
                _db.execSQL(sqlDetach.toString());
            } catch (Exception ex) {
                Logger.warning("DB", ex); // this is okay to not throw
            }
        }
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeLiteral(String value) {
        // Example: O'Brien becomes O''Brien, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }
}
