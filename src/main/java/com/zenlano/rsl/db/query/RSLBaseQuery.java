/*
 * Removes a row from a named table, either by deleting it or by marking it inactive, depending on
 * its transaction type.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

/**
 * Placeholders for the common data
 */
public class RSLBaseQuery extends BaseQuery
{

	public RSLBaseQuery(IDatabase db)
	{
		super(db);
	}

	public static void deleteRow(IDatabase db, Integer rowId, Character transType, String tableName)
	{
		IQuery q;

		// A null, zero or negative rowId is ignored and no query runs.
		if (rowId != null && rowId > 0)
		{
			// A row whose transType is the Add code is deleted outright. Any other row is kept,
			// set inactive with recordActive 'N', and given the Delete code.
			if (TransactionType.Add.Code == transType)
			{
				q = db.createQuery(String.format("DELETE FROM %s WHERE rowid = @id", tableName));
				q.addParameter("@id", rowId);
				db.execNonQuery(q);
			}
			else
			{
				q = db.createQuery(String.format("UPDATE %s " +
						"SET transType = @transType, recordActive = 'N' " +
						"WHERE rowid = @id", tableName));
				q.addParameter("@transType", TransactionType.Delete.Code);
				q.addParameter("@id", rowId);
				db.execNonQuery(q);
			}
		}
	}
}
