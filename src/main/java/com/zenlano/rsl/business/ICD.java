/*
 * Gives static, process-wide access to the ICD database through one lazily fetched IDatabase
 * handle, which getICD reopens with the application's database password whenever it finds it
 * closed. The other methods build on that handle. They stamp and read a creation date kept in an
 * Info table, attach or detach the ICD database to another database under a fixed alias, and move
 * its file between device and external storage. close drops the handle, so the next getICD fetches
 * a fresh one from the application.
 */
package com.zenlano.rsl.business;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;

import java.io.IOException;

public class ICD
{

	private static final String _diagnosesTableName = "diagnoses";    
    private static final String _databaseName = "ICD";

    /**
     * Shared cached handle; null until the first getICD and again after close.
     */
    private static IDatabase _icd;
    public  static IDatabase getICD() {
        // If the application returns null, every caller below sees null and skips its work.
        if(_icd == null)
            _icd = BusinessApplication.getApplication().getICD();

        if(_icd != null && !_icd.isOpen())
            _icd.open(BusinessApplication.getApplication().getDBPassword());

        return _icd;
    }
    
    public  static void insertICDDatabaseCreationDate()             
    {
    	IDatabase db = ICD.getICD();
    	if (db != null)
    	{
    		// Dropping and recreating Info empties the table before the insert, so after a
    		// successful run it holds a single creation date.
    		String sqlCommands = "DROP TABLE IF EXISTS Info; CREATE TABLE Info (creationdate datetime)";
    		try 
    		{
                db.execRawMultiple(sqlCommands);			
    		}
    		catch(Exception e)
    		{
    			// A failure here is only logged; the insert is still attempted in its own try
    			// block.
    			Logger.warning("ICD Database", e);
    		}
    		
    		try 
    		{
    			HDateTime time = new HDateTime();
 
    			IQuery q = db.createQuery("INSERT OR REPLACE INTO Info(creationdate) VALUES(@creationDate)");
    		    // Stored as text in the MDY HMS format, and getICDDatabaseCreationDate turns it
    		    // back with HDateTime.valueOf, so both sides must use a format valueOf can parse.
    		    q.addParameter("@creationDate", HDateTime.DateFormat_MDY_HMS.format(time));
                db.execNonQuery(q);    		    
            }			
    		catch(Exception e)
    		{
    			Logger.warning("ICD Database", e);
    		}    		
    	}    	
    }
    
    public  static HDateTime getICDDatabaseCreationDate()             
    {
    	IDatabase db = ICD.getICD();
    	// Stays null when there is no database, no row, or the query throws, and then null is
    	// returned.
    	String returnStr = null;
    	if (db != null)
    	{
    		try 
    		{
                IQuery q = db.createQuery("SELECT creationdate FROM INFO");
                IQueryResult qr= db.execQuery(q);
                if(qr.hasRows()) 
                {
                	qr.moveToFirst();
                	returnStr = qr.getStringAt(0); 
                }    
                qr.close();
                
    		}
    		catch(Exception e)
    		{
    			Logger.warning("ICD Database", e);
    		}    		
    	}
        // Convert String to HDateTime
        return (returnStr == null) ? null : HDateTime.valueOf(returnStr);
    }    
    
    public static void close()
    {
        if(_icd != null){
            _icd.close();
            // Clearing the field makes the next getICD fetch and open the database again.
            _icd = null;
        }
    }

    public static void attachICDDatabase(IDatabase db)
    {
        IDatabase icd = getICD();
        if(icd != null && db != null)
        {
            db.attachDatabase(icd, getDatabaseName(), BusinessApplication.getApplication().getDBPassword());
        }
    }

    public static void detachICDDatabase(IDatabase dbVisit)
    {
        if(_icd != null && dbVisit != null)
        {
            // Detaches only when a handle is cached; unlike attach it does not call getICD, so it
            // never fetches or opens the database.
            dbVisit.detachDatabase(getDatabaseName());
        }
    }

    /**
     * Return the file path for this icd database depending on storage properties
     */
    public static String getICDFilePath(IStorageAPI.StorageProperties storageProperties)
    {
        // For example, server code AB and account 7 give the file name icd_AB_7.db3, joined to
        // dataDir by FileUtils.buildPath.
        return FileUtils.buildPath(storageProperties.dataDir, 
                String.format("icd_%s_%s%s",Settings.SERVER_CODE.getValue(),
                        Settings.ACCOUNT_ID.getValue(), ".db3"));
    }
    
    public static void moveICDFromAlternateToPreferred(IStorageAPI.StorageProperties destinationStorageProperties, ISystemAPI system)
    {
        String dstPath = getICDFilePath(destinationStorageProperties);

        // The source is the opposite storage type: a DEVICE destination copies from the EXTERNAL
        // ICD location, and any other destination copies from the DEVICE one.
        if (destinationStorageProperties.type == IStorageAPI.StorageType.DEVICE)
        {
            String srcPath = getICDFilePath(system.Storage().getStorageLocationForICD(IStorageAPI.StorageType.EXTERNAL));
            try
            {
                FileUtils.copyAndDelete(srcPath, dstPath);
            }
            catch (IOException e)
            {
                // A failed move is only logged, so callers get no signal that the file stayed
                // where it was.
                Logger.warning("ICD Database", String.format("Unable to move %s to %s - %s", srcPath, dstPath, e));
            }
        }
        else
        {
            String srcPath = getICDFilePath(system.Storage().getStorageLocationForICD(IStorageAPI.StorageType.DEVICE));
            try
            {
                FileUtils.copyAndDelete(srcPath, dstPath);
            }
            catch (IOException e)
            {
                Logger.warning("ICD Database", String.format("Unable to move %s to %s - %s", srcPath, dstPath, e));
            }
        }
    }

    
    /**
     * Name of the icd database when attached to another database
     */
    public static String getDatabaseName()
    {
        return _databaseName;
    }

    /**
     * Name of the diagnoses table in the icd database
     */
    public static String getDiagnosesTableName()
    {
        return _diagnosesTableName;
    }


}
