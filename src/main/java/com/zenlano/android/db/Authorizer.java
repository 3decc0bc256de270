package com.zenlano.android.db;

/** Interface for the authorization callback.
 */
public interface Authorizer
{
  /** For each SQL compiled, the registered instance of Authorizer will have function
      called for each table,column,index,etc referenced by the SQL.
      @param code indicates the function being called and will take one of the values SQLITE_CREATE_INDEX, SQLITE_ATTACH, SQLITE_COPY, ..., etc
      @param a   will be null except as indicated by 'code'
      @param b   will be null except as indicated by 'code'
      @param c   will be null except as indicated by 'code'
      @param d   will be null except as indicated by 'code'
      @return SQLITE_OK if evaluation is allowed, SQLITE_DENY if an error is to be
      generated, or SQLITE_IGNORE if the operation is to be silently ignored.
  */
  int authorize(int code, String a, String b, String c, String d);

};
