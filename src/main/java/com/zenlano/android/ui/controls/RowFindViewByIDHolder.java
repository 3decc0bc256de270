/*
 * Holds a row view together with a map of its child views keyed by id, filled through addView and
 * read through getView.
 */
package com.zenlano.android.ui.controls;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class RowFindViewByIDHolder
{
    private final View _row;
    private final Map<Integer, View> _views;

    RowFindViewByIDHolder(View row)
    {
        _row = row;
        _views = new HashMap<Integer, View>();
    }

    /**
     * This constructor leaves the map null, so addView and getView throw NullPointerException on
     * such an instance.
     */
    public RowFindViewByIDHolder()
    {
        _row = null;
        _views = null;
    }

    public void addView(int id, View view){
        _views.put(id, view);
    }

    public View getView(int id){
        return _views.get(id);
    }

    public View getRow(){
        return _row;
    }
}
