/*
 * Application services beyond IApplication: a main database, encrypted databases looked up by
 * name, the map API, the schema and a business thread. Calendar sync utilities are set up from a
 * destination database, and a calendar sync service can be started or stopped. It also loads
 * table-based settings and exposes initializeIfNecessary.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.core.BusinessThread;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IMapAPI;
import com.zenlano.interfaces.ISchema;

public interface IRSLApplication extends IApplication
{
    IDatabase getICD();
    
    IMapAPI getMapAPI();
    
    ICalendarSyncUtils CalendarSyncUtilsAPI();
    
    void initCalendarSyncUtils(IDatabase destinationDatabase);
    
    void onLoadTableBasedSettings();

    IDatabase getEncryptedDatabase(String dbName);

    BusinessThread getBusinessThread();

    public void startCalendarSyncService();
    public void stopCalendarSyncService();
    
    ISchema getSchema();
    void initializeIfNecessary();
}
