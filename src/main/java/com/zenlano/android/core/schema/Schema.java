/*
 * Reads an XML schema through a pull parser into table and column descriptions, then serves
 * filtered views of them. The constructor walks the document once: section tags such as
 * CLIENT_TABLES set the current table type and database, each <table> is handed to TableInfo,
 * which reads its own sets, columns, foreign keys and indexes, and a <version> element sets the
 * schema version. After parsing, tables are sorted by type into sync (CLIENT), renew (LOOKUP) and
 * external lists that share the same TableInfo objects. ColumnInfo maps XML type codes to base
 * data types and SQLite column types, and TableInfo builds CREATE INDEX statements on request.
 */
package com.zenlano.android.core.schema;

import com.zenlano.core.Logger;
import com.zenlano.core.StringPool;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.ITableInfo.SyncType;
import com.zenlano.interfaces.ITableInfo.TableDB;
import com.zenlano.interfaces.ITableInfo.TableType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Schema implements ISchema {

	private static final String CLIENT_TABLE_TOKEN = "CLIENT_TABLES";

    private static final String LOOKUP_TABLE_TOKEN = "LOOKUP_TABLES";

    private static final String LOCAL_TABLE_TOKEN = "LOCAL_TABLES";

    private static final String PERSISTANT_TABLE_TOKEN = "PERSISTANT_TABLES";

    private static final String EXTERNAL_TABLE_TOKEN = "EXTERNAL_TABLES";

	private static final String TABLE_TOKEN = "table";

	private static final String COLUMNS_TOKEN = "columns";

	private static final String COLUMN_TOKEN = "column";
	
	private static final String INDEXES_TOKEN = "indexes";
	
	private static final String INDEX_TOKEN = "index";
	
	private static final String VERSION_TOKEN = "version";

    private static final String FOREIGNKEY_TOKEN = "fk";
	
	private static final String SETS_TOKEN = "sets";
	
	private static final String SET_TOKEN = "set";

	/**
	 * CLIENT tables in document order, filled only after the whole document has been parsed.
	 */
	private final ArrayList<ITableInfo> _syncList;

	/**
	 * LOOKUP tables in document order, filled after parsing.
	 */
	private final ArrayList<ITableInfo> _renewList;

	/**
	 * Every parsed table in document order, external ones included; the other lists and all name
	 * lookups are drawn from it.
	 */
	private final ArrayList<ITableInfo> _tableList;

    /**
     * EXTERNAL tables; unlike the other three lists it is not trimmed, which only affects
     * capacity.
     */
    private final ArrayList<ITableInfo> _externalDBTableList;

    private int _schemaVersion = 0;
	
	/**
	 * The parser must be positioned before the first schema event; the constructor reads to
	 * END_DOCUMENT, and parse errors or invalid attribute values abort construction.
	 */
	public Schema(XmlPullParser xpp) throws XmlPullParserException, IOException	{
		_syncList = new ArrayList<ITableInfo>();
		_renewList = new ArrayList<ITableInfo>();
		_tableList = new ArrayList<ITableInfo>();
        _externalDBTableList = new ArrayList<ITableInfo>();
		
		int eventType = AdvanceXPP(xpp);

		// One pool is shared by every table and column parsed from this document.
		StringPool strPool = new StringPool();
		Integer version = null;
		// These defaults make a <table> that appears before any section tag a CLIENT table in the
		// main database.
		TableType      ttType = TableType.CLIENT;
        TableDB        DB     = TableDB.Main;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType) {
			
				case XmlPullParser.START_TAG:
					// A <table> start hands the parser to TableInfo, which reads past </columns>
					// and any <indexes>, so this loop resumes after that table's contents.
					final String tagName = xpp.getName();
					
					// Section tags only change the current type and database; closing section tags
					// are ignored, so tables inherit the last section opened until another one
					// starts.
					if (tagName.equals(CLIENT_TABLE_TOKEN)) {
						ttType = TableType.CLIENT;
                        DB = TableDB.Main;
                    }
					else if (tagName.equals(LOOKUP_TABLE_TOKEN)) {
						ttType = TableType.LOOKUP;
                        DB = TableDB.Main;
                    }
                    else if (tagName.equals(LOCAL_TABLE_TOKEN)) {
                        ttType = TableType.LOCAL;
                        DB = TableDB.Main;
                    }
                    else if (tagName.equals(PERSISTANT_TABLE_TOKEN)) {
                        ttType = TableType.PERSISTANT;
                        DB = TableDB.Main;
                    }
					else if (tagName.equals(EXTERNAL_TABLE_TOKEN)) {
						ttType = TableType.EXTERNAL;
                        // When the db attribute is absent or its lookup yields null, DB keeps its
                        // previous value, for example Main from an earlier section; any recognised
                        // database other than ICD throws.
                        String dbName = xpp.getAttributeValue(null, "db");
                        TableDB tableDB = TableDB.getTableDBByName(dbName);
                        if (tableDB != null) {
                            switch (tableDB) {
                                case ICD:
                                    DB = TableDB.ICD;
                                    break;
                                default:
                                    throw new UnsupportedValueException(String.format("Unknown External DB! - %s", dbName));
                            }
                        }
                    }
					else if (tagName.equals(TABLE_TOKEN))
						_tableList.add(new TableInfo(ttType, DB, xpp, strPool));
					else if (tagName.equals(VERSION_TOKEN)) {
						// next() moves to the element's text; parseInt throws
						// NumberFormatException on surrounding whitespace such as " 3 " or on an
						// empty element, and a later <version> overwrites an earlier one.
						xpp.next();
						version = Integer.parseInt(xpp.getText());
					}
					
					break;
			}
			eventType = AdvanceXPP(xpp);
		}
		// A document without a <version> element yields version 0.
		_schemaVersion = (version != null) ? version : 0;

        // Each table has a single type, so it lands in at most one of these lists; LOCAL and
        // PERSISTANT tables appear only in _tableList.
        for (ITableInfo tableInfo : _tableList) {
            if (tableInfo.getTabletype() == TableType.CLIENT)
                this._syncList.add(tableInfo);

            if (tableInfo.getTabletype() == TableType.LOOKUP)
                this._renewList.add(tableInfo);

            if (tableInfo.getTabletype() == TableType.EXTERNAL)
                this._externalDBTableList.add(tableInfo);
        }

		_tableList.trimToSize();
		_syncList.trimToSize();
		_renewList.trimToSize();

		return;
	}
	
	@SuppressWarnings("unused")
	public List<ITableInfo> GetSyncTables() {
		return _syncList;
	}

    @Override
    public List<ITableInfo> getDownloadSyncTables() {
        List<ITableInfo> tables = new ArrayList<ITableInfo>();
        for (ITableInfo ti : _syncList) {
            if (ti.getTableSync() == SyncType.Both
                ||
                ti.getTableSync() == SyncType.Recieve) {
                tables.add(ti);
            }
        }
        return tables;
    }

    @Override
    public List<ITableInfo> getUploadSyncTables() {
        List<ITableInfo> tables = new ArrayList<ITableInfo>();
        for (ITableInfo ti : _syncList) {
            if (ti.getTableSync() == SyncType.Both
                ||
                    ti.getTableSync() == SyncType.Send) {
                tables.add(ti);
            }
        }
        return tables;
    }

    @SuppressWarnings("unused")
	public List<ITableInfo> GetRenewTables() {
		return _renewList;
	}

    public List<ITableInfo> GetExternalDBTables() {
        return _externalDBTableList;
    }
	
	/**
	 * New list on each call holding CLIENT, LOOKUP, LOCAL and PERSISTANT tables in document order.
	 */
	public List<ITableInfo> GetAllInternalTables()
	{
        List<ITableInfo> tables = new ArrayList<ITableInfo>();
        for (ITableInfo ti : _tableList) {
            if (ti.getTabletype() != TableType.EXTERNAL) {
                tables.add(ti);
            }
        }
		return tables;
	}
	
	@Override
	public List<ITableInfo> getInternalAndExternalTables()
	{
		return _tableList;
	}
	
	@Override
	public ITableInfo GetTableInfo(final String tableName)
	{
		for (final ITableInfo ti : _tableList)
			if (ti.getTableName().equalsIgnoreCase(tableName))
				return ti;
		return null;
	}
	
	/**
	 * Its constructor reads attributes first, then child elements in a fixed order: an optional
	 * <sets>, then the columns, then an optional <indexes>.
	 */
	public static final class TableInfo implements ITableInfo {
		private final String       _tableName;
        private final List<String> _tableSets;
		private final SyncType     _tableSync;
		private final TableType    _tabletype;
        private final TableDB      _tableDB;
		private final TXSelect     _txSelect;
		private final TXDelete 	   _txDelete;
		private final RXDelete 	   _rxDelete;
		private final boolean 	   _txNull;
		private Map<String, List<String>> _indexes = null;

		private final ArrayList<IColumnInfo> _columns;

		/**
		 * The parser must be on the <table> start tag; on return it sits on </indexes> or on
		 * whatever event followed </columns>.
		 */
		public TableInfo(final TableType tt, TableDB DB, final XmlPullParser xpp, final StringPool strPool) throws XmlPullParserException, IOException {
			this._tabletype = tt;
            this._tableDB = DB;
			this._tableName = xpp.getAttributeValue(null, "name");

			
			TXSelect txSelect = TXSelect.UNDEFINED;
			TXDelete txDelete = TXDelete.UNDEFINED;
			RXDelete rxDelete = RXDelete.UNDEFINED;
			
			if (tt == TableType.CLIENT) {
				// For CLIENT tables both tx and rx attributes must be present, since a missing one
				// gives null and the equalsIgnoreCase call throws.
				final boolean tx = xpp.getAttributeValue(null, "tx").equalsIgnoreCase("YES");
				final boolean rx = xpp.getAttributeValue(null, "rx").equalsIgnoreCase("YES");
				
				// Example: tx="yes" and rx="no" leave tx true and rx false, so the table is Send.
				if (rx && tx) this._tableSync = SyncType.Both;
				else if (rx)  this._tableSync = SyncType.Recieve;
				else if (tx)  this._tableSync = SyncType.Send;
				else          this._tableSync = SyncType.Neither;
				
				txSelect = convertTXSelect(xpp.getAttributeValue(null, "txSelect"));

                rxDelete = convertRXDelete(xpp.getAttributeValue(null, "rxDel"));
				txDelete = convertTXDelete(xpp.getAttributeValue(null, "txDel"));
			}
			else if (tt == TableType.LOOKUP)  this._tableSync = SyncType.Recieve;
			else this._tableSync = SyncType.Neither;

            // txNull is optional for every table type; an absent attribute means false.
            String txNullValue = xpp.getAttributeValue(null, "txNull");
            boolean txNull = (txNullValue == null) ? false : txNullValue.equalsIgnoreCase("YES");

			this._txSelect = txSelect;
			this._txDelete = txDelete;
			this._rxDelete = rxDelete;
			this._txNull = txNull;

			int    eventType = AdvanceInTable(xpp);
			String tagName   = xpp.getName();

            ArrayList<String> tableSets = null;
            // <sets> is only recognised as the first child of the table; otherwise the event read
            // here is examined again by the column loop below.
            if (eventType == XmlPullParser.START_TAG && tagName.equals(SETS_TOKEN)) {
                tableSets = new ArrayList<String>();

                // Reads until </sets>, pooling the id of each <set> element; a <sets> with no
                // entries leaves an empty list rather than null.
                while ((eventType != XmlPullParser.END_TAG) || (!tagName.equals(SETS_TOKEN))) {
                    eventType = AdvanceInTable(xpp);
                    tagName = xpp.getName();

                    if (eventType == XmlPullParser.START_TAG
                            && tagName.equals(SET_TOKEN)) {
                        tableSets.add(strPool.getStringFromPool(xpp.getAttributeValue(null, "id")));
                    }
                }
                tableSets.trimToSize();
            }
            _tableSets = tableSets;

			this._columns  = new ArrayList<IColumnInfo>();
			
			// Runs until </columns>: each <column> adds a ColumnInfo, and an <fk> attaches to the
			// most recently added column, so it must follow its column; an <fk> before any column
			// fails on get(-1).
			while ((eventType != XmlPullParser.END_TAG) || (!tagName.equals(COLUMNS_TOKEN))) {
				eventType = AdvanceInTable(xpp);
				tagName = xpp.getName();
				
				if (eventType == XmlPullParser.START_TAG 
					&&
					tagName.equals(COLUMN_TOKEN))
				{
					this._columns.add(new ColumnInfo(xpp, strPool));
				}
                else if (eventType == XmlPullParser.START_TAG
                        &&
                        tagName.equals(FOREIGNKEY_TOKEN)) {
                    ((ColumnInfo)(this._columns.get(this._columns.size() - 1))).addForeignKey(xpp, strPool);
                }
			}

			this._columns.trimToSize();
			
            // each table definition might contain an <indexes> element
            // if it is available, parse the index list
			eventType = AdvanceInTable(xpp);
			tagName = xpp.getName();
			if (tagName.equals(INDEXES_TOKEN)) {
				// Keyed by index name, so a repeated name replaces the earlier column list.
				_indexes =  new HashMap<String, List<String>>(2);
				while ((eventType != XmlPullParser.END_TAG) || (!xpp.getName().equals(INDEXES_TOKEN))) {
					if (eventType == XmlPullParser.START_TAG
						&&
						xpp.getName().equals(INDEX_TOKEN)
						) {
						final String indexKey = xpp.getAttributeValue(null, "name");
						final ArrayList<String> colsInIndex = new ArrayList<String>();
						// Starts on the <index> start tag, which is not a column, then collects
						// each <column name> in order until </index>.
						while ((eventType != XmlPullParser.END_TAG) || (!xpp.getName().equals(INDEX_TOKEN))) {
							if (eventType == XmlPullParser.START_TAG
								&&
								xpp.getName().equals("column")) {
								final String indexColumnName = strPool.getStringFromPool(xpp.getAttributeValue(null, "name"));
								colsInIndex.add(indexColumnName);
							}
							eventType = AdvanceInTable(xpp);
						}
						colsInIndex.trimToSize();
						_indexes.put(indexKey, colsInIndex);
					}
					eventType = AdvanceInTable(xpp);
				}
			}
		}

		@Override
		public IColumnInfo getColumnInfo(String columnName) {
			// TODO: Fast Lookup? Map won't maintain order...
			for (IColumnInfo info : _columns) {
				if (info.getColumnName().equalsIgnoreCase(columnName)) {
					return info;
				}
			}
			return null;
		}
		
		@Override
		public String getTableName() {
			return _tableName;
		}

		@Override
		public List<IColumnInfo> getColumns() {
			// Returns the backing list, not a copy.
			return _columns;
		}

        @Override
        public SyncType getTableSync() {
			return _tableSync;
		}
		
		@Override
		public TableType getTabletype() {
			return _tabletype;
		}
		
		@Override
		public RXDelete getRxDelete() {
			return _rxDelete;
		}
		
		@Override
		public TXDelete getTxDelete() {
			return _txDelete;
		}

		@Override
		public TXSelect getTxSelect() {
			return _txSelect;
		}

        @Override
        public TableDB getTableDB() { return _tableDB; }

		@Override
		public boolean sendExplicitNulls() {
			return _txNull;
		}
		
		/**
		 * An absent attribute gives UNDEFINED; names match case-insensitively, and an unknown name
		 * throws RuntimeException, which aborts building the whole Schema.
		 */
		private TXSelect convertTXSelect(final String xml_tran_type) {
			TXSelect tranType = TXSelect.UNDEFINED;
			
			if (xml_tran_type == null) return tranType;
			
			if (xml_tran_type.equalsIgnoreCase("Done"))
				tranType = TXSelect.DONE;
			else if (xml_tran_type.equalsIgnoreCase("ChangedVisits"))
				tranType = TXSelect.CHANGED_VISITS;
			else if (xml_tran_type.equalsIgnoreCase("All"))
				tranType = TXSelect.ALL;
			else if (xml_tran_type.equalsIgnoreCase("VisitsWithCsvid"))
				tranType = TXSelect.VISITS_WITH_CSVID;
			else if (xml_tran_type.equalsIgnoreCase("AllDoneExceptPausedOrders"))
				tranType = TXSelect.VISITS_WITH_CSVID;
			else if (xml_tran_type.equalsIgnoreCase("ChangedRecords"))
				tranType = TXSelect.CHANGED_RECORDS;
			else throw new RuntimeException("Invalid transmit type " + xml_tran_type);
			
			return tranType;
		}
		
		/**
		 * Same contract as convertTXSelect: null gives UNDEFINED, unknown names throw.
		 */
		private TXDelete convertTXDelete(final String txd_type) {
			TXDelete dtt = TXDelete.UNDEFINED;
			
			if (txd_type == null) return dtt;
			
			if (txd_type.equalsIgnoreCase("ALL")) dtt = TXDelete.ALL;
			else if (txd_type.equalsIgnoreCase("ChangedRecords")) dtt = TXDelete.CHANGED_RECORDS;
			else if (txd_type.equalsIgnoreCase("ChangedVisits")) dtt = TXDelete.CHANGED_VISITS;
            else if (txd_type.equalsIgnoreCase("Done")) dtt = TXDelete.DONE;
            else if (txd_type.equalsIgnoreCase("DoneEpi")) dtt = TXDelete.DONE_EPI;
			else if (txd_type.equalsIgnoreCase("AllDoneExceptPausedOrders")) dtt = TXDelete.VISITS_WITH_CSVID;
			else if (txd_type.equalsIgnoreCase("VisitsWithCsvid")) dtt = TXDelete.VISITS_WITH_CSVID;
			else if (txd_type.equalsIgnoreCase("SoftDelete")) dtt = TXDelete.SOFT_DELETE;
			else throw new RuntimeException("Invalid txDelete type " + txd_type);
			
			return dtt;
		}
		
		/**
		 * Same contract: null gives UNDEFINED, unknown names throw.
		 */
		private RXDelete convertRXDelete(final String rxd_type) {
			RXDelete rtt = RXDelete.UNDEFINED;
			
			if (rxd_type == null) return rtt;
			
			if (rxd_type.equalsIgnoreCase("All")) rtt = RXDelete.ALL;
			else if (rxd_type.equalsIgnoreCase("Epi")) rtt = RXDelete.EPI;
			else if (rxd_type.equalsIgnoreCase("EpiOrder")) rtt = RXDelete.EPI;
			else if (rxd_type.equalsIgnoreCase("EpiNotPaused")) rtt = RXDelete.EPI_NOT_PAUSED;
			else if (rxd_type.equalsIgnoreCase("VisitStatus")) rtt = RXDelete.VISIT_STATUS;
			else if (rxd_type.equalsIgnoreCase("PatientID")) rtt = RXDelete.PATIENTID;
			else throw new RuntimeException("Invalid RxDelete type " + rxd_type);
			
			return rtt;
		}

		@Override
		public Map<String, String> getIndexes() {
			if (_indexes == null) return null;
			
			Map<String,String> indexes = new HashMap<String, String>(_indexes.size());
			for (Map.Entry<String, List<String>> entry : _indexes.entrySet()) {
				String key = entry.getKey();
				StringBuilder sb = new StringBuilder();
				sb.append("CREATE INDEX ");
				sb.append(key);
				sb.append(" ON ");
				sb.append(_tableName);
				sb.append("(");
				sb.append(Utilities.join(entry.getValue()));
				sb.append(")");
				
				indexes.put(key, sb.toString());
			}
			
			return indexes;
		}

        @Override
        public boolean isMemberOfSet(final String setID) {
            if (_tableSets != null) {
                for (String tableSet : _tableSets) {
                    if (tableSet.equalsIgnoreCase(setID)) {
                        return true;
                    }
                }
            }
            return false;
        }
	}
	
	/**
	 * Built from the attributes of a <column> start tag only; it never advances the parser.
	 */
	public static final class ColumnInfo implements IColumnInfo {
		private final String _columnName;

		private final BaseDataType _columnType;
		
		private final int _length;
		
		private final int _precision;
		
		private final String _defaultValue;

        private String _foreignKeyTable;

		private final boolean _notNull;

		public ColumnInfo(final XmlPullParser xpp, final StringPool strPool) {
			this._columnName = strPool.getStringFromPool(xpp.getAttributeValue(null, "name"));

			final String type = xpp.getAttributeValue(null, "type");
			boolean hasDefault = false;
			boolean hasSize = false;
			boolean hasPrecision = false;
			boolean hasNotNull = false;
			// Attribute presence is checked by exact, case-sensitive name, so absent attributes
			// fall back to defaults instead of being parsed from null.
			final int attrCount = xpp.getAttributeCount();
			for (int i=0; i<attrCount; i++) {
				final String attrName = xpp.getAttributeName(i);
				if (attrName.equals("size"))
					hasSize = true;
				else if (attrName.equals("precision"))
					hasPrecision = true;
				else if (attrName.equals("notnull"))
					hasNotNull = true;
				else if (attrName.equals("default"))
					hasDefault = true;
			}
			
			this._defaultValue = (hasDefault) ?
					strPool.getStringFromPool(xpp.getAttributeValue(null, "default")) :
						null;

            // A present size or precision that is not an integer throws NumberFormatException.
            this._length = (hasSize) ?
					Integer.valueOf(xpp.getAttributeValue(null, "size")) :
						0;

            this._precision = (hasPrecision) ?
					Integer.valueOf(xpp.getAttributeValue(null, "precision")) :
						0;

            this._notNull = (hasNotNull) ?
					Utilities.toBoolean(xpp.getAttributeValue(null, "notnull")) :
						false;

            // The type attribute is required. CHAR with size 1, 0 or no size becomes Char, while
            // size 10 becomes String; an unknown type is logged and treated as String.
            if (type.equals(SqlColumnType.CHAR.Code)) {
				if (this._length <= 1) this._columnType = BaseDataType.Char;
				else this._columnType = BaseDataType.String;
			}
			else if (type.equals(SqlColumnType.VARCHAR.Code))
			{ this._columnType = BaseDataType.String;}
			
			else if (type.equals(SqlColumnType.INT.Code))
				this._columnType = BaseDataType.Int;
			
			else if (type.equals(SqlColumnType.BIGINT.Code))
				this._columnType = BaseDataType.Long;
			
			else if (type.equals(SqlColumnType.DATETIME.Code))
				this._columnType = BaseDataType.DateTime;
			
			else if (type.equals(SqlColumnType.DATE.Code))
				this._columnType = BaseDataType.Date;
			
			else if (type.equals(SqlColumnType.TEXT.Code))
				this._columnType = BaseDataType.String;
			
			else if (type.equals(SqlColumnType.FLOAT.Code))
				this._columnType = BaseDataType.Double;
			
			else if (type.equals(SqlColumnType.NUMERIC.Code))
				this._columnType = BaseDataType.Numeric;
			else {
				Logger.verbose(this.getClass().getSimpleName(), "Invalid column type " + type);
				this._columnType = BaseDataType.String;
			}
		}

        /**
         * Stores only the referenced table's name; a second <fk> on the same column replaces the
         * first.
         */
        protected void addForeignKey(final XmlPullParser xpp, final StringPool strPool) {
            this._foreignKeyTable = strPool.getStringFromPool(xpp.getAttributeValue(null, "table"));
        }

        @Override
        public String getForeignKey() {
			return _foreignKeyTable;
		}
		
		@Override
		public String getColumnName() {
			return _columnName;
		}
		
		@Override
		public BaseDataType getColumnType() {
			return _columnType;
		}

		@Override
		public String getDefaultValue() {
			return _defaultValue;
		}

		@Override
		public int getLength() {
			return _length;
		}
		
		@Override
		public boolean getNotNull() {
			return _notNull;
		}
		
		@Override
		public int getPrecision() {
			return _precision;
		}
		
		@Override
		public String getSQLITEType() {
			switch(_columnType) {
			case Char:
				return "text";
			case Int:
				return "integer";
			case Long:
				return "bigint";
			case String:
				return "text";
			case Date:
			case DateTime:
				return "integer";
			case Double:
			case Numeric:
				return "real";
			default:
				throw new UnsupportedValueException(_columnType);
			}
		}
	}

	
	/*
	 * Private Helpers
	 */
    private static int AdvanceXPP(final XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		// Skips TEXT events, including whitespace between tags, so callers only see tags or
		// document end. Parse errors are logged and passed on to the caller, so parsing stops.
		try {
			int eventType = xpp.next();
			while (eventType == XmlPullParser.TEXT) // noop
				eventType = xpp.next();
			return eventType;
		} catch (XmlPullParserException e) {
			Logger.error(Schema.class.getSimpleName(), e.getMessage());
			throw e;
		} catch (IOException e) {
			Logger.error(Schema.class.getSimpleName(), e.getMessage());
			throw e;
		}
	}

	// Inside a <table> the document may not end before the closing tags the loops wait for.
	private static int AdvanceInTable(final XmlPullParser xpp) throws XmlPullParserException, IOException
	{
		int eventType = AdvanceXPP(xpp);
		if (eventType == XmlPullParser.END_DOCUMENT)
			throw new XmlPullParserException("Schema document ended inside a table", xpp, null);
		return eventType;
	}

    // ISchema Properties

    @Override
    public List<ITableInfo> getRenewTables() {
        // Delegates, so callers receive the same backing list.
        return GetRenewTables();
    }

    @Override
    public List<ITableInfo> getSyncTables() {
        return GetSyncTables();
    }

    @Override
    public List<ITableInfo> getExternalDBTables() {
        return GetExternalDBTables();
    }

    @Override
    public List<ITableInfo> getInternalTables() {
        return GetAllInternalTables();
    }

    @Override
        public ITableInfo getTable(String tableName) {
        for (ITableInfo tableInfo : getInternalAndExternalTables()) {
            if (tableInfo.getTableName().equalsIgnoreCase(tableName)) {
                return tableInfo;
            }
        }
        return null;
    }

    @Override
    public int getSchemaVersion() {
        return _schemaVersion;
    }

    @Override
    public IColumnInfo getTableColumn(String tableName, String columnName) {
        // getTable returns null for an unknown table, which makes this call throw
        // NullPointerException; only an unknown column yields null.
        return getTable(tableName).getColumnInfo(columnName);
    }

    @Override
    public List<ITableInfo> getTableSet(String setID) {
        ArrayList<ITableInfo> tables = new ArrayList<ITableInfo>();

        for (ITableInfo ti : _tableList) {
            if (ti.isMemberOfSet(setID)) {
                tables.add(ti);
            }
        }
        tables.trimToSize();

        return tables;
    }
}
