package com.zenlano.interfaces.events;

import java.util.List;

/**
 * Told which zones of a touch map were touched.
 */
public interface IWoundMapTouchEvent
{
	/**
	 * @param zones
	 *            the ids of the zones under the touch.
	 */
	void notifyTouchedZones(List<Integer> zones);
}
