package com.zenlano.interfaces;

/**
 * The system clipboard.
 */
public interface IClipboardAPI
{
	/**
	 * Returns whether the copy succeeded; label describes the clip, and text is its content.
	 */
	boolean setClipboard(String label, String text);
}
