package com.zenlano.android.communications;

import java.util.List;

/**
 * Creates an output of the data in the FalconTable already in the encoded text format
 * with the column names, types, lengths and row data.
 *
 * There is an assumption that these will be at least a 1:1 match. 
 */
public final class CreateFalconTableV19 extends CreateFalconTableBase
{
    /**
     * Creates and returns the binary representation of the table
     */
    public byte[] createBytes(List<CommunicationColumn> columns, List<FalconRow> rows)
    {
        // A fresh stream is created for each call, so earlier output is not carried over.
        createNewOutputStream();

        // Section order is names, types, lengths, then rows. Each section ends with 3.
        CreateColumnNames(columns);
        CreateColumnTypes(columns);
        CreateColumnLengths(columns);
        CreateRowData(columns, rows);

        return getOutputStream().toByteArray();
    }
}
