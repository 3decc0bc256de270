/*
 * Turns every received broadcast into a call to the subclass's onRefreshBroadcastReceived,
 * ignoring the intent's action and extras.
 */
package com.zenlano.android.rsl.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CalendarRefreshBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        onRefreshBroadcastReceived();
    }

    public abstract void onRefreshBroadcastReceived();
}
