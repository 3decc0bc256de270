/*
 * Runs a foreground service whose single persistent notification shows the app name and a status
 * line. Its static fields (name, icon, target activity, default idle text) must be set before the
 * service starts, because onStart reads them to build the tap intent and the first notification
 * passed to startForeground. Later status changes rebuild the notification and post it under the
 * same id, but skip the rebuild when the new text equals the current one ignoring case. The binder
 * hands in-process callers this service instance.
 */
package com.zenlano.android.core.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.zenlano.core.Logger;

public class BackgroundService extends Service
{
    private final static String TAG = "BackgroundService";

    private final static int REQUEST_CODE_NONE = 0;
    private final static int FLAG_NONE = 0;
    // Identifier of the "service is running" notification in the notification bar
    private final static int APPLICATION_SERVICE = 9009;



    private final IBinder _binder = new BackgroundServiceBinder();
    private Notification _notification;
    /**
     * Last status text shown; the set methods compare against it to skip redundant notification
     * updates.
     */
    private String _currentNotificationStatus = "";

    public class BackgroundServiceBinder extends Binder
    {
        BackgroundService getService()
        {
            return BackgroundService.this;
        }
    }

    /**
     * Builds a fresh notification on every call. On Android O and later a channel is required, so
     * the channel is registered each time before the builder is created with its id.
     */
    private Notification createNotification(int notificationIconResource, String notificationStatus, NotificationManager notificationManager) {
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String TEMP_CHANNEL_ID = CHANNEL_ID;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TEMP_CHANNEL_ID,  NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_ID);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else {
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(notificationIconResource)
               .setContentTitle(AppName)
               .setContentText(notificationStatus )
               .setContentIntent(_notificationContentIntent);

        Notification n = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        n.flags |= Notification.FLAG_NO_CLEAR;

        return n;
    }

    private static String CHANNEL_ID = "RSL_FG_CHANNEL";
    private PendingIntent _notificationContentIntent;
    private void notifyApplicationStartup(int notificationIconResource, Class<?> notificationClass)
    {
        Intent notificationIntent = new Intent(getApplicationContext(), notificationClass);

        // FLAG_IMMUTABLE is only defined from API 23, so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _notificationContentIntent = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_NONE, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            _notificationContentIntent = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_NONE, notificationIntent, FLAG_NONE);
        }

        // Recorded before the first notification, so a setIsIdle call right after startup finds
        // the text unchanged and posts nothing.
        _currentNotificationStatus = DefaultIdleNotificationStatus;

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = createNotification(notificationIconResource, DefaultIdleNotificationStatus, notificationManager);

        Logger.info(TAG, "Starting foreground service for " + AppName);

        // Uses the same id as setLatestNotificationStatus, so each later notify replaces this
        // notification instead of adding another.
        startForeground(APPLICATION_SERVICE, notification);
    }

    public void setIsIdle()
    {
        if(!_currentNotificationStatus.equalsIgnoreCase(DefaultIdleNotificationStatus))
        {
            _currentNotificationStatus = DefaultIdleNotificationStatus;
            setLatestNotificationStatus(NotificationIconResource, _currentNotificationStatus);
        }
    }
    //Update the icon/status message
    public void setLatestNotificationStatus(int notificationIconResource, String notificationStatus)
    {
        // Does not update _currentNotificationStatus; the set methods record it themselves before
        // calling here.
        Logger.verbose(TAG, "Setting latest notification info: " + notificationStatus);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = createNotification(notificationIconResource, notificationStatus, notificationManager);

        try {
            notificationManager.notify(APPLICATION_SERVICE, notification);
        }
        catch (Throwable t) {
            // Something went wrong with manually setting the notification.
            // This should not disrupt the actual work or cause unpleasantries with the user.
            Logger.warning(TAG, t);
        }
    }


    /**
     * This method and setBusyNotification both redraw with the stored static icon, so these calls
     * cannot change the icon after startup.
     */
    public void setIdleNotification(String notificationStatus)
    {
        if(!_currentNotificationStatus.equalsIgnoreCase(notificationStatus))
        {
            _currentNotificationStatus = notificationStatus;
            setLatestNotificationStatus(NotificationIconResource, _currentNotificationStatus);
        }
    }
    public void setBusyNotification(String notificationStatus)
    {
        if(!_currentNotificationStatus.equalsIgnoreCase(notificationStatus))
        {
            _currentNotificationStatus = notificationStatus;
            setLatestNotificationStatus(NotificationIconResource, _currentNotificationStatus);
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        Logger.info(TAG, "BackgroundService successfully started");

        // onStart runs on each start request, so every startService call rebuilds the intent and
        // calls startForeground again.
        notifyApplicationStartup(NotificationIconResource, NotificationClass);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return _binder;
    }

    public void shutdown()
    {
        //cancel the current notification
        stopForeground(true);

        // Ends the service once the notification has been removed; bound clients may keep it alive
        // until they unbind.
        stopSelf();
    }

    public static String AppName;
    public static String DefaultIdleNotificationStatus;
    public static int NotificationIconResource          = 0;
    public static Class<?> NotificationClass            = null;

    public static void setAppName(String appName)
    {
        AppName = appName;
    }
    public static void setNotificationIconResource(int resource)
    {
        NotificationIconResource = resource;
    }
    public static void setNotificationClass(Class<?> notificationClass)
    {
        NotificationClass = notificationClass;
    }
    public static void setDefaultIdleNotification(String text)
    {
        DefaultIdleNotificationStatus = text;
    }


}
