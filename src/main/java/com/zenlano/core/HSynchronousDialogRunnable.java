package com.zenlano.core;

/**
 * An HSynchronousUIRunnable whose runThis() only shows a dialog: it is not finished when runThis()
 * returns but when the dialog delivers its result and setRunnableFinished() is called
 * (BaseView.ThreadLock.notifyBusiness()).
 */
public abstract class HSynchronousDialogRunnable extends HSynchronousUIRunnable
{
    public HSynchronousDialogRunnable()
    {
        super();
    }

    @Override
    public void run()
    {
        // No setRunnableFinished here: the waiter stays blocked until the dialog's answer calls
        // it.
        runThis();
    }
}
