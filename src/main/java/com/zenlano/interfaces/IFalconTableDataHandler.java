package com.zenlano.interfaces;

import java.util.List;

/**
 * Writes the rows of downloaded tables into the local database, one table at a time: startTable,
 * then the rows, then finishWritingTable.
 */
public interface IFalconTableDataHandler
{
	/**
	 * Begins a table whose rows carry the given columns in this order.
	 */
	public void startTable(String tableName, List<String> columnNames);

	/**
	 * Queues one row of text values; columnInfos is null at the positions of columns the local
	 * schema does not have, and a null value is SQL NULL.
	 */
	public void addToPendingInsertSQL(String tableName, IColumnInfo[] columnInfos, String[] value);

	/**
	 * Writes the rows still queued.
	 */
	public void finishWritingTable(String tableName);

	/**
	 * The number of rows of the current table so far.
	 */
	public int getTotalRows();

	/**
	 * The milliseconds spent writing the current table.
	 */
	public long getTotalInsertTime();
}
