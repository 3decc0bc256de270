package com.zenlano.android.db;

/**
 * Receives query results: column names and types first, then one call per row.
 */
public interface Callback
{

  /**
      Gives the column names of a result set.
      @param columnnames an array of names of the columns.
   */
  void columns(String[] columnnames);

  /**
      Gives the declared datatypes of columns of a result set.
      @param types an array of the declared types of columns of a query.
   */
  void types(String[] types);

  /**
      Gives the values of a new row in the result set so far
      @param columnvalues an array of the values of each column as a String.
      @return true to cause interruption
   */
  boolean newrow(String[] columnvalues);
};
