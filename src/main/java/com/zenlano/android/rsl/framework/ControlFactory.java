package com.zenlano.android.rsl.framework;

import com.zenlano.android.rsl.R;
import com.zenlano.android.ui.base.ControlMap;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IViewType;
import com.zenlano.rsl.interfaces.constants.RslViewType;

/**
 * Collection of routines to support the creation of ControlMap's used
 * to reflect the mapping of form controls (EditText's, Button's, etc.)
 * to textids.  The ControlMap's save this reference so that any posting
 * to the screen (as in the setTitle() etc. methods of the BaseView) can
 * quickly update the controls.
 */
public class ControlFactory
{
	/**
	 * Build a control mapping for the view type/presenter
	 */
	public static ControlMap getControlMapping(IViewType viewtype, IBasePresenter presenter)
	{
		// Every view type gets a map; only CallsEditorContacts receives mappings and a presenter,
		// all others come back empty.
		ControlMap controlMap;
		controlMap = new ControlMap();
		
		// The cast assumes every view type handed in here is an RslViewType; any other IViewType
		// throws ClassCastException.
		RslViewType type = (RslViewType)viewtype;
        switch (type)
		{
		case CallsEditorContacts:
    		controlMap.setPresenter(presenter);
    		// The keys 1000 to 1003 are the text ids the presenter posts to; they must stay in
    		// step with what the presenter uses.
    		controlMap.addMapping(1000, R.id.ce_contacts_table_list);
    		// This entry maps to a layout resource rather than a control id, since it names the
    		// row layout for the list.
    		controlMap.addMapping(1001, R.layout.ce_contacts_item);
    		controlMap.addMapping(1002, R.id.ce_contacts_item_name);
    		controlMap.addMapping(1003, R.id.ce_contacts_item_title);
    		break;
		default:
			break;
		} 
        
		return controlMap;
	}
}
