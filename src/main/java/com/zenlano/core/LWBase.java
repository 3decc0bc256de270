package com.zenlano.core;

/** A base class that implements dirty tracking.
 */
public class LWBase implements Cloneable {
	
	protected LWStates _lwState = LWStates.NEW;
	protected boolean _dirty = false;
	
	/** Gets the lightweight state of the entity */
	public final LWStates getLWState()    		  { return _lwState; }
	/** Gets whether the entity is marked as dirty */
	public final boolean isDirty()         		  { return _dirty; }
	
	/** Gives the lightweight entity the clone method using {Object.clone}. Note: fields are shallow-copied */
	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		} 
	}
	
	/** Updates the lightweight "State" of the entity and "dirty" state */
	public final void setLWState(LWStates state){
		// UNCHANGED and NEW clear the dirty flag; DELETED and CHANGED set it.
		if(state == LWStates.UNCHANGED || state == LWStates.NEW) _dirty = false;
		else _dirty = true;
		// The dirty flag is updated before this return, so a NEW record that is changed stays NEW
		// but is marked dirty.
		if ((_lwState == LWStates.NEW) && (state == LWStates.CHANGED)) return;			// special case. Don't override a new record, just keep it new.
		_lwState = state;
	}
	
	/** Updates the lightweight "State" to CHANGED and "dirty" to true */
	protected final void updateLWState(){ 
		setLWState(LWStates.CHANGED);
	}
		
	/** Sets the state as given and marks the entity dirty, without the special case of setLWState. */
	public final void setLWStateForced(LWStates state)
	{
		_lwState = state;
		_dirty = true;
	}

    /**
     * Throws when len exceeds maxLen; a length equal to maxLen is allowed.
     */
    protected static void checkLength(String propertyName, int maxLen, int len)
    {
        if (len > maxLen) {
            throw new RuntimeException(propertyName + "'s max length is " + maxLen + ",  argument len=" + len);
        }
    }
    protected static void checkLength(String propertyName, int maxLen, String s)
    {
        // A null string counts as passing the length check.
        if (s == null) {
           return;
        }
        int len = s.length();
        if (len > maxLen) {
            throw new RuntimeException(propertyName + "'s max length is " + maxLen + ",  argument len=" + len);
        }
    }
	
	/** The state of the Light-Weight POJO class */
	public static enum LWStates { UNCHANGED, NEW, DELETED, CHANGED}
	
}
