package com.zenlano.rsl.business;

import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.rsl.interfaces.IRSLApplication;

/**
 * Static class to hold things (mostly the {@link RSLMobileApplication}) that
 * need to persist application-wide.
 *
 */
public class BusinessApplication
{
    /**
     * Must be set through setApplication before getSchemaTableColumn is used, or that call throws
     * NullPointerException.
     */
    private static IRSLApplication _application;
        
    public static IRSLApplication getApplication()
    {
        return _application;
    }
    
    public static void setApplication(final IRSLApplication application)
    {
        _application = application;
    }
    
    /**
     * Convenience method to retrieve a particular column from a particular table, provided that table
     * exists in the app's database.
     * @param tableName
     * @param columnName
     * @return
     */
    public static IColumnInfo getSchemaTableColumn(String tableName, String columnName)
    {
        // What happens for a table or column that is not present depends on the schema
        // implementation.
        return _application.getSchema().getTableColumn(tableName, columnName);
    }
}
