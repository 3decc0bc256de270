/*
 * Fills the about screen with three text rows: the device model and brand, the program version
 * with the schema version, and the server code with the worker id and name. It handles one button,
 * which opens the license information view.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.business.presenters.LicenseInformationPresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISchema;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

public class AboutApplicationPresenter extends RSLBasePresenter
{
	public AboutApplicationPresenter(final RslState state )
	{
		super(state);
	}
	
	 // Constants which represent the id's of controls
	public static final int RSL_AGENTINFO            = 5;
	public static final int RSL_VERSION              = 3;
	public static final int DEVICE_MODEL             = 1;
	public static final int LICENSE_BUTTON           = 6;
	
	/**
	 * The schema is read from the application singleton when the presenter is constructed, not
	 * each time a view is created.
	 */
	private final ISchema _schema = BusinessApplication.getApplication().getSchema();
	
	@Override
    public void onCreated(final IBaseView createdView)
    {	
		// The base setup runs first, and the text calls that follow go through _view.
		super.onCreated(createdView);
		
		String server = Settings.SERVER_CODE.getValue();
		
		_view.setText(DEVICE_MODEL,
				_system.Device().getModel()
				+ " ("
				+ _system.Device().getBrand()
				+")");
		
		_view.setText(RSL_VERSION, _system.Application().getProgramVersion() +
					"  (schema " + Integer.toString(_schema.getSchemaVersion()) + ")");
		
		String agentName = _rslstate.Agent.getFullName();
		// A missing name adds nothing, giving text such as "CODE (worker 12)". A present name
		// gives "CODE (worker 12 - Name)".
		if(Utilities.isNullOrEmpty(agentName))
			agentName = "";
		else
			agentName = " - " + agentName;
		
		_view.setText(RSL_AGENTINFO,	server	
				+ " (worker " 
				+ _rslstate.Agent.getAgentID() + agentName
				+ ")");
    }
	
	
	@Override
	public boolean onButtonPressed(int buttonID)
	{
        // Returns true only for the license button. Any other id is reported as unhandled by
        // returning false.
        switch (buttonID)
        {
        case LICENSE_BUTTON:
        	_view.startView(RslViewType.LicenseInformation, new LicenseInformationPresenter());
        	return true;
        default:
            return false;
        }
	}
}
