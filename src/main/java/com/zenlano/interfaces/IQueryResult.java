/*
 * Declares a cursor over query rows: move to first, next or a given position, count rows, read
 * columns by index or name as typed values, and close. The getters return boxed types, except
 * getCharAsBooleanAt, which returns a primitive boolean.
 */
package com.zenlano.interfaces;

public interface IQueryResult
{
	void close();

	String[] getColumnNames();
	
	boolean hasRows();
	
	boolean moveNext();
	
	boolean moveToPosition(int index);
	
	boolean moveToFirst();
	
	int getRowCount();
	
	/**
	 * Every getter comes in two forms: one takes a column index and the other a column name.
	 */
	String getStringAt(int index);
	
	String getStringAt(String columnName);
	
	Character getCharAt(int index);
	
	Character getCharAt(String columnName);
	
	boolean getCharAsBooleanAt(int index);
	
	boolean getCharAsBooleanAt(String columnName);
	
	Integer getIntAt(int index);
	
	Integer getIntAt(String columnName);
	
	Double getDoubleAt(int index);
	
	Double getDoubleAt(String columnName);
	
	Long getLongAt(int index);
	
	Long getLongAt(String columnName);
	
	HDateTime getDateTimeAt(int index);
	
	HDateTime getDateTimeAt(String columnName);
	
	HDate getDateAt(int index);
	
	HDate getDateAt(String columnName);
	
	void ignoreColumnTypeErrorsForThisQuery();

	Object getResultSet();

	
}
