/*
 * Declares map actions on IAddress values: showing several locations, getting a result list back,
 * showing one location, or navigating to a destination.
 */
package com.zenlano.interfaces;

import java.util.ArrayList;

public interface IMapAPI {
	public void showLocations(ArrayList<IAddress> addresses, int activityCode, IBaseView actv);
	public void  onMapActivityResult(ArrayList<IAddress> results);
	public boolean showNavigation(IAddress dstAddress);
	/**
	 * This overload adds a source address before the destination.
	 */
	public boolean showNavigation(IAddress srcAddress, IAddress dstAddress);
	public boolean showLocation(IAddress address);
	public void setActivity(Object value); 
}
