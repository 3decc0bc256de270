/*
 * Keeps one syncing flag per kind of sync on the enum constants, so the flags are shared by the
 * whole process. Both start false, and isSyncing reports true while any flag is set.
 */
package com.zenlano.rsl.interfaces.constants;

public enum SyncingType 
{
    RENEW(false),
    CALENDAR(false);
    
    private volatile boolean _status;
    private SyncingType(boolean status)
    {
        _status = status;
    }
    
    public boolean getStatus()
    {
        return _status;
    }
    
    public void setStatus(boolean status)
    {
        _status = status;
    }
    
    public static boolean isSyncing()
    {
        for(SyncingType type : SyncingType.values())
        {
            if(type.getStatus())
                return true;
        }
        return false;
    }
}
