/*
 * Uploads a chosen set of local tables to the server in one upload session. The session is opened
 * with all table names, then a single database transaction is started. For each table, pending
 * rows are read (plus incomplete rows when online backup is requested), turned into rows with
 * numeric column type codes, and sent while progress is reported. After that the session is
 * completed, the caller's cleanup and post-upload deletes run, and the transaction commits; any
 * exception rolls back and is rethrown.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.result.UploadSessionCompleteResultBase;
import com.zenlano.core.Client;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISyncHelper;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.util.ArrayList;
import java.util.List;

public final class FalconSessionUpload extends FalconSessionBase
{
	private final IDatabase _db;
	private final IFalconSessionCaller _callerInterface;
	private final ISyncHelper _syncHelper;
	/** table info for the tables we want to upload */
	private final List<ITableInfo> _tableInfo;
	private final int _schemaNumber;
	
	/** table names for the tables we want to upload */
	private final List<String> _tableNames;
	
	public FalconSessionUpload(IFalconSessionState falconSession, IDatabase db, 
			IFalconSessionCaller caller, ISyncHelper syncHelper, int schemaNumber, List<ITableInfo> tablesToUpload)
	{
		super(falconSession);
		_db = db;
		_callerInterface = caller;
		_syncHelper = syncHelper;
		_tableInfo = tablesToUpload;
		_schemaNumber = schemaNumber;
	
		// Names are collected once, in the same order as the table list, for the session-begin
		// request.
		_tableNames = new ArrayList<String>(tablesToUpload.size());
		for (ITableInfo table : tablesToUpload)
			_tableNames.add(table.getTableName());
	}
	
	public UploadSessionCompleteResultBase executeUploadSession() throws Exception
	{
		// Defaults to an upload without online backup rows.
		return executeUploadSession(false);
	}
	
	public UploadSessionCompleteResultBase executeUploadSession(boolean executeOlineBackup) throws Exception
	{	
		Logger.info("Beg_Sync", executeOlineBackup ? "Uploading with Online Backup" : "Uploading without Online Backup");
		UploadSessionCompleteResultBase result = null;
		int tableCounter = 0;
		int percentComplete;	
		_callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOADING);
		
		// Opened before the transaction starts, so a failure here throws without a begin/rollback
		// pair.
		_falconSessionState.uploadSessionBegin(_tableNames);
		try 
		{
			_db.beginTransaction();
			
			for (ITableInfo table : this._tableInfo)
			{
				// Checked at the start of each table, so an abort stops the loop between tables
				// and the exception triggers the rollback below.
				_falconSessionState.checkForUserAbort();
				String tableName = table.getTableName();
				
				// For the RSL client, explicit nulls are always sent; any other client follows the
				// table's own setting.
				boolean sendExplicitNulls = (Client.Client == HCHBApplications.RSL) ? true : table.sendExplicitNulls();				
				
				final IQueryResult selectAll = _syncHelper.selectRowsForUpload(table);
				
				// Incomplete rows are read only for online backup and are always built with
				// explicit nulls.
				final IQueryResult selectIncomplete = executeOlineBackup ?
						_syncHelper.selectRowsForUploadIncomplete(table) : null;
				
				// The column list comes from the all-rows query and is reused for the incomplete
				// rows, so both queries must return the same columns in the same order.
				List<CommunicationColumn> communicationColumns = getColumnTypes(selectAll.getColumnNames(), table);
				List<FalconRow> uploadRows = createRows(selectAll, communicationColumns, table, sendExplicitNulls);
				
				//now add the records that are marked to be backed up
				if (selectIncomplete != null)
					uploadRows.addAll(createRows(selectIncomplete, communicationColumns, table, true/*sendNulls*/));

				// A table with no rows is skipped, except Patients1, which is sent even when
				// empty.
				if (!uploadRows.isEmpty() || tableName.equalsIgnoreCase("Patients1"))
				{
					Logger.verbose("Sync", tableName + ": rows=" + uploadRows.size());
					_falconSessionState.uploadData(communicationColumns, uploadRows, tableName, _schemaNumber);
					uploadRows.clear();
				}

				// Update the progress gui to let the user know we are in the middle of something
				percentComplete = tableCounter * 100 / _tableInfo.size();
				_callerInterface.onUpdateProgress(percentComplete);
				tableCounter++;
			}
			
			//tell the server we are all done uploading data
			result = _falconSessionState.uploadSessionComplete(_schemaNumber);
			
			_callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOAD_CLEANUP);
			_callerInterface.performAdditionalTaskAfterUploadCompleted();
			
			// Perform the deletes that follow a successful upload
			_syncHelper.performPostUploadDeletes(_tableInfo);
			
			// Committing only after the session completes and the post-upload deletes run means
			// the local deletes persist only if every earlier step succeeded.
			_db.commitTransaction();
		}
		catch(Exception e) 
		{
			// Rolls back the local changes and rethrows the same exception, so the caller never
			// receives a null result from a failed run.
			_db.rollbackTransaction();
			throw e;
		}
		finally
		{
			Logger.info("End_Sync", "");
		}
		
		return result;
	}
	
	private List<FalconRow> createRows(IQueryResult queryResult, List<CommunicationColumn> colTypes, ITableInfo tableInfo, boolean sendExplicitNulls)
	{
		try
		{
			// The query is closed in the finally block even if building a row throws, so each
			// result passed in is consumed and closed here.
			final List<FalconRow> rows = new ArrayList<FalconRow>(queryResult.getRowCount());
			while (queryResult.moveNext())
				rows.add(new FalconRow(colTypes, tableInfo, queryResult, sendExplicitNulls));
			return rows;
		}
		finally
		{
			queryResult.close();
		}
	}
	
	/**
	 * Produces one entry per column name, in the order the query returned them. Double and Numeric
	 * share a code, as do Date and DateTime, and any other type throws FalconException. For
	 * example, an Int column gets 3 and a String column gets 202.
	 */
	public static List<CommunicationColumn> getColumnTypes(String[] columnNames, ITableInfo tableInfo)
	{
		IColumnInfo.BaseDataType colType;
		final ArrayList<CommunicationColumn> colTypes = new ArrayList<CommunicationColumn>(
				tableInfo.getColumns().size());

		for (String columnName : columnNames)
		{
			IColumnInfo colInfo = tableInfo.getColumnInfo(columnName);
			colType = colInfo.getColumnType();

			switch (colType)
			{
				case Int:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),3));
					break;
				case Long:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),4));
					break;
				case Double:
				case Numeric:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),5));
					break;
				case Char:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),130));
					break;
				case Date:
				case DateTime:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),135));
					break;
				case String:
					colTypes.add(new CommunicationColumn(colInfo.getColumnName(),202));
					break;
				default:
					throw new FalconException("Invalid column type");
			}
		}
		return colTypes;
	}
}
