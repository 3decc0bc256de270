package com.zenlano.core;

/**
 * A Runnable for the UI thread that a business thread can wait on: the waiter locks this object
 * and waits until isRunnableFinished() is true. run() runs runThis() and then marks it finished.
 */
public abstract class HSynchronousUIRunnable implements Runnable
{
    /**
     * Read and written only in synchronized methods, under the same monitor the waiter waits on.
     */
    private boolean _runnableFinished = false;

    public HSynchronousUIRunnable()
    {
    }

    /**
     * The work to do on the UI thread.
     */
    public abstract void runThis();

    @Override
    public void run()
    {
        try
        {
            runThis();
        }
        finally
        {
            // Even a failing runThis wakes the waiter, which would otherwise block for ever.
            setRunnableFinished();
        }
    }

    public final synchronized boolean isRunnableFinished()
    {
        return _runnableFinished;
    }

    /**
     * Marks the work done and wakes the thread waiting on this object.
     */
    public final synchronized void setRunnableFinished()
    {
        _runnableFinished = true;
        // The flag is set before the wake-up. A waiter that checks isRunnableFinished before
        // waiting cannot miss an earlier notify.
        notifyAll();
    }
}
