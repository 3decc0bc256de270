package com.zenlano.android.communications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * This is the format needed to send tables to falcon.
 */
public class CreateFalconTable
{
    // Private declarations --> regarding the fields to be sent to Falcon Server.
    private ByteArrayOutputStream _output;
    
    
    /**
     * Builds the table-name list: each name is followed by byte 2, and the list ends with byte 3.
     * For ["A","B"] the result is 'A',2,'B',2,3. An empty list gives just 3. Names are encoded as
     * ASCII, so characters outside ASCII do not survive.
     */
    public static byte[] CreateTableNameList(List<String> tableNames)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try 
        {
            boolean first = true;
            for (String x : tableNames)
            {
                // Skipping the separator before the first name and adding one after the loop has
                // the same effect as writing a 2 after every name.
                if (first)
                    first = false;
                else
                    output.write(2);
                
                output.write(x.getBytes("ASCII"));
            }
            if (!first)
                output.write(2);
        } 
        catch (UnsupportedEncodingException e) 
        {
            throw new RuntimeException("CreateTableNameList() failed", e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("CreateTableNameList() failed", e);
        }
        
        output.write(3);
        
        return output.toByteArray();
    }

    /**
     * This method creates a buffer that contains the
     * data for the table that will be send
     * to the server.
     * 
     * @param tableName
     * @param columnMap
     * @param rows
     * @param paddingStart number of zero bytes written before the header
     */
    public byte[] createBytes(String tableName, List<CommunicationColumn> columnMap, List<FalconRow> rows, int paddingStart)
    {
        // Each call replaces the shared buffer that the Create* helpers append to, so calls on one
        // instance must not overlap.
        _output = new ByteArrayOutputStream();
        
        try
        {
            // Create the header --> optionally paddingStart blank bytes.
            for (int i = 0; i < paddingStart; i++)
                _output.write(0);
            // The header fields are the table name, the row count and the constant 1, each closed
            // by 2 and then 3. With table "T" and 5 rows the header is 'T',2,3,'5',2,3,'1',2,3.
            _output.write(tableName.getBytes("ASCII"));
            _output.write(2);
            _output.write(3);
            _output.write(String.valueOf(rows.size()).getBytes("ASCII"));
            _output.write(2);
            _output.write(3);
            _output.write(String.valueOf(1).getBytes("ASCII"));
            _output.write(2);
            _output.write(3);       

            // The sections must stay in this order: names, types, lengths, then rows. Each one
            // walks the same column list, so field positions line up across sections.
            this.CreateColumnNames(columnMap);
            this.CreateColumnTypes(columnMap);
            this.CreateColumnLengths(columnMap);
            this.CreateRowData(columnMap, rows);
        }
        catch (UnsupportedEncodingException e) 
        {
            throw new RuntimeException("CreateBytes() failed", e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("CreateBytes() failed", e);
        }
        
        return _output.toByteArray();
    }
    
    
    /**
     * This coverts the column names into a byte[] to be sent to Falcon.
     * It adds a separator after each column and a terminator at the end.
     * 
     * @param columnList
     */
    private void CreateColumnNames (List<CommunicationColumn> columnList)
    {
        for (CommunicationColumn column : columnList)
        {
            try 
            {
                // Column names are sent as ASCII, while row values are sent as UTF-8.
                byte[] namebytes = column.Name.getBytes("ASCII");
                _output.write(namebytes);
                _output.write(2); //seperator 
            } 
            catch (UnsupportedEncodingException e) 
            {
                throw new RuntimeException("CreateColumnNames() failed", e);
            }
            catch (IOException e)
            {
                throw new RuntimeException("CreateColumnNames() failed", e);
            }
            
        }
        _output.write(3);
    }
    /**
     * This coverts the column types into a byte[] to be sent to Falcon.
     * It adds a separator after each column and a terminator at the end.
     * 
     * @param columnTypes
     */   
    private void CreateColumnTypes (List<CommunicationColumn> columnTypes)
    {
        for (CommunicationColumn column : columnTypes)
        {
            try
            {
                // The type is written as decimal text, not as a raw byte.
                byte[] typebytes = String.valueOf(column.Type).getBytes("ASCII");
                this._output.write(typebytes);
                this._output.write(2);              
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException("CreateColumnTypes() failed", e);
            }
            catch (IOException e)
            {
                throw new RuntimeException("CreateColumnTypes() failed", e);
            }
          
        }
        _output.write(3);
    }
    
    /**
     * This coverts the column lengths into a byte[] to be sent to Falcon.
     * Every length is written as -1.
     * It adds a separator after each column and a terminator at the end.
     * 
     * @param columnLengths
     */
    private void CreateColumnLengths (List<CommunicationColumn> columnLengths)
    {
        // Only the number of columns matters here; the column objects are never read.
        for (int i = 0; i < columnLengths.size(); i++)
        {
            try
            {
                byte[] lengthbytes = String.valueOf(-1).getBytes("ASCII");
                this._output.write(lengthbytes);
                this._output.write(2);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException("CreateColumnLengths() failed", e);
            }
            catch (IOException e)
            {
                throw new RuntimeException("CreateColumnLengths() failed", e);
            }
        }
       
        _output.write(3);
    }
    
    /**
     * This coverts the actual row data into a byte[] to be sent to Falcon.
     * 
     * @param columnList
     * @param rows
     */
    private void CreateRowData (List<CommunicationColumn> columnList, List<FalconRow> rows)
    {
        for (FalconRow curRow : rows)
        {
            // Values are matched to columns by index. A row with fewer values than columns throws
            // IndexOutOfBoundsException, and extra values are ignored.
            List<String> values = curRow.getValues();
            for (int i = 0; i < columnList.size(); i++)
            {
                try 
                {
                    String valueString = values.get(i);
                    // A null value becomes an empty field. The separator is still written, so
                    // later columns keep their positions.
                    if (valueString != null)
                        this._output.write(valueString.getBytes("UTF-8"));
                    this._output.write(2);
                } 
                catch (UnsupportedEncodingException e) 
                {
                    throw new RuntimeException("CreateRowData() failed", e);
                }
                catch (IOException e)
                {
                    throw new RuntimeException("CreateRowData() failed", e);
                }
            }
            // Each row ends with 3. With no rows this section adds nothing, not even a terminator.
            this._output.write(3);
        }
    }
}
