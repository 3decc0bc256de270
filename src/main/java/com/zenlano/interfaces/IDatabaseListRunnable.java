/*
 * Marker subtype of Runnable that adds no methods of its own.
 */
package com.zenlano.interfaces;

public interface IDatabaseListRunnable extends Runnable {
}
