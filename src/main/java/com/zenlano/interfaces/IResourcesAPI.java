/*
 * Declares color and string lookups by resource name, plus a fixed drawable directory path
 * constant.
 */
package com.zenlano.interfaces;

public interface IResourcesAPI {
	public static final String HTML_IMAGE_RESOURCE_DIRECTORY = "res/drawable"; 
	
	public int getResourceColor(String resourceName);
	public String getResourceString(String resourceName);
}
