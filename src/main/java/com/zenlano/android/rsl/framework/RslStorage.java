package com.zenlano.android.rsl.framework;

import android.content.Context;

import com.zenlano.android.core.android.StorageAPI;
import com.zenlano.android.db.SQLDatabase;
import com.zenlano.android.rsl.RSLApplication;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.rsl.business.BusinessApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteException;

/**
 * Handles all things storage related.
 */
public class RslStorage extends StorageAPI
{
   
    static final int MIN_SPACE_REQUIRED_FOR_MAINDB_IN_MB = 100;
    static final int MIN_SPACE_REQUIRED_FOR_FDB_IN_MB = 80;
    
   public RslStorage(Context context)
   {
     super(context);
   }
  
   /**
    * Gets the recommended storage location for the given data type
    */
    @Override
    public StorageProperties getRecommendedStorageLocationFor(DataType dataType) throws IllegalArgumentException
    {
        StorageProperties retVal;
        
        switch(dataType)
        {
            case MAINDATABASE:
                retVal = getRecommendedStorageLocationForMainDB();
                break;
            case MAINDATABASEBACKUP:
                retVal = getRecommendedStorageLocationForMainDBBackup();
                break;
            case FDB_DI:
            case FDB_PEM:
                retVal = getRecommendedStorageLocationForFDB();
                break;                
            case HELPFILES:
                retVal = getRecommendedStorageLocationForHelpFiles();
                break;
            case VALET:
                retVal = getRecommendedStorageLocationForValet();
                break;
            case ICD:
                retVal = getRecommendedStorageLocationForICD();
                break;
            default:
                // Types not handled here fall back to the base class rules.
                retVal = super.getRecommendedStorageLocationFor(dataType);
        }

        return retVal;
    }  
    
    
    @Override
    public StorageProperties searchForExisting(DataType dataType, boolean requireWritable) throws IllegalArgumentException
    {
        StorageProperties retVal;
        
        switch(dataType)
        {
            case FDB_DI:
                retVal = searchForExistingFDB("fdbdi.db", requireWritable);
                break;            
            case FDB_PEM:
                retVal = searchForExistingFDB("fdbpem.db", requireWritable);
                break;
            case HELPFILES:
                retVal = searchForExistingHelpFiles("idxlist.htm", requireWritable);
                break;
            default:
                // Only FDB and help files can be searched for; every other type throws.
                throw new IllegalArgumentException("Unsupported storage type: " + dataType.toString());
        }
        
        
        return retVal;
    }    
    
    
    /**
     * Gets the recommended storage location for the main database
     * @return Storage Properties for the main database
     */
    private StorageProperties getRecommendedStorageLocationForMainDB()
    {
        StorageProperties storageProps = this.getOnboardStorageProperties();
        
        logger(storageProps, "Main DB");

        // A low-space result is still returned, flagged with hasEnoughSpace = false, rather than
        // null, so the main DB always gets a location.
        if(false == hasEnoughSpace(storageProps.freeSpaceInBytes))
        {
            Logger.warning("Storage", "Internal storage for the main DB is low.");            
            storageProps.hasEnoughSpace = false;
        }
        
        return storageProps;
    }
    
    
    /**
     * Gets the recommended storage location for the main database backup file
     * @return Storage Properties for the main database backup
     */
    private StorageProperties getRecommendedStorageLocationForMainDBBackup()
    {
        // This call already flags low space, so the repeated check below only restates it; the
        // backup reuses the main DB's onboard location with a "backup" subfolder.
        StorageProperties storageProps = getRecommendedStorageLocationForMainDB();
        
        if(false == hasEnoughSpace(storageProps.freeSpaceInBytes))
        {
            storageProps.hasEnoughSpace = false;
        }
        
        storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "backup");
        
        logger(storageProps, "Main DB Backup");

        
        return storageProps;
    }
    
    
    /**
     * Gets the recommended storage location for help files
     * @return Storage Properties for help files
     */
    private StorageProperties getRecommendedStorageLocationForHelpFiles()
    {
    //check External first
        if (this.isExternalStorageWritable())
        {
            StorageProperties storageProps = this.getExternalStorageProperties();
            
            if(storageProps.isAvailable && !storageProps.isReadOnly && hasEnoughSpace(storageProps.freeSpaceInBytes))
            {
                storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "Help");
                logger(storageProps, "Help Files External");
                return storageProps;
            }
        }
   
        
        StorageProperties storageProps = this.getOnboardStorageProperties();

        
        if(hasEnoughSpace(storageProps.freeSpaceInBytes))
        {
            storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "Help");
            
            logger(storageProps, "Help Files Internal");
            return storageProps;
        }
        
        Logger.warning("Storage","Cannot find storage location for help files.");
        logger(storageProps, "HelpFiles");

        // Unlike the main DB, help files return null when neither location has room, so callers
        // must handle null.
        return null;
    }
    
    /**
     * Gets the recommended storage location for the FDB t2k files
     * @return Storage Properties for the FDB t2k files
     */
    private StorageProperties getRecommendedStorageLocationForFDB()
    {
        StorageProperties storageProps;
        
        //check External first
        if (this.isExternalStorageWritable())
        {
            storageProps = this.getExternalStorageProperties();

            if(storageProps.isAvailable && !storageProps.isReadOnly && hasEnoughSpace(storageProps.freeSpaceInBytes))
            {
                storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "FDB");
                logger(storageProps, "FDB External");
                return storageProps;
            }
        }
        
        //check internal storage
        storageProps = this.getOnboardStorageProperties();
        
        if(hasEnoughSpace(storageProps.freeSpaceInBytes))
        {
            storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "/HCHB/PointCare/FDB");
            logger(storageProps, "FDB Internal");
            return storageProps;
        }
        
        Logger.warning("Storage","Cannot find storage location for FDB files.");
        logger(storageProps, "FDB");
        return null;
    }
    
    
    /**
     * Returns the first readable copy of the file: old external data location, then external
     * uninstallable location, then onboard storage. Returns null if none is found.
     */
    private StorageProperties searchForExistingFDB(String filename, boolean requireWritable)
    {
        File file;
        
        //Where we are searching depends on whether or not we are writing the file or not
        if(!requireWritable || isExternalStorageWritable())
        {
         //go external
            StorageProperties storageProps = this.getExternalStorageProperties();
            
            if (storageProps.isAvailable)
            {
                storageProps.uninstallableDir = FileUtils.buildPath(storageProps.uninstallableDir, "FDB");
                
                // Location of the file in the uninstallable directory
                file = new File(storageProps.uninstallableDir, filename);
                
                
                storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "FDB");
                
                File checkUninstallableLocation = new File(storageProps.dataDir, filename);
                
                // Check to see if it exists in the old location; if so, move it over to the uninstallable directory.
                if(checkUninstallableLocation.exists() && checkUninstallableLocation.canRead())
                {
                // Move the file to the uninstallable directory
                    try 
                    {
                        FileUtils.move(checkUninstallableLocation.getPath(), file.getPath());
                        Logger.info("PCStorage", checkUninstallableLocation.getPath() + " successfully moved to " + file.getPath());
                   
                        //If we have successfully performed the move create the breadcrumb
                        FileUtils.createBreadcrumbFile(storageProps.dataDir, "Android FDB Files moved to " + this.getExternalStorageUninstallable());
                        storageProps.fullpath = file.getPath();
                    } 
                    catch (IOException e) 
                    {
                        // If we fail to move it, fall back to the old location.
                        storageProps.fullpath = checkUninstallableLocation.getPath();
                    }
                    
                    // This returns even when the move failed, so a readable old copy is always
                    // reported and the later checks are skipped.
                    return storageProps;
                }
                else if(file.exists() && file.canRead())
                {
                    storageProps.fullpath = file.getPath();
                    return storageProps;
                }
            }
        }
            
        //check internal storage for the FDB files.
        StorageProperties storageProps = this.getOnboardStorageProperties();
        // Onboard FDB files live under a fixed "/HCHB/PointCare/FDB" subpath, while external ones
        // use just "FDB".
        storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "/HCHB/PointCare/FDB");
        
        file = new File(storageProps.dataDir, filename);
        
        if (file.exists() && file.canRead())
        {
            storageProps.fullpath = file.getPath();
            return storageProps;
        }

        Logger.info("Storage","Cannot find existing location for FDB files.");
        return null;
    }

    /**
     * Finds a help file by checking the help directory on external storage first, then on the device.
     * 
     * @param filename The name of the file we expect to be on the device.
     * @param requireWritable Whether external storage is only searched when it is writable.
     * @return Storage Properties with the full path to the file which was found.  null if no file was found.
     */
    private StorageProperties searchForExistingHelpFiles(String filename, boolean requireWritable)
    {
     //Check external location
        if(!requireWritable || isExternalStorageWritable())
        {
            StorageProperties storageProps = this.getExternalStorageProperties();
            
            if (storageProps.isAvailable)
            {
                storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "Help");

                String fullPath = FileUtils.buildPath(storageProps.dataDir, filename);
                
                if(new File(fullPath).exists())
                {
                    storageProps.fullpath = fullPath;

                    logger(storageProps, "Help Files Found Externally");
                    return storageProps;
                }
            }
        }
            
        //Check internal location
        StorageProperties storageProps;
        storageProps = this.getOnboardStorageProperties();
        
        storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "Help");

        String fullPath = FileUtils.buildPath(storageProps.dataDir, filename);
        
        if(new File(fullPath).exists())
        {
            storageProps.fullpath = fullPath;
            
            logger(storageProps, "Help Files Found Internally");
            return storageProps;                
        }

        Logger.info("Storage","Cannot find existing location for help files.");
        return null;
    }

    
    /**
     * Gets the recommended storage location for the valet APK
     * @return Storage Properties for the valet APK files
     */
    protected StorageProperties getRecommendedStorageLocationForValet()
    {
      if (this.isExternalStorageWritable())
      {
          StorageProperties storageProps = this.getExternalStorageProperties();

          // External storage is only chosen if a test database can actually be opened there, since
          // writable does not guarantee a usable database.
          if (storageProps.isAvailable && !storageProps.isReadOnly &&
                  this.hasEnoughSpace(storageProps.freeSpaceInBytes) &&
                  this.databaseIsAccessible(storageProps))
          {
              logger(storageProps, "Valet External");
              return storageProps;
          }
      }

      
      StorageProperties storageProps = this.getOnboardStorageProperties();
      
      // The onboard fallback skips the database test and checks free space only.
      if(hasEnoughSpace(storageProps.freeSpaceInBytes))
      {
          logger(storageProps, "Valet Internal");
          return storageProps;
      }
      
      Logger.warning("Storage","Cannot find storage location for Valet files.");
      logger(storageProps, "ValetFiles");
      return null;
    }
    
    /**
     * Gets the recommended storage location for the ICD database file
     * @return Storage Properties for the ICD database file
     */
    protected StorageProperties getRecommendedStorageLocationForICD()
    {
        //check External first
          if (this.isExternalStorageWritable())
          {
              StorageProperties storageProps = this.getStorageLocationForICD(StorageType.EXTERNAL);

              // dataDir can be null here because it is built from uninstallableDir.
              if (storageProps.dataDir != null && storageProps.isAvailable && !storageProps.isReadOnly && hasEnoughSpace(storageProps.freeSpaceInBytes))
              {
                  // A failure to create the directory is only logged; the databaseIsAccessible
                  // check below then decides whether external storage is used.
                  if(!FileUtils.fileExists(storageProps.dataDir))
                  {
                      try
                      {
                          FileUtils.createDirectoriesFromDirectoryPath(storageProps.dataDir);
                      }
                      catch(IOException e)
                      {
                          Logger.warning("Storage",String.format("Cannot create storage location for ICD DB file. - %s", storageProps.dataDir));
                      }
                  }
                  
               // Make sure we can access it
                  if(this.databaseIsAccessible(storageProps))
                  {
                      logger(storageProps, "ICD External");
                      return storageProps;                      
                  }
              }
          }
          
          StorageProperties storageProps = this.getStorageLocationForICD(StorageType.DEVICE);
          
          if(hasEnoughSpace(storageProps.freeSpaceInBytes))
          {
              // The onboard location is returned even if creating the directory failed; only the
              // warning records it.
              if(!FileUtils.fileExists(storageProps.dataDir))
              {
                  try
                  {
                      FileUtils.createDirectoriesFromDirectoryPath(storageProps.dataDir);
                  }
                  catch(IOException e)
                  {
                      Logger.warning("Storage",String.format("Cannot create storage location for ICD DB file. - %s", storageProps.dataDir));
                  }
              }

              logger(storageProps, "ICD Internal");
              return storageProps;
          }
          
          Logger.warning("Storage","Cannot find storage location for the ICD DB file.");
          logger(storageProps, "ICDDBFile");
          return null;
    }
    
    
    @Override
    public StorageProperties getStorageLocationForICD(StorageType storType)
    {
        StorageProperties storageProps;
        
        switch(storType)
        {
            case EXTERNAL:
                storageProps = this.getExternalStorageProperties();
                // External ICD files go under the uninstallable directory, not dataDir.
                storageProps.dataDir = FileUtils.buildPath(storageProps.uninstallableDir, "ICD");
                return storageProps;
                
            case DEVICE:
                storageProps = this.getOnboardStorageProperties();
                storageProps.dataDir = FileUtils.buildPath(storageProps.dataDir, "/HCHB/RSL/ICD");
                return storageProps;
                
            default:
                // Any StorageType other than EXTERNAL or DEVICE is rejected.
                throw new UnsupportedValueException(String.format("Unknown Storage Type! - %s", storType));
        }
    }
    
    public void logger(StorageProperties props, String message)
    {
        HashMap<String,String> details = new HashMap<String, String>();
        
        
        details.put("ro", props.isReadOnly?"RO":"RW");
        details.put("path", props.dataDir);
        details.put("capacity", Long.toString(props.capacityInBytes));
        details.put("free", Long.toString(props.freeSpaceInBytes));
        // props.type must be non-null or this throws.
        details.put("storagetype", props.type.name());
        
        Logger.info("Storage", message, details);
    }
    
    
    /**
     * Creates the test database, returns true if it was opened sucessfully, false otherwise
     * @param props storage location to test
     * @return true if a database could be opened in the location
     */
    private boolean databaseIsAccessible(StorageProperties props)
    {
        RSLApplication app = (RSLApplication)BusinessApplication.getApplication();
        
        // The test file is always deleted afterwards, so the same name can be reused on every
        // check.
        String testDbPath = FileUtils.buildPath(props.dataDir, "testDatabaseIsAccessible.db3");
        
        // Try to access the device to ensure we have proper read write access
        IDatabase db = null;
        try
        {
            db = app.testDataBase(new SQLDatabase(testDbPath, app));            
        }
        catch(SQLiteException e)
        {
            Logger.warning(this.getClass().getSimpleName(), String.format("Error opening test database! - %S - %S)",testDbPath, e));
        }

        // Delete the database - needs to be deleted even if the open is not successful
        // note this might fail if the file does not actually exist
        try
        {
            // Close before deleting, because an open database may keep the file from being
            // removed.
            if(db != null)
            {
                db.close();
            }

            FileUtils.delete(testDbPath);
        }
        catch(IOException e2)
        {
            Logger.warning(this.getClass().getSimpleName(), String.format("Error deleting test database! - %S - %S",testDbPath, e2));
        }
        
        // Access is judged only by whether the open returned a database; a failure to delete the
        // file does not change the result.
        if(null == db)
        {
           return false;
        }
        else
        {
        // Otherwise, return true - this file is accessible.
            return true;
        }
    }
    
   public boolean hasEnoughSpace(long bytesAvailable)
   {
       // The threshold is 100 * 1024 * 1000 = 102,400,000 bytes, and every data type uses it,
       // including FDB; MIN_SPACE_REQUIRED_FOR_FDB_IN_MB is not read here.
       return bytesAvailable >= (MIN_SPACE_REQUIRED_FOR_MAINDB_IN_MB*1024L*1000L);
   }

}
