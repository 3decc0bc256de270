/*
 * Runnable that can also be handed an IQueryResult through setQueryResult.
 */
package com.zenlano.interfaces;

public interface IDatabaseRunnable extends Runnable {
	public void setQueryResult(IQueryResult queryResult );
}
