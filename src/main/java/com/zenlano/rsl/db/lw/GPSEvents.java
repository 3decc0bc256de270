/*
 * Holds one event row keyed by Long identifiers, with setters that assign a field and then call
 * updateLWState from LWBase. The two String setters first call checkLength with the field name, a
 * limit of 20 and the value itself. The full constructor assigns every field directly, making
 * neither call.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/// <summary>
/// This is the flat light weight bindable class definition for the table 
/// 'GPSEvents' object.
/// </summary>

public final class GPSEvents extends LWBase
{	
	/**
	 * The row key, gpseid, gpslid and featureID are Long here, unlike the Integer row keys of
	 * FacilitiesContacts and HCCUse.
	 */
	private Long _ROWID;	
	public Long getROWID() { return _ROWID; }	
	public void setROWID(final Long newValue) { _ROWID = newValue;updateLWState(); }	
	private Integer _acid;	
	public Integer getAcid() { return _acid; }	
	public void setAcid(final Integer newValue) { _acid = newValue;updateLWState(); }	
	private String _actionType;	
	public String getActionType() { return _actionType; }	
	/**
	 * Unlike the setters in FacilitiesContacts, this one passes the string itself to checkLength
	 * rather than its length, and it does no null test of its own, so a null value also reaches
	 * checkLength.
	 */
	public void setActionType(final String newValue) { checkLength("actionType",20,newValue); _actionType = newValue;updateLWState(); }	
	private Long _featureID;	
	public Long getFeatureID() { return _featureID; }	
	public void setFeatureID(final Long newValue) { _featureID = newValue;updateLWState(); }	
	private String _featureType;	
	public String getFeatureType() { return _featureType; }	
	public void setFeatureType(final String newValue) { checkLength("featureType",20,newValue); _featureType = newValue;updateLWState(); }	
	private Long _gpseid;	
	public Long getGpseid() { return _gpseid; }	
	public void setGpseid(final Long newValue) { _gpseid = newValue;updateLWState(); }	
	private Long _gpslid;	
	public Long getGpslid() { return _gpslid; }	
	public void setGpslid(final Long newValue) { _gpslid = newValue;updateLWState(); }	
	private Character _refusedRedo;	
	public Character getRefusedRedo() { return _refusedRedo; }	
	public void setRefusedRedo(final Character newValue) { _refusedRedo = newValue;updateLWState(); }	
	private HDateTime _timestamp;	
	public HDateTime getTimestamp() { return _timestamp; }	
	public void setTimestamp(final HDateTime newValue) { _timestamp = newValue;updateLWState(); }	
	private Character _transType;	
	public Character getTransType() { return _transType; }	
	public void setTransType(final Character newValue) { _transType = newValue;updateLWState(); }	
	private HDateTime _undoTimestamp;	
	public HDateTime getUndoTimestamp() { return _undoTimestamp; }	
	public void setUndoTimestamp(final HDateTime newValue) { _undoTimestamp = newValue;updateLWState(); }	
	
	/**
	 * Leaves every field null. The setters are the only route here that calls checkLength and
	 * updateLWState.
	 */
	public GPSEvents() { }	
	public GPSEvents(Long ROWID,
				Integer acid,
				String actionType,
				Long featureID,
				String featureType,
				Long gpseid,
				Long gpslid,
				Character refusedRedo,
				HDateTime timestamp,
				Character transType,
				HDateTime undoTimestamp)	
	{
		// These are direct assignments, so values given here skip checkLength and updateLWState; a
		// 30-character actionType is stored unchecked.
		_ROWID = ROWID;
		_acid = acid;
		_actionType = actionType;
		_featureID = featureID;
		_featureType = featureType;
		_gpseid = gpseid;
		_gpslid = gpslid;
		_refusedRedo = refusedRedo;
		_timestamp = timestamp;
		_transType = transType;
		_undoTimestamp = undoTimestamp;
	};
}
