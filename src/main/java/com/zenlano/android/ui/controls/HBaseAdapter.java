package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.core.HObject;
import com.zenlano.interfaces.IBaseAdapter;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IMultiSelect;

import java.util.HashMap;
import java.util.Map;

/**
 * List adapter that fetches counts and items from a presenter by list id, and shows a single
 * "Loading..." row while loading is stopped. Call setContext and setView before the first getView;
 * the multi-select paths also need setView(IMultiSelect).
 */
public abstract class HBaseAdapter extends BaseAdapter implements IBaseAdapter
{
    public static int TAG_LISTVIEW_ID;
    // Tag Position Value
    public static int TAG_ROW_POSITION;


    protected Context _context;
    protected BaseApplication _app;
    protected IBasePresenter _presenter;
    protected IBaseView _view;
    protected IMultiSelect _multiSelect;
    protected int _listViewPresenterId = -1;
    private LayoutInflater _layoutInflater = null;
    protected boolean _isMultiSelectMode = false;


    // Cached Tag IDs
    protected int _MultiSelectTypesROWID = 0;
    protected int _MultiSelectTypesLAYOUTHOLDERID = 0;

    // Child Codes Converter (Child inconsistant codes to consecutive -- for providing to BaseExpandableListAdapter to calculate)
    protected final Map<Integer, Integer> _childTypeMap = new HashMap<Integer, Integer>();

    // --------------------------------------------------------------------------------
    //  Special Logic to prevent refreshing adapter when it really shouldn't be loading
    //--------------------------------------------------------------------------------
    protected volatile boolean _adapterCanLoad = false;
    /**
     * Guards _adapterCanLoad together with the presenter calls, so a count and its row views come
     * from the same state.
     */
    protected final Object _lock = new Object();

    // CALL WHEN DATA IS EXPECTED TO CHANGE (sort of like Screen Disabled Flag)
    public void stopAdapter()
    {
        synchronized (_lock)
        {
            _adapterCanLoad = false;

            // Reload the list
            this.notifyDataSetChanged();
        }
    }

    // CALL WHEN DATA UPDATE IS DONE
    public void startAdapter()
    {
        synchronized (_lock)
        {
            _adapterCanLoad = true;

            // Reload the list
            this.notifyDataSetChanged();
        }
    }

    /**
     * True whenever a multi-select handler is attached, regardless of _isMultiSelectMode.
     */
    public boolean isMultiSelectMode() { return _multiSelect != null; }

    public void showSelectionState( View rowPlayView, int position )
    {
        boolean b = _multiSelect.getMultiSelectSelectedState( position );
        _multiSelect.multiSelectToggleSelector( rowPlayView, position , b);
    }

    public void showSelectorIfEnabled( View rowView, int position, boolean isMultiSelect)
    {
        _multiSelect.multiSelectSelectorVisibility(rowView, position, isMultiSelect);
    }

    /**
     * Returns convertView as is only when its multi-select tag matches the current mode. A row of
     * the other kind is rebuilt.
     */
    protected View checkMultiSelect( View convertView, int rowResId, int position , boolean isMultiSelectAvailableForThisRow)
    {
        // Inflate the Normal Way
        if( convertView == null )
            return this.inflateOrRecycleRow( null, rowResId, position, isMultiSelectAvailableForThisRow );

        if( !isMultiSelectMode() )
        {
            if( convertView.getTag( this._MultiSelectTypesROWID ) != null  )
                return this.inflateOrRecycleRow( convertView, rowResId, position, isMultiSelectAvailableForThisRow );

            // Just give the View back
            return convertView;
        }

        if( convertView.getTag( this._MultiSelectTypesROWID ) == null )
            return this.inflateOrRecycleRow( convertView, rowResId, position, isMultiSelectAvailableForThisRow );

        this.showSelectorIfEnabled( convertView, position, isMultiSelectAvailableForThisRow );
        this.showSelectionState( convertView, position);

        return convertView;
    }

    protected View inflateOrRecycleRow( View convertView, int rowResId, int position, boolean isMultiSelectRow )
    {
        synchronized (_lock)
        {

            // While stopped, the placeholder is always newly inflated and any recycled view is
            // dropped.
            if (!_adapterCanLoad)
            {
                // Inflate place holder row
                convertView = _layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

                // Get the text view and set the text
                final TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
                textView.setText("Loading...");
                textView.setTag("Loading...");

            }
            else
            {
                if (isMultiSelectMode())
                {
                    // The row id passed here is the multi-select wrapper's layout, so a wrapper is
                    // recycled only when its view id equals that layout.
                    final View multiSelectRow = inflateinflateOrRecycleRow(convertView, _MultiSelectTypesROWID, position);

                    // A newly inflated multi-select row still needs the actual row placed into its holder
                    if (multiSelectRow != convertView)
                    {
                        final ViewGroup vg = (ViewGroup) multiSelectRow.findViewById(_MultiSelectTypesLAYOUTHOLDERID);

                        View rowInflated = _layoutInflater.inflate(rowResId, vg, false);

                        vg.addView(rowInflated);

                        // This tag marks the row as a multi-select wrapper for checkMultiSelect.
                        multiSelectRow.setTag(this._MultiSelectTypesROWID, true);
                    }

                    convertView = multiSelectRow;

                    this.showSelectorIfEnabled(convertView, position, isMultiSelectRow);
                    this.showSelectionState(convertView, position);

                }
                else
                {
                    convertView = inflateinflateOrRecycleRow(convertView, rowResId, position);
                }
            }

            return convertView;
        }

    }

    private View inflateinflateOrRecycleRow( View convertView, int rowResId, int position )
    {
        View v = convertView;

        // The layout resource id is stored as the view id, so a recycled view is reused only if it
        // came from the same layout.
        if( v == null || v.getId() != rowResId )
        {
            v = _layoutInflater.inflate(rowResId, null);
            v.setId( rowResId );
        }

        // Lets click handlers find the row's position from the view.
        v.setTag(HBaseAdapter.TAG_ROW_POSITION, position);

        return v;
    }

    // -----------------------------------------------------------------------
    // Interface methods that MUST be implemented for Android SDK
    // Get the BaseActivity via the abstract reference class
    // -----------------------------------------------------------------------

    public void setContext(Object context)
    {
        _context = (Context)context;
        _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _app = (BaseApplication)((Activity)_context).getApplication();
    }

    // -----------------------------------------------------------------------
    // Presenter property
    // -----------------------------------------------------------------------

    public void setPresenter(IBasePresenter presenter)
    {
        _presenter = presenter;
    }

    // -----------------------------------------------------------------------
    // View property
    // -----------------------------------------------------------------------

    public void setView( IBaseView view )
    {
        // setView must run before multi-select rows are built, because the tag ids stay 0 until
        // then.
        _view = view;

        // Resolve the multi-select row and layout holder tag IDs
        _MultiSelectTypesROWID = ((BaseView)_view).getResourceID( 777444111 );
        _MultiSelectTypesLAYOUTHOLDERID = ((BaseView)_view).getResourceID( 777444113 );
    }

    public void setView( IMultiSelect view )
    {
        _multiSelect = view;
    }

    // -----------------------------------------------------------------------
    // ListPresenterID property
    // -----------------------------------------------------------------------

    public void setListViewId(int listId)
    {
        _listViewPresenterId = listId;
    }

    // -----------------------------------------------------------------------
    // Get the count from the presenter
    // -----------------------------------------------------------------------

    @Override
    public int getCount()
    {
        synchronized (_lock)
        {
            // Reports one row while stopped, so the placeholder is shown.
            if( !_adapterCanLoad )
                return 1;

            return _presenter.getListItemCount(_listViewPresenterId);
        }
    }

    // -----------------------------------------------------------------------
    // Get raw data items from the presenter
    // -----------------------------------------------------------------------

    @Override
    public Object getItem(int position)
    {
        synchronized (_lock)
        {
            if( !_adapterCanLoad )
                return new HObject();

            return _presenter.getListItemData(_listViewPresenterId, position);
        }
    }
    
    // -----------------------------------------------------------------------
    // Get raw data items from the presenter
    // -----------------------------------------------------------------------

    public Object getChildItem(int groupPosition, int childPosition)
    {
        synchronized (_lock)
        {
            if( !_adapterCanLoad )
                return new HObject();

            return _presenter.getListItemData(_listViewPresenterId, groupPosition, childPosition);
        }
    }
    
    // -----------------------------------------------------------------------
    // Get the count from the presenter
    // -----------------------------------------------------------------------

    public int getChildCount(int groupPosition)
    {
        synchronized (_lock)
        {
            if( !_adapterCanLoad )
                return 1;

            return _presenter.getListItemCount(_listViewPresenterId, groupPosition);
        }
    }
    // -----------------------------------------------------------------------
    // Get a view from the converted row layout id. Subclass implements this.
    // -----------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent)
    {
        // With layout id 0, every view is inflated from resource 0. Subclasses supply the real
        // layout.
        return inflateOrRecycleRow( convertView, 0, position, false );
    }
    
    public void refreshRow(ListView listView, int position)
    {
    	// Re-binds a visible row in place. Rows scrolled off screen give null and are skipped, as
    	// is a position past the data (the list still shows the rows it had before a start).
    	View row = getRow(listView, position);
    	if (row != null && position < getCount())
    		getView(position, row, listView);
    }
    
    private static View getRow(ListView lv, int position)
    {
    	int ndx = position - lv.getFirstVisiblePosition();
    	return lv.getChildAt(ndx);
    }

    // -----------------------------------------------------------------------
    // Get ID. Subclass may override.
    // -----------------------------------------------------------------------

    @Override
    public long getItemId(int position) { return position; }
    
    // Child Codes Converter (Child inconsistant codes to consecutive -- for providing to BaseExpandableListAdapter to calculate)
    protected int convertChildType(int childCode)
    {
        Integer code = _childTypeMap.get(childCode);
        if (code != null)
            return code;
        else
        {
            int size = _childTypeMap.size();
            _childTypeMap.put(childCode, size);
            return size;
        }
    }
}
