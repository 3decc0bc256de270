package com.zenlano.business;

import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISettings.SettingType;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.IStorageAPI.DataType;
import com.zenlano.interfaces.IStorageAPI.StorageProperties;
import com.zenlano.interfaces.IStorageAPI.StorageType;
import com.zenlano.interfaces.ISystemAPI;

import java.io.IOException;

public class DatabaseFunctions 
{
	protected final IBasePresenter _presenter;
	protected final IDatabase      _db;
	protected final ISystemAPI     _system;
    private ISettings _settings;
		
	public DatabaseFunctions(IBasePresenter presenter, IDatabase db, ISystemAPI system, ISettings settings)
	{
		_presenter = presenter;
		_db        = db;
		_system    = system;
        _settings  = settings;
	}
	
	
	/**
	 * @param databaseFilename database or database backup file name
	 */
	public static String getDBStore(final StorageProperties props, final String databaseFilename)
	{
	    // Null storage properties give a null path.
	    if (props == null) {
	        return null;
	    }
	    else if (props.type == StorageType.EXTERNAL) {
	        return FileUtils.buildPath(props.dataDir, databaseFilename);
	    }
	    else if (props.type == StorageType.DEVICE) {
	        // Device storage keeps files in a "backups" folder under the data directory. Other
	        // storage types put them directly in the data directory.
	        return FileUtils.buildPath(props.dataDir, "backups", databaseFilename);
	    }
	    else {
	        return FileUtils.buildPath(props.dataDir, databaseFilename);
	    }//else
	}
	
	
	
	private StorageProperties getDBBackupLocation() {
	    return _system.Storage().getRecommendedStorageLocationFor(DataType.MAINDATABASEBACKUP);
	}
	

	/**
	 * For example, "main", "u1" and "t1" give "main-u1_t1.bak_db3".
	 */
	protected static String createBackupFilename(final String databaseName, final String userid, final String timestamp)
	{
	    // For new .db3 extension databases, use the new db3 extension
	    return databaseName + "-" + userid + "_" + timestamp + ".bak_db3";
	}

    protected static String createLegacyInplaceBackupFilename(final String databaseName, final String userid, final String timestamp)
    {
        // Add old inplace backup extension
        return databaseName + "-" + userid + "_" + timestamp + ".bak";
    }

	protected static String createInplaceBackupFilename(final String databaseName, final String userid, final String timestamp)
	{
	    // Inplace backup gets its own db3 extension
	    return databaseName + "-" + userid + "_" + timestamp + ".inplacebak_db3";
	}


	/**
	 * Back up this database.
	 * 
	 * Verifies the copy against the database file. Returns a boolean indicating whether the backup was successful.
	 * 
	 * @param dbName - location of the database file to back up
	 * @param dbFilename - file name of the backup
	 * @param inPlace - true for an inplace (sync) backup
	 * @return - true indicates backup was successful
	 */
	protected boolean backupDB(final String dbName, final String dbFilename, final boolean inPlace)
	{
	    String tag = inPlace ? "Inplace BackupDB" : "BackupDB";
	    
		boolean result = false;
		
		// no database, no database file, no backup filename: nothing to do
		if (_db == null || _db.isValid()==false || Utilities.isNullOrEmpty(dbName) || Utilities.isNullOrEmpty(dbFilename)) {
			return result;
		}
		
		StorageProperties props = getDBBackupLocation();
        String backupFile = getDBStore(props, dbFilename); 

        if (FileUtils.fileExists(dbName) == false) {
            _presenter.getView().showNotification("There is no database to backup.");
            return result;
        }
                
        // The copy is written to a ".new" file first, so an existing backup is replaced only after
        // the copy is verified.
        final String tmpFile = backupFile + ".new";
        
        //first try to clean up any reaming backup tmp file
        if (FileUtils.fileExists(tmpFile)) {
            try {
                FileUtils.delete(tmpFile);
                // The location is queried again after the delete, because freeing space can change
                // the recommended location.
                props = getDBBackupLocation();
                backupFile = getDBStore(props, dbFilename); 
            } catch (IOException e) {
                Logger.error(tag, e);
            }//catch
        }//if

        // The free-space check is made against the size of the live database file.
        if (props.hasEnoughSpaceForFile(dbName) == false) {
            _presenter.getView().showNotification("There is not enough space to store a backup.");
            return result;
        }
        
	    //lets try to make sure only commited data is backed up
	    if (inPlace == false) {
	        try
    	    {
    	        // For a regular backup, any open transaction is rolled back so that uncommitted
    	        // changes stay out of the copy. A failure here is ignored.
    	        _db.rollbackTransaction();
    	    }
    	    catch (Exception ex)
    	    {
    	        //ignore
    	    }
	    }//if
	    
	    try 
		{
		    //check the database for corruption before a regular backup
	        if (inPlace == false) {
                final String DatabaseBackupCorruptionTestEnabled = _settings.getValue("DatabaseBackupCorruptionTestEnabled", SettingType.ENV);
                // A missing or empty setting means the integrity check runs. Only a value that
                // converts to false turns it off.
                final boolean doCorruptionTest = Utilities.isNullOrEmpty(DatabaseBackupCorruptionTestEnabled) || Utilities.toBoolean(DatabaseBackupCorruptionTestEnabled); 
                // A failed integrity check stops the backup before any copy is made.
                if (doCorruptionTest && _db.runDBIntegrityCheck() == false) {
                    _presenter.getView().showMessageBox("There is a critical error with your database.\nYour database has not been backed up.\nSync and restore from a previous backup as soon as possible to avoid loss of data.");
                    return false;
                }//if
	        }//if
	        
	        System.gc();
	        FileUtils.copy(dbName, tmpFile);
            Logger.info(tag, "Backup copy finished");
            
			// A mismatch gets exactly one more copy attempt. Its comparison decides the result.
			if (FileUtils.areFilesEqual(dbName, tmpFile)) {
                Logger.info(tag, "Backup copy verified");
                result = true;
            }//if
			else {
                Logger.error(tag, "Backup file is not identical to current database");
                
                FileUtils.copy(dbName, tmpFile);
                boolean secondTry = FileUtils.areFilesEqual(dbName, tmpFile); 
                Logger.info(tag, "New copy success: " + secondTry);
                result = secondTry;
            }//else
			
			if (result) {
                // The temporary file is moved over the backup only after it matches the database.
                FileUtils.move(tmpFile, backupFile);
            }//if
            else {
                Logger.error(tag, "Database backup failed");
            }//else

		} 
		catch (IOException e1) 
		{
			Logger.error(this.getClass().getSimpleName(), Logger.convertExceptionToString(e1));
		}

		return result;
	}
	
	
	protected boolean restoreDB(final String dbName, final String dbFilename, final boolean inPlace) 
	{
	    String tag = inPlace ? "Inplace RestoreDB" : "RestoreDB";
	    
		boolean result = false;
		
	    IStorageAPI sapi = _system.Storage();
	    StorageProperties backupProps  = sapi.getRecommendedStorageLocationFor(DataType.MAINDATABASEBACKUP);
	    
        String restoreFile = getDBStore(backupProps, dbFilename);
        
        // The search order is the recommended backup location, then external storage when backups
        // normally live on the device, then onboard storage.
        if (FileUtils.fileExists(restoreFile) == false) {
            StorageProperties onboardProps = sapi.getOnboardStorageProperties();
            String onboardFile = getDBStore(onboardProps, dbFilename);
            
            // If backup is external or we didn't find backup db on device, copy it
            // from external to internal storage
            if (backupProps.type == StorageType.DEVICE) {
            	StorageProperties extProps = sapi.getExternalStorageProperties();
                String extFile = getDBStore(extProps, dbFilename); 
                
                if (FileUtils.fileExists(extFile) == false) {
                    _presenter.getView().showMessageBox("No backup database found.");
                    return result;
                }//if
                else {
                    // The backup is copied to onboard storage when there is room. If there is no
                    // room or the copy fails, the restore reads the external file directly.
                    if (onboardProps.hasEnoughSpaceForFile(extFile)) {
                        try {
                            _presenter.getView().startWorkInProgress("Copy", "Copying database backup to internal storage");
                            FileUtils.copy(extFile, onboardFile);
                            restoreFile = onboardFile;
                        }
                        catch (IOException e) {
                            // Not a fatal error. The restore uses the external backup instead
                            Logger.error(tag, 
                                         "Unable to copy db backup from external storage to internal storage! - " + 
                                             Logger.convertExceptionToString(e));
                            restoreFile = extFile;
                        }
                        finally {
                            _presenter.getView().finishWorkInProgress();
                        }
                    }//if
                    else {
                        restoreFile = extFile;
                    }
                }
            }
            else {
                restoreFile = onboardFile;
            }
        }//outer if
        
        if (FileUtils.fileExists(restoreFile) == false) {
            _presenter.getView().showMessageBox("No backup database found.");
            return result;
        }//if
        
		//dispose of the resources involved w/ this database
		if (_db != null) {
			// The database is closed before its file is overwritten. It is reopened below only for
			// an in-place restore.
			_db.close();
		}//if
		
		
      //make sure we have enough space to restore the database
        StorageProperties props = sapi.getRecommendedStorageLocationFor(DataType.MAINDATABASE);
        if (props.hasEnoughSpaceForFile(restoreFile) == false)
        {
            // The current database is deleted only if that frees enough room. A regular restore
            // asks the user first, and any answer other than Restore aborts.
            if (FileUtils.fileExists(dbName) && FileUtils.willThereBeEnoughSpaceAfterDeletion(props, restoreFile, dbName)) { 
                // Removing the previous db will leave enough space to do the restore
                
                // Don't ask for permission if we are doing inplace (sync) restore
                if (inPlace == false) { 
                    LibraryResourceString[] options = {LibraryResourceString.ACTION_RESTORE, LibraryResourceString.ACTION_CANCEL};
                    LibraryResourceString selection = _presenter.getView().showMessageBox(LibraryResourceString.MX_RestoreDBLowSpace.toString(), 
                                                                                          options, IBaseView.IconType.NONE);
                    if (selection != LibraryResourceString.ACTION_RESTORE) {
                        return result;
                    }
                }
                
                try {
                    FileUtils.delete(dbName);
                }
                catch (IOException e) {
                    Logger.error(tag, Logger.convertExceptionToString(e));
                }
                
            }//if
            
            // If there still isn't enough space, warn the user but still try to restore
            if (sapi.getRecommendedStorageLocationFor(DataType.MAINDATABASE).hasEnoughSpaceForFile(restoreFile) == false) {
                _presenter.getView().showMessageBox("There may not be enough internal, " +
                		                            "application storage space to restore the database.");
            }
        }


        try
		{
            //Let's copy it to a temp location first!
		    FileUtils.copy(restoreFile, dbName + ".new");
            FileUtils.move(dbName + ".new", dbName);
            result = true;
			
			if (inPlace) {
			    _db.open();
			}//if
		}
		catch (IOException ex)
		{
            Logger.warning(tag, ex);
            try {
                FileUtils.delete(dbName + ".new");
            } catch (IOException ex2) {
                Logger.warning(tag, ex2);
            }//catch
            if (inPlace && _db != null) {
                try {
                    _db.open();
                } catch (Exception ex3) {
                    Logger.wtf(tag, ex3);
                }//catch
            }//if
		}
		catch (Exception ex) {
		    // Any other failure is logged and leaves the result false.
		    Logger.wtf(tag, ex);
		}
		
		
		return result;
	}
}
