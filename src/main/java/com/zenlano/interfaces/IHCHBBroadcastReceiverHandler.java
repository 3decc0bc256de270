package com.zenlano.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * The application's handling of one broadcast action, which a broadcast receiver hands the
 * broadcast to.
 */
public interface IHCHBBroadcastReceiverHandler
{
	/**
	 * Called from the receiver's onReceive, so it runs on the main thread and should return
	 * quickly.
	 */
	public void onReceive(Context context, Intent intent);
}
