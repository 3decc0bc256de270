package com.zenlano.android.db.sqlite;

import android.database.Cursor;

import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The rows of one query over a database cursor, which this result owns and closes.
 * Getters return null for NULL values. Date-times are stored as milliseconds and dates as
 * yyyymmdd integers. Column names are matched without regard to case. A value the cursor cannot
 * convert (a blob read as a number) throws, or gives null once ignoreColumnTypeErrorsForThisQuery
 * was called.
 */
public class Result implements IQueryResult
{
    private final Cursor _cursor;
    private Map<String, Integer> _columnIndexes = null;
    private boolean _ignoreColumnTypeErrors = false;

    /**
     * The schema (which may be null) is not needed to read the rows.
     */
    public Result(Cursor cursor, ISchema schema)
    {
        // The schema argument is not kept.
        _cursor = cursor;
    }

    public void close()
    {
        // Closing twice is harmless because an already closed cursor is left alone.
        if (!_cursor.isClosed())
        {
            _cursor.close();
        }
    }

    public String[] getColumnNames()
    {
        return _cursor.getColumnNames();
    }

    public boolean hasRows()
    {
        return _cursor.getCount() > 0;
    }

    public boolean moveNext()
    {
        return _cursor.moveToNext();
    }

    public boolean moveToPosition(int index)
    {
        return _cursor.moveToPosition(index);
    }

    public boolean moveToFirst()
    {
        return _cursor.moveToFirst();
    }

    public int getRowCount()
    {
        return _cursor.getCount();
    }

    /**
     * The first column of a name wins when several share it.
     */
    private int getColumnIndex(String columnName)
    {
        // Built on the first lookup by name and kept for the life of this result.
        if (_columnIndexes == null)
        {
            String[] names = _cursor.getColumnNames();
            _columnIndexes = new HashMap<String, Integer>(names.length * 2);
            // Walks from the last column to the first, so the lowest index is written last and
            // wins. With columns id and ID, "id" maps to 0.
            for (int i = names.length - 1; i >= 0; i--)
            {
                // Locale.ROOT keeps lowercasing the same whatever the device locale, such as the
                // Turkish dotted I.
                _columnIndexes.put(names[i].toLowerCase(Locale.ROOT), i);
            }
        }
        Integer index = _columnIndexes.get(columnName.toLowerCase(Locale.ROOT));
        if (index == null)
        {
            // An unknown name throws instead of returning null, so a misspelt column is not read
            // as NULL.
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    public String getStringAt(int index)
    {
        return _cursor.isNull(index) ? null : _cursor.getString(index);
    }

    public String getStringAt(String columnName)
    {
        return getStringAt(getColumnIndex(columnName));
    }

    public Character getCharAt(int index)
    {
        String value = getStringAt(index);
        // An empty string reads as null, the same as NULL.
        return (value == null || value.length() == 0) ? null : value.charAt(0);
    }

    public Character getCharAt(String columnName)
    {
        return getCharAt(getColumnIndex(columnName));
    }

    /**
     * 'Y' (either case) is true; anything else, NULL included, is false.
     */
    public boolean getCharAsBooleanAt(int index)
    {
        Character value = getCharAt(index);
        return value != null && Character.toUpperCase(value) == 'Y';
    }

    public boolean getCharAsBooleanAt(String columnName)
    {
        return getCharAsBooleanAt(getColumnIndex(columnName));
    }

    public Integer getIntAt(int index)
    {
        // NULL is checked first because getInt returns a primitive and cannot tell NULL from 0.
        if (_cursor.isNull(index))
        {
            return null;
        }
        try
        {
            return _cursor.getInt(index);
        }
        catch (RuntimeException e)
        {
            // With errors ignored, an unconvertible value reads as null, just as NULL does.
            if (!_ignoreColumnTypeErrors)
            {
                throw e;
            }
            return null;
        }
    }

    public Integer getIntAt(String columnName)
    {
        return getIntAt(getColumnIndex(columnName));
    }

    public Double getDoubleAt(int index)
    {
        if (_cursor.isNull(index))
        {
            return null;
        }
        try
        {
            return _cursor.getDouble(index);
        }
        catch (RuntimeException e)
        {
            if (!_ignoreColumnTypeErrors)
            {
                throw e;
            }
            return null;
        }
    }

    public Double getDoubleAt(String columnName)
    {
        return getDoubleAt(getColumnIndex(columnName));
    }

    public Long getLongAt(int index)
    {
        if (_cursor.isNull(index))
        {
            return null;
        }
        try
        {
            return _cursor.getLong(index);
        }
        catch (RuntimeException e)
        {
            if (!_ignoreColumnTypeErrors)
            {
                throw e;
            }
            return null;
        }
    }

    public Long getLongAt(String columnName)
    {
        return getLongAt(getColumnIndex(columnName));
    }

    /**
     * Null for NULL and for text, which is not a time in milliseconds.
     */
    public HDateTime getDateTimeAt(int index)
    {
        // Text gives null before it reaches getLongAt, so a text value never becomes a time.
        if (_cursor.getType(index) == Cursor.FIELD_TYPE_STRING)
        {
            return null;
        }
        Long time = getLongAt(index);
        return time == null ? null : new HDateTime(time);
    }

    public HDateTime getDateTimeAt(String columnName)
    {
        return getDateTimeAt(getColumnIndex(columnName));
    }

    public HDate getDateAt(int index)
    {
        Integer date = getIntAt(index);
        return date == null ? null : HDate.valueOf(date);
    }

    public HDate getDateAt(String columnName)
    {
        return getDateAt(getColumnIndex(columnName));
    }

    public void ignoreColumnTypeErrorsForThisQuery()
    {
        // Applies to every later getter call on this result and cannot be turned off again.
        _ignoreColumnTypeErrors = true;
    }

    public Object getResultSet()
    {
        // Exposes the owned cursor. Closing it from outside also ends this result.
        return _cursor;
    }
}
