/*
 * Decodes a little-endian binary table download and passes its rows to an IFalconTableDataHandler
 * in batches of up to 100. ParseData reads the header, made of its own length, a row count and
 * NUL-separated column names and types. It then looks up each column in the schema's table info,
 * and ParseRows walks the length-prefixed rows. DecodeRow turns each row into Java values in
 * header order. The buffer, index and column lists are shared between these steps, so ParseData
 * must run before getColumns or the row methods.
 */
package com.zenlano.android.communications;

import com.zenlano.interfaces.HSimpleDateFormat;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ParseBinaryTable
{
	
	byte[] _buffer;
	/**
	 * Absolute offset into _buffer: first the end of the header, then the start of the current
	 * row.
	 */
	int _index;
	List<IColumnInfo> _columnList;
	List<HeaderField> _headerList;
	private static final int ROW_LENGTH = 100;
	int _rowCount;
	/**
	 * False when the header length read is negative; set true only after every row has been handed
	 * to the handler.
	 */
	public boolean _valid;
	IFalconTableDataHandler _dataHandler;
	String _tablename;
	ISchema _schema;
	
	public void ParseData(byte[] data, IFalconTableDataHandler dataHandler, String tableName, ISchema schema) {
		_dataHandler = dataHandler;
		_buffer = data;
		_tablename = tableName;
		_schema = schema;
		ByteBuffer bb = ByteBuffer.wrap(_buffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		
		// The header length counts these first 8 bytes. Example: a length of 40 means 32 header
		// bytes at offsets 8 to 39, and the row area starts at offset 40.
		int headerLength = bb.getInt();  //Gets the length of the header out of the raw data
		_rowCount = bb.getInt();
		int stringLength = headerLength - 8;
		
		if(headerLength < 0)
			_valid = false;
		else 
		{
			((Buffer) bb).position(headerLength);
		
			byte[] headerBytes = new byte[stringLength];
			System.arraycopy(data,8,headerBytes,0,stringLength);
			_headerList = Header.ParseHeader(headerBytes);
			
			//Set up a list of IColumnInfos for use in writing to DB
			_columnList = new ArrayList<IColumnInfo>();
			ITableInfo tInfo = _schema.getTable(_tablename);
			for(HeaderField hf : _headerList)
			{
				// Looked up by name, so _columnList lines up index for index with _headerList and
				// with each decoded row.
				IColumnInfo cInfo = tInfo.getColumnInfo(hf.GetFieldName());
				_columnList.add(cInfo);
			}
			
			
			// The buffer wraps the whole array, so this position is an absolute offset.
			_index = bb.position();
			ParseRows();
			_valid = true;
		}
	}
	
	/**
	 * Only usable after ParseData has read a valid header, since _headerList is set there.
	 */
	public List<String> getColumns()
    {
        List<String> columns = new ArrayList<String>();

        for (HeaderField f : this._headerList)
        {
            columns.add(f.GetFieldName());
        }
        return columns;
    }
	
	private void ParseRows() {
		List<List<Object>> rows = new ArrayList<List<Object>>(ROW_LENGTH);
		// Wrapping with an offset keeps positions absolute in _buffer, so the positions read below
		// can go straight to DecodeRow.
		ByteBuffer buffer = ByteBuffer.wrap(_buffer, _index, _buffer.length - _index);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Skip the int that precedes the rows
		buffer.getInt();
		
		//Read through the entire buffer one row at a time
		while (buffer.hasRemaining()) {
			// Each row is an int byte count followed by that many bytes. The position is moved
			// past them afterwards by that count, whatever DecodeRow consumed.
			int rowLength = buffer.getInt();
			_index = buffer.position();
			ArrayList<Object> singleRow = DecodeRow(_index, rowLength);
			rows.add(singleRow);
			
			if(rows.size() == ROW_LENGTH)
			{
				// The same list is cleared right after, so the handler must finish with the rows
				// before returning and must not keep the list.
				_dataHandler.writeTableRowsToDB(_tablename, _columnList, rows);
				rows.clear();
			}
			
			((Buffer) buffer).position(buffer.position() + rowLength);
		}
		
		//If anything remains of a partially filled row buffer, immediately write it to the DB
		if(rows.size() > 0) {
			_dataHandler.writeTableRowsToDB(_tablename, _columnList, rows);
			rows.clear();
		}
	}
	
	/**
	 * Each column is a one-byte null flag followed by a slot; 1 means null and any other flag
	 * means present. The slot is 4 bytes for INTEGER, 8 for DOUBLE, and 1 for BOOL, CHAR and BYTE.
	 * STRING and DATETIME use a 4-byte length followed by the text, and a null skips only the
	 * length.
	 */
	private ArrayList<Object> DecodeRow(int start, int length)
	{
		// A new formatter per row; DATETIME text must match this pattern.
		HSimpleDateFormat df = new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		ArrayList<Object> singleRow = new ArrayList<Object>();
		ByteBuffer buffer = ByteBuffer.wrap(_buffer, start, length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		for (int i = 0; i < _headerList.size(); i++) {
			byte isNull = buffer.get();
			Object rowValue = null;
			
			HeaderField.ColumnType columnType = _headerList.get(i).GetColumnType();
			
			if (columnType == HeaderField.ColumnType.INTEGER) {
				if(isNull == 1) {
					rowValue = null;
					((Buffer) buffer).position(buffer.position() + 4);
				}
				else
					rowValue = buffer.getInt();
			}
			
			else if (columnType == HeaderField.ColumnType.DOUBLE) {
				if(isNull == 1) {
					rowValue = null;
					((Buffer) buffer).position(buffer.position() + 8);
				}
				else
					rowValue = buffer.getDouble();
			}
		
			else if (columnType == HeaderField.ColumnType.BOOL) {
				// A present value of any nonzero byte reads as true.
				if(isNull == 1) {
					rowValue = null;
					((Buffer) buffer).position(buffer.position() + 1);
				}
				else
					rowValue = (buffer.get() == 0) ? false : true;
			}
			
			else if (columnType == HeaderField.ColumnType.CHAR || columnType == HeaderField.ColumnType.BYTE) {
				if (isNull == 1) {
					rowValue = null;
					((Buffer) buffer).position(buffer.position() + 1);
				}
				
				else {
					byte bValue = buffer.get();
					
					if (columnType == HeaderField.ColumnType.CHAR)
						rowValue = (char) bValue;
					else
						rowValue = bValue;
				}
			}
			else if (columnType == HeaderField.ColumnType.STRING || columnType == HeaderField.ColumnType.DATETIME) {
				if(isNull == 1)
				{
					rowValue = null;
					((Buffer) buffer).position(buffer.position() + 4);
				}
				else
				{
					// The length prefix includes its own 4 bytes
					int stringLength = buffer.getInt() - 4;
					String sValue;
					try {
						// Example: a prefix of 7 leaves 3 bytes of text. buffer.position() is an
						// absolute offset because buffer wraps _buffer without slicing.
						sValue = new String(_buffer, buffer.position(), stringLength, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						throw new RuntimeException(e1);
					}
					if(columnType == HeaderField.ColumnType.STRING)
						rowValue = sValue;
					else {
						try {
							// Unparsable and missing dates both reach the handler as null.
							rowValue = df.parse(sValue);
						} catch (ParseException e) {
							//If the datetime cannot be parsed, leave the value null
						}
					}
					((Buffer) buffer).position(buffer.position() + stringLength);
				}					
			}
			
			// Null values are still added so each row keeps one entry per column.
			singleRow.add(rowValue);
		}
		
		return singleRow;
	}
}
