package com.zenlano.android.ui.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.interfaces.IHCHBBroadcastReceiverHandler;

/**
 * Receives the app's own check-in broadcast (sent by BaseApplication.broadCastCheckIn when a
 * scheduled check-in is due) and hands it to the handler the application names for its action.
 */
public class CheckInReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Context appContext = context.getApplicationContext();
        // Only a BaseApplication can name a handler; under any other application the broadcast is
        // ignored.
        if (!(appContext instanceof BaseApplication))
            return;

        final IHCHBBroadcastReceiverHandler handler =
                ((BaseApplication) appContext).getBroadcastReceiverHandler(intent.getAction(), context, intent);
        // Null means the application has no handler for this action, and the broadcast is dropped.
        if (handler != null)
            handler.onReceive(context, intent);
    }
}
