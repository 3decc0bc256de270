/*
 * Package-private listener told when a view is created, along with its orientation.
 */
package com.zenlano.interfaces.events;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.OrientationType;

interface IBaseEventListener
{
	void onCreatedFromView(IBaseView baseView, OrientationType orientation);
	
}
