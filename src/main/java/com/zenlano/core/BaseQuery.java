package com.zenlano.core;

import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;

import java.util.Map;

public class BaseQuery
{
    protected final IDatabase _db;

    public BaseQuery(IDatabase db)
    {
        _db = db;
    }
    
    
    /**
     * Null, zero and negative ids are skipped without error, since rowids start at 1. The table
     * name is formatted straight into the SQL, so it must never come from user input.
     */
    protected static void deleteRow(final IDatabase db, final Long id, final String tableName)
    {
        if (id != null && id > 0)
        {
            final IQuery query = db.createQuery(String.format("DELETE FROM %s WHERE rowid = @id", tableName));
            query.addParameter("@id", id);
            db.execNonQuery(query);
        }
    }

    
    
    public void deleteRow(final Integer id, final String tableName)
    {
        if (id != null)
        {
            // Widens the Integer to Long so both overloads share one guard and one statement.
            deleteRow(_db, Long.valueOf(id.intValue()), tableName);
        }
    }
    
    
    
    /**
     * Executes an INSERT query and returns the rowid of the inserted row.
     * @param db
     * @param query
     * @param params
     * @return value of the rowid
     */
    protected static long insertRow(final IDatabase db, final String query, Map<String, Object> params)
    {
        final IQuery q = db.createQuery(query);
        q.setParameters(params);
        return db.execInsert(q);
    }
    
    
    
    /**
     * Executes an INSERT query and returns the rowid of the inserted row.
     * @param query
     * @param params
     * @return value of the rowid
     */
    public long insertRow(final String query, Map<String, Object> params)
    {
        return insertRow(_db, query, params);
    }
    
    
    
    /**
     * Execute an update to the database row
     * @param db
     * @param query
     * @param params
     */
    public static void updateRow(final IDatabase db, final String query, Map<String, Object> params)
    {
        final IQuery q = db.createQuery(query);
        q.setParameters(params);
        db.execNonQuery(q);
    }
    
    
    
    /**
     * Execute an update to the database row
     * @param query
     * @param params
     */
    public void updateRow(final String query, Map<String, Object> params)
    {
        updateRow(_db, query, params);
    }
}
