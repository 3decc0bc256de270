/*
 * Describes one database column: its base data type, nullability, default, length, precision,
 * SQLite type text, foreign key and name. SqlColumnType pairs each constant with a type keyword.
 */
package com.zenlano.interfaces;

public interface IColumnInfo {
	public static enum BaseDataType
	{
		Numeric,
		String,
		Char,
		Int,
		Long,
		Double,
		DateTime,
		Date,
	}
	public static enum SqlColumnType
	{
		/**
		 * Code holds the keyword, which can differ from the constant name; for example, VARCHAR
		 * carries nvarchar and TEXT carries ntext.
		 */
		CHAR("nchar"),
		VARCHAR("nvarchar"),
		TEXT("ntext"),
		INT("int"),
		BIGINT("bigint"),
        DATETIME("datetime"),
		DATE("date"),
		NUMERIC("numeric"),
		FLOAT("float");
		
		public final String Code;
		
		SqlColumnType(String code)
		{
			Code = code;
		}
	}
	
	public BaseDataType getColumnType();
	public boolean getNotNull();
	public String getDefaultValue();
	public int getLength();
	public int getPrecision();
	public String getSQLITEType();
	public String getForeignKey();

	public String getColumnName(); 
}
