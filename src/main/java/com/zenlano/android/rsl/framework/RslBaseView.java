/*
 * Android activity base for the app's screens. It supplies icon and animation resource lookups and
 * the control mappings built by ControlFactory. It also launches list pickers and a multi-select
 * screen as child activities. The picker methods block the calling thread while the launch runs on
 * the UI thread, then take the selected items from ThreadLock's payload. Each child activity is
 * started with its own request code, 1001, 1002 or 1003, so its result can be told apart.
 */
package com.zenlano.android.rsl.framework;

import android.content.Intent;

import com.zenlano.android.rsl.MultiSelect;
import com.zenlano.android.rsl.MutuallyExclusivePickerActivity;
import com.zenlano.android.rsl.R;
import com.zenlano.android.ui.android.view.PickerActivity;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.base.ControlMap;
import com.zenlano.core.HSynchronousDialogRunnable;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IMultiSelectTypes;
import com.zenlano.interfaces.IViewType;
import com.zenlano.interfaces.structs.MutuallyExclusivePickerItem;
import com.zenlano.interfaces.structs.PickerItem;
import com.zenlano.rsl.business.Settings;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class RslBaseView extends BaseView
{
	enum ViewState
	{
		Active,      // View is active
		WithChild,   // The view has started another view (typically a dialog)
		Closed       // The view has *started* the finish process
	}
	
	/**
	 * Get the control resource ID given the RSL IIconLookup value 
	 */
	public int getImageResourceID(int iconID)
	{
		return RslUtilities.getImageResourceID(iconID);
	}

	@Override
	public int getAnimationResourceID(int iconID)
	{
		return RslUtilities.getAnimationResourceID(iconID);
	}
	
	/**
	 * ControlFactory returns an empty ControlMap for every view type except CallsEditorContacts.
	 * That type gets the presenter and ids 1000 to 1003 mapped to its list, item layout and item
	 * text controls.
	 */
	public ControlMap createControlMapping(IViewType viewtype, IBasePresenter presenter)
	{
		return ControlFactory.getControlMapping(viewtype, presenter);
	}
	
	/**
	 * @param fTitle Title of the list box
	 * @param fDescription Description of the list box
	 * @param fItems Items for the box
	 * @return Selected items
	 */
	@Override
	public List<MutuallyExclusivePickerItem> selectFromMutuallyExclusiveMultipleList(
			final String fTitle, 
			final String fDescription, 
			final List<MutuallyExclusivePickerItem> fItems)
	{
		// The payload is read only after this wait returns, so the order of these two steps
		// matters.
		ThreadLock.postToUIAndWait(new HSynchronousDialogRunnable()
		{
			public void runThis()
			{
				selectFromMutuallyExclusiveMultipleListActual(fTitle, fDescription, fItems);
			}
		});
		
		// The unchecked cast assumes the payload holds a list of MutuallyExclusivePickerItem.
		@SuppressWarnings("unchecked")
		final List<MutuallyExclusivePickerItem> selectedItems = 
			(List<MutuallyExclusivePickerItem>)ThreadLock.getAndRemovePayload();
		return selectedItems;
	}
	
	private void selectFromMutuallyExclusiveMultipleListActual(
			String title,
			String description,
			List<MutuallyExclusivePickerItem> items)
	{
		Intent intent = new Intent(this, MutuallyExclusivePickerActivity.class);
		
		int counter = 0;
        
        // Items reach the picker only as their toString() text. The array is sized to items.size()
        // and counter is the next free slot, so three items fill slots 0, 1 and 2; an empty list
        // sends an empty array.
        String[] sitems = new String[items.size()];
        for (MutuallyExclusivePickerItem item : items)
        {
        	sitems[counter++] = item.toString();
        }
        
        intent.putExtra("items", sitems);
        intent.putExtra("title", title);
		intent.putExtra("description", description);
		
        // Request code 1003 marks this picker's result when it comes back through
        // onActivityResult.
        startActivityForResult(intent, 1003);
	}
	
	/**
	 * @param fTitle Title of the list box
	 * @param fDescription Description of the list box
	 * @param fItems Items for the box
	 * @param includeSelectAll Whether to offer a select-all option
	 * @return Selected items
	 */
	@Override
	public List<PickerItem> selectFromMultipleList(
			final String fTitle,
			final String fDescription,
			final List<PickerItem> fItems,
			final boolean includeSelectAll)
	{
		ThreadLock.postToUIAndWait(new HSynchronousDialogRunnable()
		{
			public void runThis()
			{
				selectFromMultipleListActual(fTitle, fDescription, fItems, includeSelectAll);
			}
		});
		
		// The unchecked cast assumes the payload holds a list of PickerItem.
		@SuppressWarnings("unchecked")
		final List<PickerItem> selectedItems = 
			(List<PickerItem>)ThreadLock.getAndRemovePayload();
		return selectedItems;
	}
	
	private void selectFromMultipleListActual(final String title,
			String description,
			List<PickerItem> items,
			final boolean includeSelectAll)
	{
		Intent intent = new Intent(this, PickerActivity.class);
		
		int counter = 0;
        
        String[] sitems = new String[items.size()];
        for (PickerItem item : items)
        {
        	sitems[counter++] = item.toString();
        }
        
        intent.putExtra("items", sitems);
        intent.putExtra("title", title);
		intent.putExtra("description", description);
		// Unlike the mutually exclusive picker, this one is also told whether to offer select-all.
		intent.putExtra("include_select_all", includeSelectAll);
		
        // Request code 1001 separates this picker's result from the other child activities.
        startActivityForResult(intent, 1001);
	}
	
	/**
	 * @param listViewPresenterId id of the list presenter
	 * @param types multi select types
	 */
	@Override
	public void startMultiSelect(int listViewPresenterId,
						IMultiSelectTypes types)
	{
		String listAdapterName = null;
		// _adapterMap may hold either an adapter's name as a String or the adapter object, in
		// which case its class name is sent. Either way, the MultiSelect activity receives a name.
		Object adapter = _adapterMap.get(listViewPresenterId);
		
		if (adapter instanceof String)
			listAdapterName = (String)adapter;
		else
			listAdapterName = adapter.getClass().getName();
		
	    Intent intent = new Intent(this, MultiSelect.class);
        
        intent.putExtra("LISTVIEWPRESENTERID",listViewPresenterId);
        intent.putExtra("ADAPTER",listAdapterName);
        intent.putExtra("PRESENTER",_presenterID);
        intent.putExtra("TITLE",getTitle());
        // The types object is cast to Serializable so it can travel in the Intent's extras.
        intent.putExtra("MULTISELECTTYPES", (Serializable)types);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition when the multi-select screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        startActivityForResult(intent, 1002);
	}
	
    protected void startViewWithAnimationDerived(
    		final IViewType vType,
    		final IBasePresenter presenter, 
    		final int enterAnim, 
    		final int exitAnim)
    {
    	// Starting a view is posted to the UI thread. overrideAnimation runs right after startView
    	// in the same Runnable, so the given enter and exit animations apply to that start.
    	ThreadLock.postToUI(new Runnable()
    	{
    		public void run()
    		{
    			ViewFactory.startView(vType, presenter, RslBaseView.this);
            	overrideAnimation(enterAnim, exitAnim);    			
    		}
    	});
    }
    
	
	/**
	 * See {@link android.app.Activity#finishActivity(int)}
	 */
    @Override
	public void finishActivity(int requestCode)
    {
    	super.finishActivity(requestCode);
    }

	@Override
	protected boolean getAssistDisabled()
	{
		// Read from the DISABLE_GOOGLE_NOW setting on each call rather than cached here.
		return Settings.DISABLE_GOOGLE_NOW.getValueAsBoolean();
	}
	
	@Override
	protected int getSpinnerRowResource()
	{
		return R.layout.spinner_item_wrap_text;
	}

}
