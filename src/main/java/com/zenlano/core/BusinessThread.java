/*
 * Runs posted Runnables one at a time, in FIFO order, on this single worker thread. post appends
 * to the queue under its lock and notifies. run waits while the queue is empty, removes the head
 * under the lock and runs it outside the lock. _processing tells other threads whether work is
 * pending or running. stopThread clears _running and posts a no-op to wake the worker.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IApplication;

import java.util.LinkedList;

public final class BusinessThread extends Thread
        implements Thread.UncaughtExceptionHandler
{
    private static final boolean STACKTRACE = DBG.ON;
    
    private final LinkedList<BusinessPost> _queue = new LinkedList<BusinessPost>();
    /**
     * True from the moment post is called until the worker finds the queue empty. It is volatile
     * so isProcessing on other threads sees changes.
     */
    private volatile boolean _processing = false;
    private volatile boolean _running = true;
    private final IApplication _app;

    public BusinessThread(IApplication app)
    {
        _app = app;
        setUncaughtExceptionHandler(this);
    }
    
    
    
    public boolean isProcessing()
    {
        return _processing;
    }
    
    
    
    public void post(Runnable run)
    {
        synchronized (_queue)
        {
            BusinessPost post = new BusinessPost(run);
            
            _queue.addLast(post);
            // Set here so isProcessing reports busy at once, before the worker has woken.
            _processing = true;
            _queue.notify();
        }
    }



    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                BusinessPost post;
                
                synchronized (_queue)
                {
                    // The loop re-checks after every wake-up, and interrupts are ignored, so the
                    // worker only leaves this loop with an item to take.
                    while (_queue.isEmpty())
                    {
                        try
                        {
                            _processing = false;
                            _queue.wait();
                        }
                        catch (InterruptedException ignore)
                        {
                        }
                    }
                    
                    // Set this first
                    _processing = true;
                    
                    post = _queue.removeFirst();
                }
                
                // Checked after dequeuing, so the item taken after stopThread is dropped, and
                // nothing still queued is run.
                if(!_running)
                {
                    return;
                }

                // run the business class
                post._run.run();
            }  // End while()
        }
        finally
        {
            // Clears the flag whether the loop ends through stopThread or because a task threw.
            _processing = false;
        }
    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // A throwing task ends the worker, so later posts are queued but never run.
        Logger.wtf("Uncaught Business", ex);
        _app.showUnCaughtExceptionErrorMessage(ex);
    }
    
    
    public void stopThread()
    {
        _running = false;
        
        // Wake the worker so it sees _running == false
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // NOP
            }
        });

        try
        {
            // Waits at most 3 seconds; a long-running task can leave the worker alive after this
            // returns.
            join(3000);
        }
        catch (InterruptedException ie)
        {
            Logger.warning("BusinessThread", ie);
        }
    }
    
    
    
    /*
     * Queued work item
     */
    
    private static final class BusinessPost
    {
        public final Runnable _run;
        public String _stack;

        public BusinessPost(Runnable run)
        {
            _run = run;
        }
    }
}
