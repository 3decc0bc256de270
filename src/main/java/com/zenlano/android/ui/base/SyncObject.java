package com.zenlano.android.ui.base;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.core.HSynchronousDialogRunnable;
import com.zenlano.core.HSynchronousUIRunnable;

/**
 * The hand-over point between the UI thread and the business thread (BaseView.ThreadLock).
 *
 * Posts go through the BaseApplication's UI handler and business thread. A business thread that
 * shows a blocking dialog posts an HSynchronousDialogRunnable with postToUIAndWait; the wait ends
 * when the UI thread has put the dialog's answer into the payload and called notifyBusiness.
 * The payload is the one slot shared by both threads: it holds the dialog being shown and then
 * its answer.
 */
public class SyncObject
{
    /**
     * Volatile because both threads read it without taking a lock.
     */
    private volatile BaseApplication _application;

    /** Raised while a new view is being started, so that taps on the old view are dropped. */
    private volatile boolean _viewIsInitializing = false;

    /**
     * Guarded by this object's lock: both threads reach it only through the synchronized accessors
     * below.
     */
    private Object _payload;

    /** The dialog runnable the business thread is waiting on, until notifyBusiness ends it. */
    private HSynchronousDialogRunnable _waitingDialog;

    public void setApplication(final BaseApplication application)
    {
        _application = application;
    }

    public BaseApplication getApplication()
    {
        return _application;
    }

    /**
     * setApplication must have run first; a post on a null application throws
     * NullPointerException.
     */
    public void postToUI(final Runnable runnable)
    {
        _application.postToUI(runnable);
    }

    public void postToBusiness(final Runnable runnable)
    {
        _application.postBusiness(runnable);
    }

    /**
     * Runs the runnable on the UI thread and blocks until it is finished. For an
     * HSynchronousDialogRunnable that is when notifyBusiness is called, not when runThis returns.
     */
    public void postToUIAndWait(final HSynchronousUIRunnable runnable)
    {
        // The dialog is recorded before the post, so a notifyBusiness that runs as soon as the UI
        // thread shows the dialog still finds it.
        if (runnable instanceof HSynchronousDialogRunnable)
        {
            synchronized (this)
            {
                _waitingDialog = (HSynchronousDialogRunnable) runnable;
            }
        }
        _application.postToUIAndWait(runnable);
    }

    /**
     * Called on the UI thread once a dialog has its answer in the payload: wakes the business
     * thread waiting in postToUIAndWait.
     */
    public void notifyBusiness()
    {
        final HSynchronousDialogRunnable dialog;
        // Taking and clearing under the lock wakes one dialog at most once; a second
        // notifyBusiness finds null and does nothing.
        synchronized (this)
        {
            dialog = _waitingDialog;
            _waitingDialog = null;
        }
        // Called after this lock is released, so this lock and the runnable's lock are never held
        // together.
        if (dialog != null)
            dialog.setRunnableFinished();
    }

    /**
     * @return {@code true} while the business thread has work, or while a view is being started.
     */
    public boolean isProcessing()
    {
        // Read once into a local, so the null check and the call use the same value even if
        // setApplication runs in between.
        final BaseApplication application = _application;
        return _viewIsInitializing || (application != null && application.isProcessing());
    }

    public void setViewIsInitializing(final boolean initializing)
    {
        _viewIsInitializing = initializing;
    }

    public synchronized void setPayload(final Object payload)
    {
        _payload = payload;
    }

    /**
     * Replaces whatever the payload holds (usually the dialog that is answering) with its answer.
     */
    public synchronized void setNewPayload(final Object payload)
    {
        _payload = payload;
    }

    public synchronized Object getPayload()
    {
        return _payload;
    }

    /**
     * Read and clear under one lock, so an answer is handed over only once.
     */
    public synchronized Object getAndRemovePayload()
    {
        final Object payload = _payload;
        _payload = null;
        return payload;
    }
}
