package com.zenlano.android.communications;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;

import java.util.List;

/**
 * Falcon Session Download stores information about the tables we want to transfer with the server.
 * Throughout this class we make calls to the server to retrieve the proper information,
 * which is parsed by a ParseThread and then stored into the db.
 * This class is a sub class of FalconSessionBase which allows access to the session state object.
 */
public final class FalconSessionDownload extends FalconSessionBase
{
    private final List<String> _tables;
    private final ParseThread _parsingThread;
    private final IFalconSessionCaller _callerInterface;
    private final String _startAfterTable;
    private final int _schemaNumber;
    private final boolean _readOnlyEnabled;

    /**
     * Simple constructor for all of the setup information you need
     * for the download.
     *
     * @param falconSessionState is the session state object
     * @param sessionCaller is the interface you will use for callbacks
     * @param schema is the database schema you are downloading into
     * @param schemaNumber is the schema version number used for downloading
     * @param tableDataHandler is an interface that provides decision points on how to handle some of the download operations.
     * @param tables are the list of tables you plan to download
     * @param startAfterTable is a way to skip through tables.  If the operation is interrupted,
     *                        it can pick up where it left off by passing in the last table that was
     *                        finished successfully.  Pass null to start at the beginning.
     */
    public FalconSessionDownload(final IFalconSessionState falconSessionState,
                                 final IFalconSessionCaller sessionCaller,
                                 final ISchema schema,
                                 final int schemaNumber,
                                 final IFalconTableDataHandler tableDataHandler,
                                 final List<String> tables,
                                 final String startAfterTable,
                                 final boolean readOnlyEnabled)
    {
        super(falconSessionState);
        _tables = tables;
        _parsingThread = new ParseThread(falconSessionState, sessionCaller, schema, tableDataHandler, false);
        _callerInterface = sessionCaller;
        _startAfterTable = startAfterTable;
        _schemaNumber = schemaNumber;
        _readOnlyEnabled = readOnlyEnabled;
    }

    /**
     * A series of calls to the FalconSession interface are made and
     * error checks are done in between each set of calls.
     */
    public void executeDownloadSession() throws Exception
    {
        // When resuming, every table up to and including _startAfterTable is skipped. If that name
        // never matches, no table is downloaded.
        boolean canCommitSchema = _startAfterTable == null;
        Logger.info("Beg_Sync", "Downloading");

        _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOADING);

        int count = 0;
        try
        {
            _falconSessionState.downloadSession();

            // Initialize the thread to run
            _parsingThread.init();
            _parsingThread.start();

            // For each table, asynchronously parse and then store data.
            for (final String table : _tables)
            {
                // check for user trying to abort
                _falconSessionState.checkForUserAbort();

                if (canCommitSchema)
                {
                    _falconSessionState.downloadTable( _parsingThread , table, _schemaNumber, _readOnlyEnabled );
                    // check for user trying to abort
                    _falconSessionState.checkForUserAbort();
                }
                // Skips through the table if the _startAfterTable is not yet found.
                else
                    canCommitSchema = _startAfterTable.equalsIgnoreCase(table);

                ++count;
                // Progress counts skipped tables too. Example: 3 of 4 tables gives 75. Throws
                // ArithmeticException if the table list is empty.
                _callerInterface.onUpdateProgress(((count * 100) / _tables.size()));
            }
            // Set to 100% complete for the downloading, even though we are still inserting rows to the db.
            _callerInterface.onUpdateProgress(100);
            _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOAD_COMMIT);

            // The ParseThread will start ending once it is done parsing tables and its queue is empty.
            _parsingThread.setStopOnEmptyQueue();

            // Blocks until the parser has finished storing everything that was queued, so a normal
            // return means the data has been committed.
            _parsingThread.waitForFinish();
        }
        catch ( Exception e )
        {
            // The parser is stopped and joined before rethrowing, so no thread keeps writing after
            // a failure.
            _parsingThread.stopParsing();
            _parsingThread.waitForFinish();
            // An exception from the ParseThread takes precedence over the one caught here.
            final Exception previousException = _parsingThread.getException();
            if (previousException != null)
                throw previousException;

            throw e;
        }
        finally
        {
            Logger.info("End_Sync", "");
        }

        final Exception parseException = _parsingThread.getException();
        if (parseException != null)
            throw parseException;
    }
}
