/*
 * Binds the shared web-based view to this app's view and control factories, its image and
 * animation maps, and its settings. View starts go through ViewFactory on the UI thread, control
 * mappings come from ControlFactory, resource ids resolve through RslUtilities, and the
 * assist-disable flag is read from Settings.
 */
package com.zenlano.android.rsl.framework;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.base.ControlMap;
import com.zenlano.android.ui.base.WebBaseView;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IViewType;
import com.zenlano.rsl.business.Settings;

/**
 * Web based view for RSL screens
 */
public class RslWebBaseView extends WebBaseView
{
    @Override
    public void startViewWithAnimationDerived(final IViewType vType, final IBasePresenter presenter, final int enterAnim, final int exitAnim)
    {
        // Starting the view and overriding its transition run in one posted runnable, so both
        // happen on the UI thread and in that order, even when this is called from another thread.
        BaseView.ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                ViewFactory.startView(vType, presenter, RslWebBaseView.this);
                overrideAnimation(enterAnim, exitAnim);
            }
        });
    }

    @Override
    public ControlMap createControlMapping(IViewType vType, IBasePresenter presenter)
    {
        return ControlFactory.getControlMapping(vType, presenter);
    }

    @Override
    public int getImageResourceID(int id)
    {
        return RslUtilities.getImageResourceID(id);
    }

    @Override
    public int getAnimationResourceID(int id)
    {
        return RslUtilities.getAnimationResourceID(id);
    }

    @Override
    protected boolean getAssistDisabled()
    {
        return Settings.DISABLE_GOOGLE_NOW.getValueAsBoolean();
    }
}
