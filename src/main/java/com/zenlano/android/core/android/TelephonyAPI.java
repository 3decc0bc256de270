/*
 * Wraps the system TelephonyManager to report the network operator and network type, open the
 * dialer for a number, and log these values. The manager is looked up from the context on every
 * call.
 */
package com.zenlano.android.core.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.ITelephonyAPI;

import java.util.HashMap;
import java.util.Map;

public class TelephonyAPI implements ITelephonyAPI {

	private final Context _context;
	
	public TelephonyAPI(Context context) {
		_context = context;
	}
	
	private TelephonyManager telMgr() { 
		return ((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE));
	}
	
	@Override
	public String getNetworkOperator() {
		return telMgr().getNetworkOperator();
	}

	@Override
	public String getNetworkOperatorName() {
		return telMgr().getNetworkOperatorName();
	}

	@Override
	public int getNetworkType() {
		// Without READ_PHONE_STATE this returns 0, TelephonyManager's unknown network type, and
		// does not query the manager.
		if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return 0;
		}
		return telMgr().getNetworkType();
	}

	@Override
	public boolean dialPhoneNumber(String phoneNumber) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in. FLAG_ACTIVITY_NEW_TASK
			// lets it start from a context that is not an activity.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL)
					.setData(Uri.parse("tel:" + phoneNumber))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							  Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// Returns false when no app handles the intent, or when building or starting it
			// throws.
			if (dialIntent.resolveActivity(_context.getPackageManager()) != null) {
				_context.startActivity(dialIntent);
				return true;
			}
		}
		catch (Exception ex) {
			Logger.warning("Telephony", ex.getMessage());
		}
		return false;
	}
	
	@Override
	public void log() {
		Map<String,String> logData = new HashMap<String,String>();
		// Goes through getNetworkType, so logging still works without the phone-state permission
		// and records 0.
		logData.put("NetworkType",         Integer.toString(getNetworkType()));
		logData.put("NetworkOperator",     getNetworkOperator());
		logData.put("NetworkOperatorName", getNetworkOperatorName());
		Logger.info("Telephony", logData);
	}
}
