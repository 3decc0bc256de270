package com.zenlano.android.ui.android.receiver;

import android.content.Context;
import android.content.Intent;

import com.zenlano.android.core.android.CheckInHelper;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IHCHBBroadcastReceiverHandler;

/**
 * Handles the check-in broadcast: the device checks in with the server now, through the app's
 * check-in helper, on the business thread.
 */
public class CheckInBroadCastReceiverHandler implements IHCHBBroadcastReceiverHandler
{
    /**
     * Returns at once. The check-in runs later on the business thread, not on the main thread that
     * delivers broadcasts. The cast requires the application to implement IApplication.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ((IApplication) context.getApplicationContext()).postBusiness(new Runnable()
        {
            @Override
            public void run()
            {
                CheckInHelper.getInstance().checkIn();
            }
        });
    }
}
