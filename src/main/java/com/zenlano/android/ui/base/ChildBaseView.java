package com.zenlano.android.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IViewType;

/**
 * The IBaseView of one child view group inside a BaseView, such as a table row with its own
 * presenter. Its controls are looked up inside the row through the row's ControlMap; everything
 * that needs an Activity (context, resources, starting views) goes to the BaseView that holds
 * the row. It is never started as an Activity itself.
 */
public class ChildBaseView extends BaseView
{
    private final ViewGroup _view;
    private final BaseView _parent;

    public ChildBaseView(final ControlMap controlMap, final ViewGroup view, final BaseView parent,
                         final IBasePresenter presenter)
    {
        _view = view;
        _parent = parent;
        // Set directly, because this view never goes through an Activity lifecycle.
        _presenter = presenter;
        // Copies the entries present now; mappings added to controlMap later are not seen here.
        _controlMap.putAll(controlMap.getMap());
    }

    /**
     * @return The row this view stands for
     */
    public ViewGroup getView()
    {
        return _view;
    }

    @Override
    public <T extends View> T findViewById(final int id)
    {
        // The lookup is limited to this row, so ids repeated in every row resolve to the control
        // in this row.
        return _view.findViewById(id);
    }

    @Override
    public Context getContext()
    {
        // The holding activity serves as the context for anything that needs one.
        return _parent;
    }

    @Override
    public Resources getResources()
    {
        return _parent.getResources();
    }

    @Override
    public Object getSystemService(final String name)
    {
        return _parent.getSystemService(name);
    }

    /**
     * The row is busy whenever the view holding it is.
     */
    @Override
    public boolean isViewBusy()
    {
        return _parent.isViewBusy();
    }

    @Override
    protected void startViewWithAnimationDerived(final IViewType viewType, final IBasePresenter nextPresenter,
                                                 final int animationIn, final int animationOut)
    {
        // Starting a view needs an Activity, so the holding view starts it with the same
        // animations.
        _parent.startViewWithAnimation(viewType, nextPresenter, animationIn, animationOut);
    }

    @Override
    public ControlMap createControlMapping(final IViewType viewType, final IBasePresenter presenter)
    {
        return _parent.createControlMapping(viewType, presenter);
    }

    @Override
    public int getImageResourceID(final int imageID)
    {
        return _parent.getImageResourceID(imageID);
    }

    @Override
    protected int getAnimationResourceID(final int animationId)
    {
        return _parent.getAnimationResourceID(animationId);
    }

    @Override
    protected boolean getAssistDisabled()
    {
        return _parent.getAssistDisabled();
    }
}
