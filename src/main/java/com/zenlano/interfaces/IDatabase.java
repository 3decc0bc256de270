/*
 * Declares a database handle: opening with or without a password, raw or prepared queries, scalar
 * and insert calls, transactions, schema checks, attach and detach, and integrity checks.
 */
package com.zenlano.interfaces;

public interface IDatabase
{	
	public void open();
	public boolean isOpen();
	public boolean isValid();
	public void close();
	
	public IQuery createQuery(String querySql);
	
	public IQueryResult execQuery(IQuery query);

	public IQueryResult execRawQuery(String query);

	public boolean tableExists(String tableName);
	public boolean columnExists(String tableName, String columnName);
	
	/**
	 * attachDatabase takes another IDatabase, an alias and a password, while detachDatabase takes
	 * only the alias, so the alias is what names an attached database.
	 */
	public void attachDatabase(IDatabase db, String dbAlias, String password);
	public void detachDatabase(String dbAlias);
	public boolean vacuum();
	public void beginTransaction();
	public void execNonQuery(IQuery query);
	public void execNonQueryRaw(String rawQuery);
	public void enableCheckConstraints();
	public void disableCheckConstraints();
	public boolean runDBIntegrityCheck();
	public boolean runDBIntegrityCheckFast();
	public void execRawMultiple(String query);
	/**
	 * execInsert returns a long, while execNonQuery returns nothing, so only execInsert gives a
	 * value back from a write.
	 */
	public long execInsert(IQuery query);
	public void commitTransaction();
	public void rollbackTransaction();
	public boolean inTransaction();
	public String execStringScalar(IQuery query);
	/**
	 * The boxed Integer return type leaves room for a null result, unlike a primitive int.
	 */
	public Integer execIntScalar(IQuery query);
	public abstract String version();

	public abstract String getDatabasePath();
	
	public IQueryResult execQueryOnUIThread(IQuery query);
	
	public boolean isEncrypted();
	
	public IQueryResult execSingleResult(IQuery query);
	
	public IQueryResult execSingleResultRaw(String sql);
	
	public void open(String password);
}
