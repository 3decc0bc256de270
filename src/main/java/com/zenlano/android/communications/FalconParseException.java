package com.zenlano.android.communications;

import java.util.Locale;

/**
 * Parse errors are shown to the end user, prefixed with the table and row where they happened.
 */
public class FalconParseException extends FalconEndUserException
{
    private static final long serialVersionUID = -4660963855646301274L;

    /**
     * Default constructor.
     */
    public FalconParseException()
    {
        super();
    }

    /**
     * Constructor which pre-pends to the message information where the error
     * occurred.
     *
     * @param tableName
     * @param row
     * @param message
     */
    public FalconParseException(final String tableName,
                                final Integer row,
                                final String message)
    {
        super(buildMsg(tableName, row, message));
    }

    /**
     * Constructor which pre-pends to the message information where the error
     * occurred.
     * @param tableName
     * @param row
     * @param cause
     */
    public FalconParseException(final String tableName,
                                final Integer row,
                                final Throwable cause)
    {
        super(buildMsg(tableName, row, null), cause);
    }

    /**
     * Constructor which pre-pends to the message information where the error
     * occurred.
     * @param tableName
     * @param row
     * @param message
     * @param cause
     */
    public FalconParseException(final String tableName,
                                final Integer row,
                                final String message,
                                final Throwable cause)
    {
        super(buildMsg(tableName, row, message), cause);
    }

    /**
     * With no table name the message is returned as given. A null message prints as "null", so
     * "[T]: null" comes from the cause-only constructor. Example: table "T", row 5 gives "[T, row
     * 5]: msg".
     */
    private static String buildMsg(final String tableName, final Integer row, final String message)
    {
        if (tableName == null)
            return message;
        else if (row == null)
            return String.format(Locale.US, "[%s]: %s", tableName, message);
        else
            return String.format(Locale.US, "[%s, row %d]: %s", tableName, row, message);
    }
}
