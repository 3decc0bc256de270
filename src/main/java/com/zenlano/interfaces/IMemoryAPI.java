package com.zenlano.interfaces;

/**
 * Memory figures, in bytes.
 */
public interface IMemoryAPI
{
	long getFreeMemory();
	/**
	 * In bytes, like getFreeMemory; the limit applies to this application, not the whole device.
	 */
	long getPerApplicationMemoryLimit();
	void log();
}
