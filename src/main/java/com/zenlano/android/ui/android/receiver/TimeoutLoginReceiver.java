/*
 * Starts the timeout login screen when a broadcast arrives, but only in the RSL or Pointcare
 * application. The action must equal the "INTENT_ACTION_TIMEOUT_LOGIN" resource string, and the
 * username and server_code extras are copied onto the new activity intent.
 */
package com.zenlano.android.ui.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlano.android.ui.android.view.TimeoutLoginActivity;
import com.zenlano.core.Client;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.constants.HCHBApplications;

public class TimeoutLoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String className = context.getApplicationInfo().className;
        // Both the running application's class name and the configured Client.Client must name the
        // same application; a match on only one of them does not count.
        boolean isRSLApp = className.equals(HCHBApplications.RSL.FullyQualifiedApplicationClassName) && Client.Client == HCHBApplications.RSL;
        boolean isPointCareApp = className.equals(HCHBApplications.Pointcare.FullyQualifiedApplicationClassName) && Client.Client == HCHBApplications.Pointcare;

        // Any other application ignores the broadcast.
        if(!isRSLApp && !isPointCareApp)
            return;

        String action = intent.getAction();
        if (action.equals(((IApplication)context.getApplicationContext()).getSystem().Resources().getResourceString("INTENT_ACTION_TIMEOUT_LOGIN")))
        {
            context.startActivity(getTimeoutActivityIntent(context, intent));
        }
    }

    private static Intent getTimeoutActivityIntent(Context context, Intent intent){
        Intent i = new Intent(context, TimeoutLoginActivity.class);
        // A receiver context is not an activity, so the new task flag is required to start an
        // activity from it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("username", intent.getStringExtra("username"));
        i.putExtra("server_code", intent.getStringExtra("server_code"));

        return i;
    }
}
