/*
 * Describes one table in a schema: its name, columns, indexes, database, table type, sync
 * direction and the rules for selecting and deleting rows when sending or receiving. The nested
 * enums supply the values those getters return.
 */
package com.zenlano.interfaces;

import java.util.List;
import java.util.Map;

public interface ITableInfo
{
    public enum TableDB
    {
        Main,
        ICD;
        /**
         * Matches the exact, case-sensitive constant name, so "Main" or "ICD" return a value while
         * "main" or any other string returns null; a null name throws NullPointerException.
         */
        public static TableDB getTableDBByName(String name)
        {
            for(TableDB type : TableDB.values()) {
                if(name.equals(type.name()))
                    return type;
            }
            return null;
        }
    }

    public enum TableType
    {
        CLIENT,
        LOOKUP,
        LOCAL,
        PERSISTANT,
        EXTERNAL
    }

    public enum SyncType
    {
        Send,
        Recieve,
        Both,
        Neither
    }

    public enum RXDelete
    {
        UNDEFINED,
        ALL,
        EPI,
        EPI_NOT_PAUSED,
        VISIT_STATUS,
        PATIENTID
    }

    public enum TXDelete
    {
        UNDEFINED,
        ALL,
        DONE,
        DONE_EPI,
        VISITS_WITH_CSVID,
        CHANGED_RECORDS,
        CHANGED_VISITS,
        SOFT_DELETE
    }

    public enum TXSelect
    {
        UNDEFINED,
        ALL,
        /**
         * Visits that are marked done
         */
        DONE,
        VISITS_WITH_CSVID,
        /**
         * Visit tables that have some sort of status modifications
         */
        CHANGED_VISITS,
        /**
         * Records that have changed that are not In The HCHB Visit tables
         */
        CHANGED_RECORDS
    }
	public boolean isMemberOfSet(String tableSetName);

	String getTableName();
	TableType getTabletype();
	IColumnInfo getColumnInfo(String columnName);
	List<IColumnInfo> getColumns();
    Map<String,String> getIndexes();
	SyncType getTableSync();
    TableDB getTableDB();

    TXSelect getTxSelect();
    TXDelete getTxDelete();

	RXDelete getRxDelete();
	boolean sendExplicitNulls();
}
