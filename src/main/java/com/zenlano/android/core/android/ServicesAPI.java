/*
 * Hands byte content to other apps for viewing and manages the temporary files this needs.
 * openIntentWithData writes the bytes to a file in the temp folder of the external data directory,
 * turns it into a URI through the running application, and sends an ACTION_VIEW intent either to
 * whatever handles the type or to a handler picked from retrieveIntentHandlers. A completion
 * listener deletes each file shortly after the send, and cleanTempFiles clears the whole folder
 * and runs a wider storage cleanup. base64Encode is a standalone helper.
 */
package com.zenlano.android.core.android;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.zenlano.core.Client;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.cleanup.StorageCleanup;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IServicesAPI;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IntentHandler;
import com.zenlano.interfaces.ServicesException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServicesAPI implements IServicesAPI
{
    private final Context _context;
    private final ISystemAPI _system;
    /**
     * Shared by both PendingIntent builders, so both send paths use the same request code.
     */
    private static final int ACTIVITY_REQUEST_CODE = 9000;

    public ServicesAPI(Context context, ISystemAPI system)
    {
        _context = context;
        _system = system;
    }

    //region IServicesAPI implementation
    @Override
    public List<IntentHandler> retrieveIntentHandlers(String mimeType)
    {
        PackageManager pm = _context.getPackageManager();
        Intent lookupIntent = new Intent(Intent.ACTION_VIEW);
        lookupIntent.setType(mimeType);

        // An empty list comes back when nothing can view the type; each entry's package and class
        // names are what the second openIntentWithData overload takes.
        List<ResolveInfo> intentHandlers = pm.queryIntentActivities(lookupIntent, 0);
        List<IntentHandler> handlers = new ArrayList<IntentHandler>(intentHandlers.size());

        for (ResolveInfo intentHandler : intentHandlers)
        {
            handlers.add(new IntentHandler(intentHandler.activityInfo.packageName, intentHandler.activityInfo.name));
        }

        return handlers;
    }

    @Override
    public void openIntentWithData(byte[] data, String fileExtension, String mimeType) throws ServicesException
    {
        // A null file means the write failed and was already logged; the method then returns
        // without showing anything or throwing.
        final File tempFile = buildTempFile(data, fileExtension);

        if (tempFile != null)
        {
            Uri pdfURI = _system.RunningApplication().getFileProviderUri(tempFile);
            IntentSender.OnFinished finishListener = createOnFinishedDeleter(tempFile);
            openIntentChooser(pdfURI, mimeType, finishListener);
        }
    }

    @Override
    public void openIntentWithData(String packageName, String className, byte[] data, String mimeType, String fileExtension) throws ServicesException
    {
        final File tempFile = buildTempFile(data, fileExtension);

        if (tempFile != null)
        {
            Uri pdfURI = _system.RunningApplication().getFileProviderUri(tempFile);
            IntentSender.OnFinished finishListener = createOnFinishedDeleter(tempFile);

            openIntentActivity(new ComponentName(packageName, className), pdfURI, mimeType, finishListener);
        }
    }
    //endregion

    //region Helper Methods
    private IntentSender.OnFinished createOnFinishedDeleter(File tempFile)
    {
        // Copies the parameter into a final local so the anonymous classes below can capture it.
        final File tempFile1 = tempFile;
        return new IntentSender.OnFinished()
        {
            @Override
            public void onSendFinished(IntentSender intentSender, Intent intent, int i, String s, Bundle bundle)
            {
                // The finish callback runs on a handler bound to the main looper, so the wait
                // happens on a separate thread instead of blocking the main thread.
                Thread cleanUpThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Delete the temporary file after a delay.
                        try
                        {
                            // Keeps the file for 15 seconds after the send completes so the
                            // receiving app has time to open the granted URI; an interrupt cuts
                            // the wait short and the file is deleted at once.
                            Thread.sleep(15000);
                        }
                        catch (InterruptedException e)
                        {
                            Logger.warning("ServicesAPI", "Unable to sleep while waiting to delete a temporary file.");
                        }

                        tempFile1.delete();
                    }
                });
                // A daemon thread does not keep the process alive, so a pending deletion is
                // dropped if the app exits first.
                cleanUpThread.setDaemon(true);
                cleanUpThread.start();
            }
        };
    }

    @Override
    public void cleanTempFiles()
    {
        String tempDirPath = FileUtils.buildPath(_system.Storage().getExternalStorageDataDir(), "temp");
        File tempDir = new File(tempDirPath);
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // temp folder is skipped.
        if (tempDir.listFiles() != null)
        {
            File[] tempFiles = new File(tempDirPath).listFiles();
            for (File file : tempFiles)
            {
                file.delete();
            }
        }

        // Runs even when there was no temp folder to clear.
        cleanUpFilesFrom2021Api30Rollback();
    }

    private void cleanUpFilesFrom2021Api30Rollback()
    {
        IStorageAPI.StorageProperties storageProperties = _system.Storage().getExternalStorageProperties();
        File workingDirectory = new File(storageProperties.rootDir);
        // StorageCleanup runs over the external storage root with the client name and the shared
        // logger.
        StorageCleanup cleanUp = new StorageCleanup(workingDirectory, Client.Client.toString(), Logger.getLogInstance());
        cleanUp.cleanUp();
    }

    @Override
    public File buildTempFile(byte[] data, String fileExtension)
    {
        HDateTime now = new HDateTime();
        // The name is the current time plus the extension, e.g. temp/<time>.pdf; two calls with
        // the same time value write the same path and the second overwrites the first.
        String filePath = FileUtils.buildPath(_system.Storage().getExternalStorageDataDir(), "temp", now.getTime() + "." + fileExtension);
        File tempFile = null;

        try
        {
            // Parent folders are created first so the stream can open a file in a temp folder that
            // does not exist yet.
            FileUtils.createDirectoriesFromFilePath(filePath);

            FileOutputStream out = new FileOutputStream(filePath);
            out.write(data);
            out.flush();
            out.close();

            tempFile = new File(filePath);

            try
            {
                // Registers deletion at VM exit as a further cleanup route besides the finish
                // listener and cleanTempFiles.
                tempFile.deleteOnExit();
            }
            catch (Exception e)
            {
                Logger.warning("ServicesAPI", "Unable to delete temporary file, should have already been deleted");
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.error("ServicesAPI", e);
        }
        catch (IOException e)
        {
            Logger.error("ServicesAPI", e);
        }

        // null when any I/O step failed.
        return tempFile;
    }


    /**
     * Sends an implicit ACTION_VIEW intent, so the system picks the viewer; wrapping it in a
     * PendingIntent lets finishListener run once the send is done.
     */
    private void openIntentChooser(Uri pdfUri, String mimeType, IntentSender.OnFinished finishListener) throws ServicesException
    {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, mimeType);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the receiving app read access to the content URI, which it could not open
        // otherwise.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PendingIntent pendingIntent;

        // Newer Android versions require an explicit mutability flag on a PendingIntent, and
        // FLAG_IMMUTABLE exists only from API 23, hence the version split.
        if (Build.VERSION.SDK_INT >= 23)
        {
            pendingIntent = PendingIntent.getActivity(_context, ACTIVITY_REQUEST_CODE, pdfIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(_context, ACTIVITY_REQUEST_CODE, pdfIntent, 0);
        }

        IntentSender sender = pendingIntent.getIntentSender();
        try
        {
            // The callback is posted to the main looper; a failed send becomes a ServicesException
            // and no deletion is scheduled for the file.
            sender.sendIntent(_context, 0, pdfIntent, finishListener, new Handler(_context.getMainLooper()));
        }
        catch (IntentSender.SendIntentException e)
        {
            throw new ServicesException("Error opening intent to view the file.");
        }
    }

    @Override
    public String base64Encode(byte[] data)
    {
        // NO_WRAP yields a single line with no inserted line breaks.
        String base64Content = Base64.encodeToString(data, Base64.NO_WRAP);
        return base64Content;
    }

    private void openIntentActivity(ComponentName intentHandler, Uri uri, String mimeType, IntentSender.OnFinished finishListener) throws ServicesException
    {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // The explicit component sends the intent straight to the chosen handler instead of
        // resolving it against other apps.
        pdfIntent.setComponent(intentHandler);
        pdfIntent.setDataAndType(uri, mimeType);
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 23)
        {
            pendingIntent = PendingIntent.getActivity(_context, ACTIVITY_REQUEST_CODE, pdfIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(_context, ACTIVITY_REQUEST_CODE, pdfIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        IntentSender sender = pendingIntent.getIntentSender();
        try
        {
            sender.sendIntent(_context, 0, pdfIntent, finishListener, new Handler(_context.getMainLooper()));
        }
        catch (IntentSender.SendIntentException e)
        {
            throw new ServicesException("Error opening intent to view the file.");
        }
    }
    //endregion Helper Methods
}
