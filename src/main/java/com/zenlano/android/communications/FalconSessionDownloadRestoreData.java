package com.zenlano.android.communications;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;

import java.util.List;

/**
 *
 * Falcon Session Download Restore Data stores information about the tables we want to transfer with the server.
 * Throughout this class we make calls to the server to retrieve the proper information,
 * which is parsed by a ParseThread and then stored into the db.
 * This class is a sub class of FalconSessionBase which allows access to the session state object.
 * <p/>
 * This class downloads the restore data of the given tables for a previous session.
 */
public final class FalconSessionDownloadRestoreData extends FalconSessionBase
{
	private final List<String> _tables;
	private final ParseThread _parsingThread;
	private final IFalconSessionCaller _callerInterface;
	private final int _schemaNumber;

	/**
	 * Simple constructor for all of the setup information you need for the download restore table session.
	 *
	 * @param falconSessionState is the session state object
	 * @param sessionCaller is the interface you will use for callbacks
	 * @param schema is the database schema you are downloading into
	 * @param schemaNumber is the schema version number used for downloading
	 * @param tableDataHandler is an interface that provides decision points on how to handle some of the download operations.
	 * @param tables are the list of tables you plan to download
	 */
	public FalconSessionDownloadRestoreData( final IFalconSessionState falconSessionState,
	                                         final IFalconSessionCaller sessionCaller,
	                                         final ISchema schema,
	                                         final int schemaNumber,
	                                         final IFalconTableDataHandler tableDataHandler,
	                                         final List<String> tables )
	{
		super( falconSessionState );
		_tables = tables;
		_parsingThread = new ParseThread( falconSessionState, sessionCaller, schema, tableDataHandler, true );
		_callerInterface = sessionCaller;
		_schemaNumber = schemaNumber;
	}

	/**
	 * Starts the ParseThread and downloads the restore data tables through the session state.
	 */
	public void executeDownloadRestoreDataSession( final int oldSessionId ) throws Exception
	{
		Logger.info( "Beg_Sync", "Downloading Restore Tables for session ID " + oldSessionId );
		_callerInterface.setCurrentTask( IFalconSessionCaller.CurrentAction.DOWNLOADING );

		try
		{
			_falconSessionState.downloadSession();

			// Initialize the thread to run
			_parsingThread.init();
			_parsingThread.start();

			// For each table, asynchronously parse and then store data.
			for ( final String table : _tables )
			{
				_falconSessionState.checkForUserAbort();
				_falconSessionState.downloadRestoreData( _schemaNumber, _parsingThread, table, oldSessionId );
				_falconSessionState.checkForUserAbort();
			}

			_callerInterface.setCurrentTask( IFalconSessionCaller.CurrentAction.DOWNLOAD_COMMIT );

			// The ParseThread will start ending once it is done parsing tables and its queue is empty.
			_parsingThread.setStopOnEmptyQueue();

			_parsingThread.waitForFinish();
		}
		catch ( RuntimeException e )
		{
			_parsingThread.stopParsing();

			_parsingThread.waitForFinish();
			// An exception from the ParseThread takes precedence over the one caught here.
			final Exception previousException = _parsingThread.getException();
			if ( previousException != null )
				throw previousException;

			throw e;
		}
		finally
		{
			Logger.info( "End_Sync", "" );
		}

		final Exception parseException = _parsingThread.getException();
		if ( parseException != null )
			throw parseException;

	}

	/**
	 * Runs through the restore tables list and deletes all the data from these tables.
	 *
	 * @param db is the database object to delete the data from.
	 */
	public void deleteRestoreTables( final IDatabase db )
	{
        // Table names are added to the SQL as given, and every statement runs in a single
        // multi-statement call.
        final StringBuilder sqlBuilder = new StringBuilder();
		for ( final String table : _tables )
        {
            sqlBuilder.append("DELETE FROM ").append(table).append("; ");
        }

		// Delete all
		db.execRawMultiple( sqlBuilder.toString() );
	}
}
