/*
 * Declares the presenter half of a view and presenter pair. A presenter listens for events, is
 * bound to one IBaseView, receives back, close and child-finished notices, and reports a result
 * code, a log tag and the app permissions it needs.
 */
package com.zenlano.interfaces;

import com.zenlano.interfaces.constants.AppPermission;
import com.zenlano.interfaces.events.IEventListener;

import java.util.List;

public interface IBasePresenter extends IEventListener {
	public static int RESERVED_PRESENTER_ID_BASE = 1500000;
	
	public enum CancelQueryBehavior
	{
		LEAVE,
		STAY,
		ASK_LEAVE_SAVE_OR_STAY,
	}
	
	void setView(IBaseView view);

	boolean viewIsInvalid();

	void onBackRequestedFromView();
	
	void viewHasBeenClosed(boolean wasCanceled);
	
	void childFinished(IBasePresenter childView);

	IBaseView getView();
	
	int getResultCode();
	
	int hashCode();
	
	String logTag();

	List<AppPermission> getRequiredAppPermissions();
}
