/*
 * Declares the read-only queries a schema answers: table lists grouped by sync direction and
 * storage, a schema version number, and lookups of single tables, columns or named table sets.
 */
package com.zenlano.interfaces;

import java.util.List;

public interface ISchema {
	List<ITableInfo> getSyncTables();
	List<ITableInfo> getRenewTables();
    List<ITableInfo> getDownloadSyncTables();
    List<ITableInfo> getUploadSyncTables();
	List<ITableInfo> getExternalDBTables();
	List<ITableInfo> getInternalTables();
	List<ITableInfo> getInternalAndExternalTables();
	
	int getSchemaVersion();
	
	ITableInfo getTable(String tableName);
	
	IColumnInfo getTableColumn (String tablename, String fieldname);
	List<ITableInfo> getTableSet(String tableSetName);
	ITableInfo GetTableInfo(String tablename);
}
