package com.zenlano.interfaces;

import java.io.File;

/**
 * Description:
 *  Interface API for getting to both internal and external storage
 *  Including Directory structures and path information
 */
public interface IStorageAPI
{
    public static enum StorageType
    {
        UNKNOWN,
        EXTERNAL,
        DEVICE
    }

    public static enum DataType
    {
        UNKNOWN,
        DEVICEMGMT_BACKUP,
        MAINDATABASE,
        MAINDATABASEBACKUP,
        FDB_DI,
        FDB_PEM,
        HELPFILES,
        VALET,
        ICD
    }

    /**
     * Describes one storage location; the defaults describe an unknown, unavailable location with
     * no free space.
     */
    public static class StorageProperties
    {
        public StorageType type = StorageType.UNKNOWN;

        public boolean isAvailable = false;
        public boolean isReadOnly = false;
        public boolean hasEnoughSpace = true;

        public String fullpath = "";
        public String rootDir = "";
        public String dataDir = "";
        public String uninstallableDir = "";

        public long capacityInBytes = 0;
        public long freeSpaceInBytes = 0;

        public boolean hasEnoughSpaceForFile(String filename)
        {
            File f = new File(filename);

            return hasEnoughSpaceForFile(f);
        }

        /**
         * Returns false when the file's length cannot be read, since the exception is swallowed
         * and result stays false.
         */
        public boolean hasEnoughSpaceForFile(File f)
        {
            boolean result = false;
            try
            {
                long spaceNeeded = f.length();
                result = hasEnoughSpaceForFile(spaceNeeded);
            }
            catch (Exception ex)
            {
                // do nothing...
            }

            return result;
        }

        /**
         * Strict comparison: a file exactly as large as the free space does not fit, e.g. 100 free
         * bytes and a 100-byte file give false.
         */
        public boolean hasEnoughSpaceForFile(long sizeInBytes)
        {
            return freeSpaceInBytes > sizeInBytes;
        }
    }

    public static class SubDirectories
    {
        public static final String EXTERNAL_FDB = "FDB";
        /**
         * Internal paths are absolute, while the EXTERNAL_ names are bare folder names.
         */
        public static final String INTERNAL_FDB = "/HCHB/PointCare/FDB";

        public static final String EXTERNAL_ICD = "ICD";
        public static final String INTERNAL_RSL_ICD = "/HCHB/RSL/ICD";
        public static final String INTERNAL_POINTCARE_ICD = "/HCHB/PointCare/ICD";
		
        public static final String HELPFILES    = "Help";
        public static final String LOG          = "log";
    }

    public static class FileNames
    {
        public static final String FDB_DI = "fdbdi.db";
        public static final String FDB_PEM = "fdbpem.db";
    }

    boolean isExternalStorageAvailable();
    boolean isExternalStorageWritable();

    /**
     * Throws IllegalArgumentException for data types it cannot place.
     */
    StorageProperties getRecommendedStorageLocationFor(DataType dataType) throws IllegalArgumentException;

    StorageProperties searchForExisting(DataType dataType, boolean includeAVD) throws IllegalArgumentException;

    StorageProperties getExternalStorageProperties();
    StorageProperties getOnboardStorageProperties();

    /** Always returns what the small internal card's data directory is */
    String getOnboardStorageDataDir();

    /** Always returns what the small internal card's data root is */
    String getOnboardStorageDataRoot();

    /** Always returns what the large external card's data directory is */
    String getExternalStorageDataDir();

    /** Always returns what the large external card's root is */
    String getExternalStorageRoot();

    /**
     * Gets the correct location for where to store ICDs
     * @param icdStorageType - Type of storage the ICD lives on
     * @return Properties of the location for the ICD to be stored
     */
	StorageProperties getStorageLocationForICD(StorageType icdStorageType);
}
