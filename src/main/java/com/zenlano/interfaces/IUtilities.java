/*
 * Translates an int resource ID into an animation or image resource ID.
 */
package com.zenlano.interfaces;

public interface IUtilities 
{
	int getAnimationRID(int pointcareRID);
    int getImageRID(int pointcareRID);
}
