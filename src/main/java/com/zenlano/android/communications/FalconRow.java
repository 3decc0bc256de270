package com.zenlano.android.communications;

import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ITableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row of values as strings, in the same order as the given columns. Null column values stay
 * null.
 */
public final class FalconRow
{
    private final List<String> _values;
    private final boolean _allowExplicitNulls;

    /**
     * Default Constructor
     * @param columns The list of columns to pull values for.
     * @param table The table information
     * @param queryResult
     */
    public FalconRow(final List<CommunicationColumn> columns,
                     final ITableInfo table,
                     final IQueryResult queryResult,
                     final boolean explicitNulls )
    {
        _values = new ArrayList<>(columns.size());
        _allowExplicitNulls = explicitNulls;
        for (final CommunicationColumn column : columns)
            addColumn(column, table, queryResult);
    }

    /**
     * Adds a column to the list of values.
     * @param column The column to add
     * @param table The current table
     * @param queryResult
     */
    private void addColumn(final CommunicationColumn column,
                           final ITableInfo table,
                           final IQueryResult queryResult)
    {
        final IColumnInfo columnInfo = table.getColumnInfo(column.Name);

        final IColumnInfo.BaseDataType dataType = columnInfo.getColumnType();
        switch (dataType)
        {
            case Char:
                addCharColumn(column, columnInfo, queryResult);
                break;
            case DateTime:
                addDateTimeColumn(column, queryResult);
                break;
            case Date:
                addDateColumn(column, queryResult);
                break;
            case Double:
            case Numeric:
                addDoubleColumn(column, queryResult);
                break;
            case Int:
                addIntegerColumn(column, queryResult);
                break;
            case Long:
                addLongIntegerColumn(column, queryResult);
                break;
            case String:
                addStringColumn(column, queryResult);
                break;
            default:
                throw new UnsupportedValueException(dataType);
        }
    }

    /**
     * Adds a Char column to the list of values.
     */
    private void addCharColumn(final CommunicationColumn column,
                               final IColumnInfo columnInfo,
                               final IQueryResult queryResult)
    {
        // A Char column longer than 1 is read as a string and cleaned like a String column. A
        // length-1 column is read as a single character and not cleaned.
        if (columnInfo.getLength() > 1)
        {
            // Bare LF becomes CRLF, and the control chars 2 and 3 are removed from the value.
            String s = queryResult.getStringAt( column.Name );
            if (s != null)
                s = s.replace("\n", "\r\n")
                        .replace(Character.toString((char)3), "")
                        .replace(Character.toString((char)2), "");
            _values.add(s);
        }
        else
        {
            final Character c = queryResult.getCharAt( column.Name );
            _values.add(c != null ? c.toString() : null);
        }
    }

    /**
     * Add a DateTime column to the list of values.
     */
    private void addDateTimeColumn(final CommunicationColumn column,
                                   final IQueryResult queryResult)
    {
        final HDateTime dateTime = queryResult.getDateTimeAt(column.Name);
        _values.add(dateTime == null ? null : HDateTime.DateFormat_YMD_HMS_Sync.format(dateTime));
    }

    /**
     * Add a Date column to the list of values.
     */
    private void addDateColumn(final CommunicationColumn column,
                               final IQueryResult queryResult)
    {
        final HDate date = queryResult.getDateAt(column.Name);
        // Fields are space-padded, not zero-padded. Example: 2024-03-07 gives "2024- 3- 7". The
        // month is stored 0-based, hence the +1.
        _values.add(date == null ? null :
                        String.format(Locale.US, "%4d-%2d-%2d",
                                        date.getYear(),
                                        date.getMonth() + 1,
                                        date.getDayOfMonth()));
    }

    /**
     * Add a Numeric column to the list of values.
     */
    private void addDoubleColumn(final CommunicationColumn column,
                                 final IQueryResult queryResult)
    {
        final Double d = queryResult.getDoubleAt(column.Name);
        _values.add( d == null ? null : d.toString() );
    }

    /**
     * Add an Integer column to the list of values.
     */
    private void addIntegerColumn(final CommunicationColumn column,
                                  final IQueryResult queryResult)
    {
        final Integer i = queryResult.getIntAt(column.Name);
        _values.add(i == null ? null : i.toString());
    }

    /**
     * Add a Long Integer column to the list of values.
     */
    private void addLongIntegerColumn(final CommunicationColumn column,
                                               final IQueryResult queryResult)
    {
        final Long l = queryResult.getLongAt(column.Name);
        _values.add( l == null ? null : l.toString() );
    }

    /**
     * Add a String column to the list of values.
     */
    private void addStringColumn(final CommunicationColumn column,
                                 final IQueryResult queryResult)
    {
        String s = queryResult.getStringAt(column.Name);
        if (s != null)
            s = s.replace("\n", "\r\n")
                    .replace(Character.toString((char)3), "")
                    .replace(Character.toString((char)2), "");
        _values.add(s);
    }

    /**
     * List of values that represent a row of data
     */
    public List<String> getValues()
    {
        return _values;
    }

    /**
     * Whether or not this row should persist explicitly set null values.
     * @return Whether or not null values should make it into the database explicitly.
     */
    public boolean getAllowExplicitNulls()
    {
        return _allowExplicitNulls;
    }
}
