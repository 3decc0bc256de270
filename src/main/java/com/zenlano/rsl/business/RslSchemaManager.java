/*
 * Adapts the generic SchemaManager to this application. The database and program version come from
 * BusinessApplication, while the stored schema version and last program version come from
 * Settings. Logging of added tables and columns does nothing.
 */
package com.zenlano.rsl.business;

import com.zenlano.business.SchemaManager;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISchema;

import java.io.IOException;

public class RslSchemaManager extends SchemaManager
{
    /**
     * Uses the application's own schema. The other constructor accepts a schema explicitly.
     */
    public RslSchemaManager(IDatabase db)
    {
        super(db, BusinessApplication.getApplication().getSchema());
    }
    
    public RslSchemaManager(IDatabase db, ISchema schema)
    {
        super(db, schema);
    }

    @Override
    protected IDatabase getDatabaseReference() throws IOException
    {
        return BusinessApplication.getApplication().getDatabase();
    }

    @Override
    public int getDatabaseSchemaVersion()
    {
        return Settings.DB_SCHEMA_VERSION.getValueAsInt();
    }

    /**
     * Nothing is written back, so getDatabaseSchemaVersion keeps returning the Settings value
     * whatever version the base class tries to store.
     */
    @Override
    public void setDatabaseSchemaVersion(int version)
    {
        // no-op
    }

    @Override
    public String getProgramVersionWithEnvironment()
    {
        return BusinessApplication.getApplication().getSystem().Application().getProgramVersionWithEnvironment();
    }

    @Override
    public String getLastProgramVersion()
    {
        return Settings.LAST_PROGRAMVERSION.getValue();
    }

    public int getLastTReleaseSchemaVersion()
    {
        return 1;
    }
    
    @Override
    public void logAddTable(String tableName) { }

    @Override
    public void logAddColumn(String tableName, String fieldName) { }
}
