/*
 * Builds a table as a delimited byte stream in which each value is followed by byte 2 and each
 * section by byte 3. A subclass calls createNewOutputStream first, then the column-name,
 * column-type, column-length and row writers in that order. All of them append to one shared
 * stream, which is then read back. Metadata is written as ASCII and row values as UTF-8. A null
 * value becomes byte 4 only when its row allows explicit nulls.
 */
package com.zenlano.android.communications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Shared code for the FalconTable creators.
 * Values are terminated by 2, sections by 3; 4 marks an explicit null.
 *
 */
public class CreateFalconTableBase
{
    private ByteArrayOutputStream _output;
    private final static String METADATA_ENCODING = "ASCII";
    
    protected ByteArrayOutputStream getOutputStream() { return _output; }
    
    /**
     * Replaces the shared stream, so each table build must call this before any Create* writer.
     * Those writers dereference _output, so it must not still be null.
     */
    protected ByteArrayOutputStream createNewOutputStream() 
    {
        _output = new ByteArrayOutputStream();
        return _output;
    }

    /**
     * Creates a list of table names into a byte array and returns it.
     * @param tableNames List of table names
     * @return a byte array containing the metadata
     */
    public static byte[] CreateTableNameList(List<String> tableNames)
    {
        // This static helper uses its own local stream and leaves _output untouched. For example,
        // the names A and B give 'A',2,'B',2,3, and an empty list gives only the byte 3.
        ByteArrayOutputStream tableListByteBuffer = new ByteArrayOutputStream();

        try
        {
            for (String s : tableNames)
            {
                tableListByteBuffer.write(s.getBytes(METADATA_ENCODING));
                tableListByteBuffer.write(2);
            }

            tableListByteBuffer.write(3);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new FalconException("CreateTableNameList() failed", e);
        }
        catch (IOException e)
        {
            throw new FalconException("CreateTableNameList() failed", e);
        }

        byte[] arr = tableListByteBuffer.toByteArray();
        return arr;
    }

    protected void CreateColumnNames(List<CommunicationColumn> columns)
    {
        for (CommunicationColumn col : columns)
        {
            try
            {
                byte[] b = col.Name.getBytes(METADATA_ENCODING);
                _output.write(b);
                _output.write(2);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new FalconException("CreateColumnNames() failed", e);
            }
            catch (IOException e)
            {
                throw new FalconException("CreateColumnNames() failed", e);
            }
        }
        _output.write(3);
    }

    protected void CreateColumnTypes(List<CommunicationColumn> columns)
    {
        for (CommunicationColumn col : columns)
        {
            try
            {
                // Type is an Integer, so String.valueOf yields its decimal text: 12 becomes the
                // bytes '1','2', and a null Type writes the text null.
                _output.write(String.valueOf(col.Type).getBytes(METADATA_ENCODING));
                _output.write(2);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new FalconException("CreateColumnTypes() failed", e);
            }
            catch (IOException e)
            {
                throw new FalconException("CreateColumnTypes() failed", e);
            }
        }
        _output.write(3);
    }

    protected void CreateColumnLengths(List<CommunicationColumn> columns)
    {
        for (int i = 0; i < columns.size(); i++)
        {
            try
            {
                // Each column gets the fixed text -1, so this section holds exactly one -1 entry
                // per column whatever the data.
                _output.write("-1".getBytes(METADATA_ENCODING));
                _output.write(2);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new FalconException("CreateColumnLengths() failed", e);
            }
            catch (IOException e)
            {
                throw new FalconException("CreateColumnLengths() failed", e);
            }
        }
        _output.write(3);
    }

    protected void CreateRowData(List<CommunicationColumn> columns, List<FalconRow> rows)
    {
        for (FalconRow row : rows)
        {
            List<String> values = row.getValues();

            // Values are looked up by column index, so each row needs at least as many values as
            // there are columns. Extra values are ignored, and a shorter list makes get throw
            // IndexOutOfBoundsException.
            for (int c = 0; c < columns.size(); c++)
            {
                try
                {
                    String v = values.get(c);

                    if (v != null)
                    {
                        _output.write(v.getBytes("UTF-8"));
                    }
                    else
                    {
                        // When the row disallows explicit nulls, nothing is written before the
                        // terminator, so a null reads back as an empty field.
                        if (row.getAllowExplicitNulls())
                            _output.write(4);
                        // End if allowExplicitNulls
                    }
                    // End if we have a value put in the write or just an empty tab

                    _output.write(2);
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new FalconException("CreateRowData() failed", e);
                }
                catch (IOException e)
                {
                    throw new FalconException("CreateRowData() failed", e);
                }
            }

            // Each row ends with 3, so a table with no rows ends right after the column-lengths
            // section.
            _output.write(3);
        }
    }
}
