/*
 * Starts BackgroundService and relays status changes to it. startup copies the notification
 * settings into the service's static fields, binds to get the in-process binder, and then starts
 * the service. The status methods post work to the UI thread through the application's postToUI
 * and reach the service through that binder. Updates that run before the binding connects are
 * dropped, not queued.
 */
package com.zenlano.android.core.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.zenlano.interfaces.IBackgroundServiceAPI;

public class BackgroundServiceAPI implements IBackgroundServiceAPI
{
    private BackgroundService.BackgroundServiceBinder _serviceBinder;
    private BaseApplication _app;

    public BackgroundServiceAPI(BaseApplication app)
    {
        _app = app;
    }
    
    @Override
    public void startup(String appName,
                           Object contextObject,
                           int notificationIconResource,
                           Class<?> notificationClass,
                           String defaultIdleNotification)
    {
        //Need to do this BEFORE we start up
        BackgroundService.setNotificationClass(notificationClass);
        BackgroundService.setNotificationIconResource(notificationIconResource);
        BackgroundService.setAppName(appName);
        BackgroundService.setDefaultIdleNotification(defaultIdleNotification);

        // contextObject must be an Android Context; anything else throws ClassCastException here.
        Context context = (Context)contextObject;
        
        Intent startServiceIntent = new Intent(context, BackgroundService.class);
        
        ServiceConnection conn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // Stays null until the connection arrives; the posted UI runnables check it
                // before use.
                _serviceBinder = (BackgroundService.BackgroundServiceBinder)binder;
            }
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        };
        
        //bind to the service - this won't necessarily start it up
        context.bindService(startServiceIntent, conn, Context.BIND_AUTO_CREATE);
        
        //this actually starts the service
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the platform requires a service started this way to call
            // startForeground soon afterwards, which BackgroundService does in onStart.
            context.startForegroundService(startServiceIntent);
        }
        else {
            context.startService(startServiceIntent);
        }
    }
    
    @Override
    public void setIsIdle()
    {
        // Runs on the UI thread; does nothing if the bind has not completed yet.
        _app.postToUI(new Runnable(){
            @Override
            public void run()
            {
                if(null != _serviceBinder)
                {
                    _serviceBinder.getService().setIsIdle();
                }
            }
        });
    }
    
    @Override
    public void shutdown()
    {
        // Unlike the status methods, this runs on the calling thread, and it does nothing before
        // the binding has connected.
        if(null != _serviceBinder)
        {
            BackgroundService service = _serviceBinder.getService();
            if(null != service)
            {
                service.shutdown();
            }
        }
    }
    
    @Override
    public void setIdleNotification(final String notificationStatus)
    {
        // Same deferral as setIsIdle; the status text is captured in the runnable and passed on
        // unchanged.
        _app.postToUI(new Runnable(){
            @Override
            public void run()
            {
                if(null != _serviceBinder)
                {
                    _serviceBinder.getService().setIdleNotification(notificationStatus);
                }
            }
        });
    }
    
    @Override
    public void setBusyNotification(final String notificationStatus)
    {
        // Mirrors setIdleNotification but calls the busy variant on the service.
        _app.postToUI(new Runnable(){
            @Override
            public void run()
            {
                if(null != _serviceBinder)
                {
                    _serviceBinder.getService().setBusyNotification(notificationStatus);
                }
            }
        });
    }
}
