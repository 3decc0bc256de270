/*
 * Runnable that runs the subclass's runThis only when its presenter reports a valid view and the
 * view was not already processing when the runnable was created; otherwise it calls onCannotRun,
 * which does nothing by default. The processing flag is sampled once in the constructor, and
 * subclasses can ignore it by overriding checkWasProcessingAtCreation to return false.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;

public abstract class HPresenterRunnable implements Runnable
{
    protected final IBaseView _baseView;
    protected final IBasePresenter _presenter;
    final boolean _wasProcessingAtCreation;

    public HPresenterRunnable(IBasePresenter presenter)
    {
        _baseView = null;
        _presenter = presenter;
        _wasProcessingAtCreation = false;
    }
    
    public HPresenterRunnable(IBaseView baseView)
    {
        _baseView = baseView;
        _wasProcessingAtCreation =  baseView != null ? baseView.isProcessing() : false;
        _presenter = baseView != null ? baseView.getPresenter() : null;
    }
    
    public HPresenterRunnable(IBaseView baseView, IBasePresenter presenter)
    {
        _baseView = baseView;
        _wasProcessingAtCreation =  baseView != null ? baseView.isProcessing() : false;
        _presenter = presenter;
    }
    
    public final void run()
    {
        if(canRunOnPresenter())
            runThis();
        else 
            onCannotRun();
    }

    private boolean canRunOnPresenter()
    {
        return isViewValid() && !wasProcessingAtCreation();
    }

    private boolean wasProcessingAtCreation()
    {
       return checkWasProcessingAtCreation() && _wasProcessingAtCreation;
    }

    public boolean isViewValid()
    {
        // A null presenter counts as an invalid view, so runThis never runs.
        return _presenter != null ? !_presenter.viewIsInvalid() : false;
    }

    public IBasePresenter getPresenter()
    {
        return _presenter;
    }
    
    public abstract void runThis();

    protected boolean checkWasProcessingAtCreation()
    {
        return true;
    }

    public void onCannotRun() {};
}
