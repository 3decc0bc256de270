package com.zenlano.rsl.business;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.ITableInfo;

import java.io.IOException;

/**
 * This class contains only functions that are primarily concerned with database
 * management.
 *
 */
public class DatabaseFunctions
{
    /**
     * If the database hasn't been vacuumed in this amount of time, we will
     * vacuum it again as long as autoVacuum is requested
     */
    private static final int MIN_VACUUM_INTERVAL_MS = 1 * 86400 * 1000; // 1 day
    
    protected IDatabase _db;
    protected ISystemAPI _system;
    protected IBaseView _view;
    
    public DatabaseFunctions(IBaseView view, IDatabase db, ISystemAPI system)
    {
        _view = view;
        _db = db;
        _system = system;
    }

    /**
     * Vacuums the database and logs how long it took.
     * @param db
     */
    public static void vacuum(IDatabase db)
    {
        long startTime = System.currentTimeMillis();
        
        db.execNonQueryRaw("VACUUM");
        
        Logger.info("DB", "Vacuuming took " +
            Long.toString((System.currentTimeMillis() - startTime) / 1000) + " seconds");
        
        // The time is recorded after the vacuum finishes, so the interval is counted from when it
        // ended.
        Settings.DB_LAST_VACUUM.setValue(Long.toString(System.currentTimeMillis()));
    }

    /**
     * Vacuum the database conditionally (if DB_LAST_VACUUM
     * is not set, or the last value is longer ago than MIN_VACUUM_INTERVAL_MS)
     * @param db
     */
    public static void autoVacuum(IDatabase db)
    {
        String value;
        Long   millisSinceLastVacuum;
        boolean needToVacuum = false;  // default to false
        
        value = Settings.DB_LAST_VACUUM.getValue();
        if (value == null)
        {
            // it's never been set, so we need to vacuum
            needToVacuum = true;
        }
        else
        {
            // last vacuum value is set, but is it time to vacuum again?
            millisSinceLastVacuum = Utilities.parseLong(value);
            if (millisSinceLastVacuum == null)
            {
                // last vacuum value is bogus, we need to vacuum
                needToVacuum = true;
            }
            else
            {
                // last vacuum date is valid, is it time to vacuum again?
                if ((System.currentTimeMillis() - millisSinceLastVacuum) >= MIN_VACUUM_INTERVAL_MS)
                {
                    needToVacuum = true;
                }
            }
        }
        
        if (needToVacuum)
        {
            vacuum(db);
        }
    }

    
    public void performBackupDB()
    {
        IStorageAPI.StorageProperties storage;  // data directory for final backup file
        IStorageAPI storageAPI;
        String source;
        String destination;
        String destinationFile;
        boolean success = false;
        
        source = _db.getDatabasePath();
        destinationFile = FileUtils.getFilename(source);
        
        storageAPI = _system.Storage();
        storage = storageAPI.getRecommendedStorageLocationFor(IStorageAPI.DataType.MAINDATABASEBACKUP);
        destination = getDBStore(storage, destinationFile);
        
        // close the database as we are going to copy it
        try
        {
            // The database is closed so the file copy is not taken mid-write; any failure to close
            // is ignored, and the copy goes ahead.
            _db.close();
        }
        catch (Exception ex)
        {
        }
        
        // If we don't have room to store backup on the recommended storage,
        // check for a leftover ".new" backup file and remove it.
        // Otherwise, fall back to onboard storage if the recommended one is external.
        
        if (!storage.hasEnoughSpace)
        {
            // When space is short, deleting a leftover ".new" file is the only action taken and
            // does not change hasEnoughSpace, so this backup is still skipped.
            String tempBackup = getDBStore(storage, destinationFile) + ".new";
            
            if (FileUtils.fileExists(tempBackup))
            {
                try
                {
                    FileUtils.delete(tempBackup);     // remove the leftover backup file
                }
                catch(IOException e)
                {
                    Logger.error("Backup", e);
                }
            }
            else // we don't have space and don't have a backup file to remove
            {
                // check if onboard storage has enough space to save a backup copy instead.
                if (storage.type == IStorageAPI.StorageType.EXTERNAL)
                {
                    // Only external storage falls back to onboard storage; onboard storage that is
                    // short of space is not retried.
                    storage = getInternalStorage();
                    destination = getDBStore(storage, destinationFile);
                }
            }
        }
        
        if (storage.hasEnoughSpace)
        {
            // verify source file exists
            if (FileUtils.fileExists(source))
            {
                try
                {
                    _view.startWorkInProgress("Backup", "Backing up database");
                    
                    // Copy file to temporary name in case this is interrupted before completion.
                    // We'll only rename the backup file back to the real name if the copy succeeds
                    // and completes.
                    String tempdestination = destination + ".new";
                    // The copy goes to ".new" first, so an interrupted copy never replaces the
                    // last good backup.
                    FileUtils.copy(source, tempdestination);
                    FileUtils.move(tempdestination, destination);
                    
                    success = true;
                }
                catch (IOException e) 
                {
                	Logger.error(this.getClass().getSimpleName(), Logger.convertExceptionToString(e));
                    success = false;
                }
                finally
                {
                    // finally closes the progress indicator even when the copy fails.
                    _view.finishWorkInProgress();
                }
                if (success)
                {
                    // The message says SD card even when the backup was written to onboard
                    // storage.
                    _view.showNotification("Database backed up to external SD card.");
                }
                else
                {
                    _view.showMessageBox("Backup failed.", IBaseView.IconType.ERROR);
                }
            }
            else // source file does not exist
            {
                if (!FileUtils.fileExists(source))
                {
                    _view.showNotification("There is no database to backup.");
                }
            }
        }
        else // backup store doesn't have enough space
        {
            _view.showNotification("There is not enough space to store a backup.");
        }
        
        // The database is reopened on every path, including failures and skipped backups.
        _db.open();
    }
    

    /**
     * Returns the backup file path for the given storage location
     */
    public String getDBStore(IStorageAPI.StorageProperties destination, String filename)
    {
        if(destination == null)
            return null;
        
        // External storage keeps the file directly in dataDir, while device storage keeps it in a
        // "backups" subfolder.
        if (destination.type == IStorageAPI.StorageType.EXTERNAL)
        {
            return FileUtils.buildPath(destination.dataDir, filename);
        }
        else if (destination.type == IStorageAPI.StorageType.DEVICE)
        {
            return FileUtils.buildPath(destination.dataDir, "backups", filename);
        }
        else
        {
            return FileUtils.buildPath(destination.dataDir, filename);
        }
    }
    
    
    /**
     * Returns the onboard storage properties.
     */
    public IStorageAPI.StorageProperties getInternalStorage()
    {
        IStorageAPI.StorageProperties onboardStorage;
        onboardStorage = _system.Storage().getOnboardStorageProperties();
        return onboardStorage;
    }
    
    /**
     * Clears all the client data from the database (for sync purposes).
     * Database must have been opened before this is called.
     */
    public void clearClientDataTables()
    {
        for (ITableInfo tableInfo : BusinessApplication.getApplication().getSchema().getInternalTables())
        {
            // Only LOCAL and CLIENT tables are cleared, and DBVariables and HashSums are always
            // kept, compared without regard to case.
            if(((tableInfo.getTabletype() == ITableInfo.TableType.LOCAL)
               || (tableInfo.getTabletype() == ITableInfo.TableType.CLIENT))
               && (!(tableInfo.getTableName().equalsIgnoreCase("DBVariables"))
               && (!(tableInfo.getTableName().equalsIgnoreCase("HashSums")))))
            {
                // LOCAL tables are always cleared; CLIENT tables are cleared only when they sync
                // in some direction.
                if ((tableInfo.getTabletype() == ITableInfo.TableType.LOCAL) ||
                    (tableInfo.getTableSync() == ITableInfo.SyncType.Recieve) ||
                    (tableInfo.getTableSync() == ITableInfo.SyncType.Send) ||
                    (tableInfo.getTableSync() == ITableInfo.SyncType.Both))
                {
                    // Deletes all rows from the table
                    _db.execNonQueryRaw("DELETE FROM " + tableInfo.getTableName());
                }
            }
        }   
    }
}
