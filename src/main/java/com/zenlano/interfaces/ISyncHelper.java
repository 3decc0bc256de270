package com.zenlano.interfaces;

import java.util.List;

/**
 * The application's part of a sync: which rows of a table go up, and what is deleted around the
 * upload and the download.
 */
public interface ISyncHelper
{
	/**
	 * The rows of the table to upload.
	 */
	public IQueryResult selectRowsForUpload(ITableInfo tableInfo);

	/**
	 * The rows of the table that are incomplete but still go up, as a backup.
	 */
	public IQueryResult selectRowsForUploadIncomplete(ITableInfo tableInfo);

	/**
	 * Removes rows that were uploaded and are no longer needed on the device.
	 */
	public void performPostUploadDeletes(List<ITableInfo> tableInfoList);

	/**
	 * Clears the tables before their rows are downloaded again.
	 */
	public void performPreDownloadDeletes(List<ITableInfo> tableInfoList);
}
