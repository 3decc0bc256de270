/*
 * Builds list adapters named in an intent extra and attaches them to a BaseView's list controls.
 * The constructor reads alternating control id and adapter class name entries and creates each
 * adapter by reflection. It wires any IBaseAdapter to the view and its _presenter, sets the
 * adapter on the control and records it in _adapterMap. Reflection failures are only logged.
 * AdapterHandler creates a single adapter by class name and rethrows any reflection failure.
 */
package com.zenlano.android.ui.base;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseAdapter;

/**
 * Establishes a connection between a BaseView and the list adapters on the screen.
 */
public class BVAdapterHandler
{
    /**
     * Key of a string-array extra whose entries alternate, e.g. {"12", "a.b.MyAdapter"} pairs
     * control id 12 with that adapter class.
     */
    public final static String BASE_VIEW_LISTADAPTER_TAG = "BaseView_ListAdapterTag";
    BaseView _baseView;

    public BVAdapterHandler(Intent intent, BaseView baseView)
    {
        _baseView = baseView;

        int controlId;
        String adapterClassName;
        // pairs of (control id, adapter class name)
        String[] adapterInfoArray = intent.getStringArrayExtra(BVAdapterHandler.BASE_VIEW_LISTADAPTER_TAG);

        for (int cntr = 0; cntr < adapterInfoArray.length; cntr += 2)
        {
            // This parse sits outside the try, so a non-numeric id ends the constructor with a
            // NumberFormatException.
            controlId = Integer.valueOf(adapterInfoArray[cntr]);
            adapterClassName = adapterInfoArray[cntr + 1];
            try
            {
                Object control = _baseView.getControl(controlId);
                // Ids with no control on the view are skipped without a log entry.
                if (control != null)
                {
                    // The adapter class needs an accessible no-argument constructor, or one of the
                    // reflection catches below logs it.
                    Object adapter = Class.forName(adapterClassName).newInstance();
                    if(adapter instanceof IBaseAdapter)
                    {
                        ((IBaseAdapter)adapter).setContext(_baseView);
                        ((IBaseAdapter)adapter).setPresenter(_baseView._presenter);
                        ((IBaseAdapter)adapter).setView(_baseView);
                        ((IBaseAdapter)adapter).setListViewId(controlId);
                    }
                    // Any control that is not an ExpandableListView is cast to ListView, and a
                    // failed cast reaches the generic catch.
                    if(control instanceof ExpandableListView)
                        ((ExpandableListView)control).setAdapter((ExpandableListAdapter)adapter);
                    else
                    {
                        ((ListView)control).setAdapter((ListAdapter)adapter);
                        ((ListView)control).setFastScrollEnabled(true);
                    }
                    // Keyed by control id, so a repeated id replaces the earlier adapter.
                    _baseView._adapterMap.put(controlId, adapter);
                }
            }
            catch (ClassNotFoundException ex)
            {
                Logger.error(this.getClass().getSimpleName(), ex);
            }
            catch (InstantiationException ex)
            {
                Logger.error(this.getClass().getSimpleName(), ex);
            }
            catch (IllegalAccessException ex)
            {
                Logger.error(this.getClass().getSimpleName(), ex);
            }
            catch (Exception ex)
            {
                // only rethrow when the control id is known in neither the portrait nor the landscape control map
                if (!_baseView._controlMap.containsKey(controlId) && !_baseView._controlMapLand.containsKey(controlId))
                {
                    // Other failures are swallowed when the id is in either control map.
                    throw new RuntimeException(ex);
                }
            }
        }

    }
    public static IBaseAdapter AdapterHandler(String adapterClassName)
    {
        try
        {
            // A class that does not implement IBaseAdapter fails this cast with an uncaught
            // ClassCastException.
            return (IBaseAdapter)Class.forName(adapterClassName).newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (InstantiationException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
