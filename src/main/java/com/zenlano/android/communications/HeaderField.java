/*
 * Holds one column from a binary table header: its name and a ColumnType mapped from the type's
 * text.
 */
package com.zenlano.android.communications;

public class HeaderField {

    /**
     * The types ParseBinaryTable.DecodeRow can read; each maps to a fixed slot size or a
     * length-prefixed text there.
     */
    public static enum ColumnType {
        STRING,
        CHAR,
        INTEGER,
        BOOL,
        DOUBLE,
        DATETIME,
        BYTE,
    };

    private String     _fieldName;
    private ColumnType _columnType;

    public HeaderField(String fieldName, String fieldType) {
        _fieldName = fieldName;

        // Matching is exact and case-sensitive. A type text outside this list, such as "int",
        // leaves the column type null.
        if (fieldType.compareTo("STRING") == 0) {
            _columnType = ColumnType.STRING;
        } else if (fieldType.compareTo("CHAR") == 0) {
            _columnType = ColumnType.CHAR;
        } else if (fieldType.compareTo("INTEGER") == 0) {
            _columnType = ColumnType.INTEGER;
        } else if (fieldType.compareTo("BOOL") == 0) {
            _columnType = ColumnType.BOOL;
        } else if (fieldType.compareTo("DOUBLE") == 0) {
            _columnType = ColumnType.DOUBLE;
        } else if (fieldType.compareTo("DATETIME") == 0) {
            _columnType = ColumnType.DATETIME;
        } else if (fieldType.compareTo("BYTE") == 0) {
            _columnType = ColumnType.BYTE;
        }
    }

    public ColumnType GetColumnType() {
        return _columnType;
    }

    public String GetFieldName() {
        return _fieldName;
    }
}
