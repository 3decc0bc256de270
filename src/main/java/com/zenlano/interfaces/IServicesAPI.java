package com.zenlano.interfaces;

import java.io.File;
import java.util.List;

public interface IServicesAPI
{
    /**
     * Age after which cleanTempFiles may delete a temp file: 15000 ms is 15 seconds.
     */
    public static final int TEMP_FILE_TIME_TO_DELETION_IN_MILLIS = 15000;  //15 seconds

    /**
     * Opens an intent for the given package and class, carrying the data with the given media
     * type; failures surface as ServicesException.
     */
    void openIntentWithData(String packageName, String className, byte[] data, String mimeType, String fileExtension) throws ServicesException;

    @SuppressWarnings("dep-ann")
	void openIntentWithData(byte[] data, String fileExtension, String mimeType) throws ServicesException;

    String base64Encode(byte[] data);

    /**
     * Creates a temp file that will be cleaned up automatically
     * by the system.
     * @param data - content to be written to the file
     * @param fileExtension - File name extension
     */
    File buildTempFile(byte[] data, String fileExtension);

    /**
     * This method will find any files that were saved to the cache and
     * delete any that were created more than 15 seconds ago.
     */
    void cleanTempFiles();

    /**
     * Will retrieve the list of handlers for a given MIME type.
     *
     * @param [in] String mimeType - MIME type to get handlers for
     * @return List of intent handlers
     */
    List<IntentHandler> retrieveIntentHandlers(String mimeType);
}
