package com.zenlano.android.core.android;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IStorageAPI;

import java.io.File;

/**
 * Reports the internal and external storage locations, and for external storage builds the "HCHB"
 * data directories and their size figures.
 */
public class StorageAPI implements IStorageAPI {

	private final String LOGTAG = "StorageAPI";
    private Context _context;

    public StorageAPI(Context context)
    {
        _context = context;
    }

	@Override
	public String getOnboardStorageDataDir() {
        File path = _context.getFilesDir();
        return path.getPath();
	}
	
	@Override
	public String getOnboardStorageDataRoot() {
        File path = Environment.getDataDirectory();
        return path.getPath();
	}

	@Override
	public StorageProperties getOnboardStorageProperties() {
		final StorageProperties retval = new StorageProperties();
		retval.type = StorageType.DEVICE;
		// Internal storage is reported as always available; only its writability is checked.
		retval.isAvailable = true;	// always true
		retval.rootDir = getOnboardStorageDataRoot();
		retval.dataDir = getOnboardStorageDataDir();
		retval.isReadOnly = !_context.getFilesDir().canWrite();
		
		StatFs stat = new StatFs(retval.dataDir);
		// Block size and block count are widened to long before multiplying so that large volumes
		// do not overflow int; for example 4096 × 1,000,000 blocks gives 4,096,000,000 bytes.
		retval.capacityInBytes = (long)stat.getBlockSize() * (long)stat.getBlockCount();
		retval.freeSpaceInBytes = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		
		return retval;
	}

    @Override
    public String getExternalStorageDataDir() {
        // Returns an empty string rather than null when external storage is not mounted or the app
        // has no external files directory.
        String retval = "";
        if (isExternalStorageAvailable()) {
            File fLoc = _context.getExternalFilesDir(null);
            if (fLoc == null)
                return retval;
            retval = fLoc.getPath();
        }
        return retval;
    }

	/*
	 * Populates the attributes isAvailable & isReadOnly based on the state of the
	 * external storage.
	 */
	private StorageProperties getStorageState(StorageProperties in_storageProps) {
		// Sets two flags from the storage state: mounted means available and writable, mounted
		// read-only means available but read-only, and any other state means unavailable.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			in_storageProps.isAvailable = true;
			in_storageProps.isReadOnly = false;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			in_storageProps.isAvailable = true;
			in_storageProps.isReadOnly = true;
		}
		else {
			Logger.info("Storage", "External StorageAPI is not available: " + storageState);
			in_storageProps.isAvailable = false;
			in_storageProps.isReadOnly = false;
		}
		
		return in_storageProps;
	}

	/*
	 * Tries to make the data directory and possibly any subdirectories
	 */
	private void makeDataDirectory(StorageProperties in_storageProps) {
		File dataDir = new File(in_storageProps.dataDir);
		// mkdirs returns false both when the directory already exists and when it could not be
		// made, so only a new directory is logged.
		if (dataDir.mkdirs()) {
			Logger.info("Storage", "Created directory " + in_storageProps.dataDir);
		}
	}
	
	/**
	 * Tries to get the stats for the current data location
	 * @param in_storageProps StorageProperties needing stats
	 * @return in_storageProps (the same object) with updated stats
	 */
	private StorageProperties getStorageStats(StorageProperties in_storageProps) {
		File dataDir = new File(in_storageProps.dataDir);
		// Capacity and free space stay at their defaults when the directory is missing, because
		// StatFs needs a path that exists.
		if (dataDir.exists()) {		// if the directory doesn't exist, this essentially means useless stats
			StatFs stat = new StatFs(in_storageProps.dataDir);
			in_storageProps.capacityInBytes = (long)stat.getBlockSize() * (long)stat.getBlockCount();
			in_storageProps.freeSpaceInBytes = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		}
		
		return in_storageProps;
	}

    protected String getExternalStorageUninstallable(){
        File externalStorageLocation =  _context.getExternalFilesDir(null);
        if(externalStorageLocation != null){
            return externalStorageLocation.getPath();
        }
        else{
            return null;
        }
    }

	@Override
	public String getExternalStorageRoot() {
		File root = Environment.getExternalStorageDirectory();
        // only probe device specific SD card locations below API 19
        if (!DeviceAPI.isDeviceCompatibleStatic(19))
        {
            //in order to capture SD card names of a variety of different devices we check every directory in _deviceSpecificSDCardTopDirs and return
            //the path of the first directory we find that exists and we can read
            for(String sdPath : _deviceSpecificSDCardTopDirs)
            {
                File sd = new File(sdPath);
                if(sd.isDirectory() && sd.canRead())
                {
                    return sd.getPath();
                }
            }

            //in order to capture SD card names of a variety of different devices we check every directory in _deviceSpecificSDCardSubDirs and return
            //the path of the first directory we find that exists and we can read
            for (String sdCard : _deviceSpecificSDCardSubDirs) {
                File external = new File(root, sdCard);
                if (external.isDirectory() && external.canRead()) {
                    return external.getPath();
                }
            }
        }

		// From API 19 on, and whenever no candidate folder matched, the default external storage
		// directory is used.
		return (root!=null ? root.getPath() : null);
	}
	
	@Override
	public boolean isExternalStorageAvailable() {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			return true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			// we can read, but we can't save..
			return true;
		}
		else {
			Logger.info("Storage", "External storage not available: " + storageState);
			return false;
		}
	}

	@Override
	public boolean isExternalStorageWritable() {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			return true;
		}
		else {
			Logger.info("Storage", "External storage not available: " + storageState);
			return false;
		}
	}
	
	@Override
	public StorageProperties getRecommendedStorageLocationFor(DataType in_dataType) throws UnsupportedValueException {
		switch (in_dataType) 
		{
			case DEVICEMGMT_BACKUP:
				return getRecommendedStorageLocationForDeviceMgmtBackups();
				
			default:
				throw new UnsupportedValueException(in_dataType);
		}
	}

	@Override
	public StorageProperties getStorageLocationForICD(StorageType in_storageType) {
		// Always returns null whatever storage type is passed.
		return null;
	}
	
	@Override
	public StorageProperties searchForExisting(DataType in_dataType, boolean searchForAllPossible)
	        throws IllegalArgumentException 
	{
	    // Always returns null whatever its arguments.
	    return null;
	}

	/**
	 * Static logic as to where backups should go 
	 * @return the location of ideal location storage
	 */
	private StorageProperties getRecommendedStorageLocationForDeviceMgmtBackups() {
		return getRootExternalStorageProperties();
	}

    /*
     * Retrieves the root directory of the data area for the external storage
     */
    public StorageProperties getRootExternalStorageProperties() {
        StorageProperties externalStorageProps = new StorageProperties();
        externalStorageProps.type = StorageType.EXTERNAL;

        externalStorageProps = getStorageState(externalStorageProps);

        // rootDir and dataDir are only filled in when storage is available; otherwise they keep
        // their defaults.
        if (externalStorageProps.isAvailable) {
            externalStorageProps.rootDir = getExternalStorageRoot();
            externalStorageProps.dataDir = FileUtils.buildPath(
                    externalStorageProps.rootDir,
                    "HCHB");

            // possibly create the data directory, if necessary & possible
            makeDataDirectory(externalStorageProps);
            externalStorageProps = getStorageStats(externalStorageProps);

        }

        return externalStorageProps;
    }


	@Override
	public StorageProperties getExternalStorageProperties() {
		StorageProperties retval = new StorageProperties();
		retval.type = StorageType.EXTERNAL;
		
		retval = getStorageState(retval);
		
		if (retval.isAvailable) {
			retval.rootDir = getExternalStorageRoot();
			// The app data folder is "HCHB/PointCare" under the chosen root, one level deeper than
			// the backup location.
			retval.dataDir = FileUtils.buildPath(retval.rootDir, "HCHB", "PointCare");
            retval.uninstallableDir = getExternalStorageUninstallable();
			
			// possibly create the data directory, if necessary & possible
			makeDataDirectory(retval);
			retval = getStorageStats(retval);
			
		}
			
		return retval;
	}

    private final String[] _deviceSpecificSDCardSubDirs = { "external_sd", "sd", "sdcard2", "ext_sd" };
    private final String[] _deviceSpecificSDCardTopDirs = { "/mnt/sdcard-ext", "/mnt/external", "/mnt/extSdCard" };


}
