/*
 * Turns one received table packet into database inserts. The constructor reads the table name and
 * expected row count from the packet's HTTP headers. parse then opens the payload and reads
 * records in a fixed order: column names, column types, column lengths, then one record per row.
 * Each record is a run of fields, each ended by a 0x02 byte, and the record is closed by 0x03;
 * getNextRecord copies these into a shared buffer while noting the terminator offsets. Rows go to
 * the data handler, and the session state's checkForUserAbort is called once per row.
 */
package com.zenlano.android.communications;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Part of the Falcon package.  Parses the received Falcon data
 * and inserts into the local database.
 */
public final class ParseFalconTable
{
	/**
	 * Upper bound on the record buffer, so the data bytes of a single record, counted with its
	 * terminators, may not reach past offset 393215.
	 */
	private static final int MAX_BYTES_PER_ROW = 393216;
	/**
	 * Size of the terminator-offset array; a record with more than 256 field terminators fails in
	 * getNextRecord.
	 */
	private static final int MAX_FIELDS = 256;

    private final FilePacketBase _packet;
	private final ISchema _schema;
	private final IFalconTableDataHandler _dataHandler;
	private final IFalconSessionState _falconSessionState;

	private final String _tableName;
	private final int _rowCountFromHeader;

    private final ArrayList<String> _columnNamesList = new ArrayList<String>();
    private final ArrayList<IColumnInfo> _dbColumnTypesList = new ArrayList<IColumnInfo>();
	private int _columnCount;

	/**
	 * Offsets of each 0x02 terminator within the current record; only the first
	 * _recordDelimiterCount entries belong to the current record.
	 */
	private int _recordDelimiterCount;
	private final int[] _recordDelimiter = new int[MAX_FIELDS];

	private int _rowNum;
	/**
	 * Per column, the total field bytes skipped because the schema had no column info for it;
	 * sized in parseRows.
	 */
	private int[] _unusedColumnBytesList;

	private int _largestRecord = 0;

	private byte[] _recordBuffer;
    private final boolean _receiveExplicitNulls;

	/**
	 * Create an object that will parse the received Falcon data
	 * @param packet
	 * @param schema
	 * @param dataHandler
	 * @param falconSessionState
	 * @param receiveExplicitNulls
	 */
	public ParseFalconTable(final FilePacketBase packet, final ISchema schema,
            final IFalconTableDataHandler dataHandler, final IFalconSessionState falconSessionState,
			final boolean receiveExplicitNulls)
	{
		_packet = packet;
		_schema = schema;
		_dataHandler = dataHandler;

		_falconSessionState = falconSessionState;
		_receiveExplicitNulls = receiveExplicitNulls;

		final Map<String, String> httpHeaders = packet.getHttpHeaders();
		_tableName = httpHeaders.get("TableName");
		// Integer.parseInt throws NumberFormatException if the RowCount header is absent or not a
		// number, so such a packet fails at construction.
		_rowCountFromHeader = Integer.parseInt(httpHeaders.get("RowCount"));
	}

	public long getTotalInsertTime()
	{
		// A table with no rows never reaches the handler in parse, so its insert time counts as
		// zero.
		return _rowCountFromHeader > 0 ? _dataHandler.getTotalInsertTime(): 0L;
	}

    private void initRecordBuffer()
    {
        // Sized to the smaller of the payload and MAX_BYTES_PER_ROW: a 1000-byte payload gets a
        // 1000-byte buffer, and a 500000-byte payload gets 393216.
        int payloadLengthInBytes = _payloadStream.payloadLengthInBytes();
        int bytesInBuffer = payloadLengthInBytes >= MAX_BYTES_PER_ROW ? MAX_BYTES_PER_ROW
                : payloadLengthInBytes;

        _recordBuffer = new byte[bytesInBuffer];

    }

	/**
	 * Parse the records in this table.
	 * @throws IOException 
	 * @throws FalconParseException 
	 */
    public void parse() throws FalconParseException, IOException
	{
		// A zero or negative row count skips opening the payload, so the header records are not
		// read either.
		if(_rowCountFromHeader > 0)
		{
			// Must be set before initRecordBuffer, which sizes the buffer from this stream's
			// payload length.
			_payloadStream = _packet.openPayloadForReading();
			
			initRecordBuffer();
	
			// The header records must be read in this order because each getNextRecord call
			// consumes the next record from the stream.
			parseColumnNames();
			parseColumnTypes();
			parseColumnLengths();
			parseRows();
			
			_packet.close();
			_recordBuffer = null;
		}
		else
			Logger.verbose("Parse", _tableName + ": rows(Header)=" + Integer.toString(_rowCountFromHeader));
	}

	private void parseColumnNames() throws FalconParseException, IOException
	{
		int pos=0;

		getNextRecord();

		ITableInfo tableInfo = _schema.getTable(_tableName);
		// Field i spans from pos up to its terminator. For the bytes a b 0x02 c d 0x02 0x03, the
		// terminators sit at offsets 2 and 5, giving the names "ab" (0..1) and "cd" (3..4); any
		// bytes after the last terminator are ignored.
		for(int i=0; i < this._recordDelimiterCount; i++)
		{
			int newPos = this._recordDelimiter[i];
			int length = newPos - pos;
			if(length==0)
				throw new FalconParseException(_tableName, null, "Column name " + i
						+ " is blank");
			String columnName = new String(_recordBuffer, pos, length, "UTF-8");
            _columnNamesList.add(columnName);
            // The column info may be null, and parseRow treats a null entry as a column whose data
            // is skipped rather than stored.
            _dbColumnTypesList.add(tableInfo.getColumnInfo(columnName));
			pos = newPos + 1;
		}
        _columnNamesList.trimToSize();
        _dbColumnTypesList.trimToSize();

		_columnCount = _columnNamesList.size();
		// A names record with no terminators leaves zero columns, which is rejected here.
		if(_columnCount==0)
			throw new FalconParseException(_tableName, null,"has no columns");
	}

	private void parseColumnTypes() throws FalconParseException, IOException
	{
        // The record's contents are not used; reading it only moves the stream past the types
        // record, as parseColumnLengths does for the lengths record.
        getNextRecord();
		//TODO: Validate the schema we received from Falcon with the device's version.
	}

	private void parseColumnLengths() throws FalconParseException, IOException
	{
        getNextRecord();
	}

    private FalconPayloadStream _payloadStream = null;
	private void getNextRecord() throws FalconParseException, IOException
	{
		_recordDelimiterCount = 0;
		// offset starts at -1 so the first byte lands at 0. It advances for every byte,
		// terminators included, so data bytes keep their position in the record and each
		// terminator's buffer slot is left unwritten.
		int offset = -1;
		int nextInt;
		do
		{
			offset++;
			nextInt = _payloadStream.read();
			if (nextInt == 0x02)
			{
				// Checked before storing, so a 257th terminator raises FalconParseException
				// instead of overrunning the array.
				if (_recordDelimiterCount >= _recordDelimiter.length)
					throw new FalconParseException(_tableName, _rowNum, "Too many columns (more than "
							+ _recordDelimiter.length + ")");
				_recordDelimiter[_recordDelimiterCount++] = offset;
			}
			else if (nextInt == 0x03)
				break;
			else if (nextInt == -1)
				throw new FalconParseException(_tableName, _rowNum, "Unexpected EOF");
			else
			{
				// Only data bytes are bounds-checked; a data byte at an offset equal to the buffer
				// length fails here.
				if (offset >= _recordBuffer.length)
					throw new FalconParseException(_tableName, _rowNum, "Record exceeds "
							+ _recordBuffer.length + " bytes");
				_recordBuffer[offset] = (byte)nextInt;
			}
		} while (true);
	}

	/** Read and parse one row from the table 
	 * @throws FalconParseException 
	 * @throws IOException */
	private void getNextTableRow() throws FalconParseException, IOException
	{
		getNextRecord();

		// Incremented before the check, so row numbers in error messages start at 1, while errors
		// in the header records report 0.
		_rowNum++;
		// Every field, the last one included, must end with 0x02, so a row for three columns
		// carries exactly three terminators.
		if(_recordDelimiterCount != _columnCount)
			throw new FalconParseException(_tableName, _rowNum, "Wrong number of columns ("
					+ _recordDelimiterCount + "), expected " + _columnCount);
	}

	private void addColumnToRow(String[] row, int col, int pos, int length)
			throws UnsupportedEncodingException {

		// With explicit nulls, only a field made of the single byte 0x04 becomes null, and an
		// empty field becomes an empty string. Without them, an empty field becomes null, so empty
		// strings cannot be received.
		if (_receiveExplicitNulls)
		{
			if (length == 1 && _recordBuffer[pos] == 0x04)
				row[col] = null;
			else
				row[col] = new String(_recordBuffer, pos, length, "UTF-8");
		} 
		else
		{
			if (length == 0)
				row[col] = null;
			else
				row[col] = new String(_recordBuffer, pos, length, "UTF-8");
		}
	}

	/** Parses one row's columns into strings.
	 * @param dbColumnTypes 
	 * @throws UnsupportedEncodingException */
	private String[] parseRow(final IColumnInfo[] dbColumnTypes)
			throws UnsupportedEncodingException
	{
		String[] row = new String[_columnCount];

		// pos holds the previous terminator offset, starting at -1 so that field 0 begins at 0.
		// With terminators at 2 and 5, column 0 has length 2-(-1)-1=2 from 0, and column 1 has
		// length 5-2-1=2 from 3.
		int pos = -1;
		for (int c = 0; c < _columnCount; c++)
		{
			int newPos = this._recordDelimiter[c];
			int length = newPos - pos - 1;

			// Columns unknown to the schema keep a null slot in the row, and their byte count is
			// only tallied.
			if (dbColumnTypes[c] == null)
			{
				_unusedColumnBytesList[c] = _unusedColumnBytesList[c] + length;
			}
			else
			{
				addColumnToRow(row,c,pos+1, length);
			}
			pos = newPos;
		}
		return row;
	}

	/**
	 * Parse and insert all of the rows's into the table
	 * @throws FalconParseException 
	 */
	private void parseRows() throws FalconParseException
	{
		final IColumnInfo[] dbColumnTypes = _dbColumnTypesList.toArray(new IColumnInfo[_columnCount]);
		_unusedColumnBytesList = new int[_columnCount];
		_rowNum = 0;

		Logger.verbose("Parse", _tableName + ": " + _packet.getIncomingPayloadLength() + " bytes, " + "rows(Header)="
				+ Integer.toString(_rowCountFromHeader));

        _dataHandler.startTable(_tableName, _columnNamesList);

		try
		{
			// The do-while reads at least one row, which holds because parse calls parseRows only
			// when the header count is above zero.
			do 
			{
                getNextTableRow();			

                String[] row = parseRow(dbColumnTypes);

                _falconSessionState.checkForUserAbort();
                _dataHandler.addToPendingInsertSQL(_tableName, dbColumnTypes, row);

			} while(_rowNum < _rowCountFromHeader);

			//
			// there should be no more data in this table
			//
			int c = _payloadStream.read();
			// After the declared number of rows the stream must be at its end; any further byte
			// rejects the table.
			if (c != -1)
			{
				throw new FalconParseException(_tableName, _rowNum, "Unexpected data after end of table");
			}
		}
		catch(IOException e)
		{
			// Stream failures are rewrapped with the table name and current row number.
			throw new FalconParseException(_tableName, _rowNum, e);
		}
		_falconSessionState.checkForUserAbort();

		if (_rowNum != _rowCountFromHeader)
		{
			throw new FalconParseException(_tableName, _rowNum, "Rows received does not match header ("
					+ _rowCountFromHeader + ")");
		}

        // The handler's own row total is then compared with the header, so rows lost during
        // insertion are also caught.
        _dataHandler.finishWritingTable(_tableName);

		if (_dataHandler.getTotalRows() != _rowCountFromHeader)
		{
			throw new FalconParseException(_tableName, null, "Rows inserted ("
					+ _dataHandler.getTotalRows() + ") does not match header ("
					+ _rowCountFromHeader + ")");
		}
	}
}
