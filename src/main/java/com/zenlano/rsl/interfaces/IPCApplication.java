/*
 * Declares what an implementing application exposes beyond IApplication: an initialization call,
 * its BusinessThread and ISchema, two database paths, several IDatabase accessors and a help files
 * directory.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.core.BusinessThread;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISchema;

import java.io.IOException;

public interface IPCApplication extends IApplication {

    public abstract void initializeIfNecessary();
    public abstract BusinessThread getBusinessThread();
    
    public abstract ISchema getSchema();
    
    public abstract String getDatabasePath();
    public abstract String getUnencryptedDatabasePath();
    
    /**
     * Only the two getDatabase variants declare IOException, so callers of the encrypted and
     * unencrypted accessors are not made to handle it.
     */
    public abstract IDatabase getDatabase(String databasePath) throws IOException;
    public abstract IDatabase getDatabase() throws IOException;
    public abstract IDatabase getEncryptedDatabase(String databasePath);
    public abstract IDatabase getUnecryptedDatabase();
    
    public abstract String getHelpFilesDirectory();
}
