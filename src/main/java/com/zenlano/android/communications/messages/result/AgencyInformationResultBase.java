/*
 * Holds agency information from a server reply and picks the protocol version to use from the
 * comma-separated list the server offers. set_protocolsSupported parses that list into integers.
 * calculateProtocols then walks it through determineHighestProtocol, which keeps only versions for
 * which FalconSessionStateFactory can build a factory, and stores the winner for get_bestProtocol.
 * set_protocolsSupported must run first, because the list is null until then and iterating it
 * would throw NullPointerException.
 */
package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconCommunicationType;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconMessageResultBase;
import com.zenlano.android.communications.FalconSessionStateFactory;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;

import java.util.ArrayList;
import java.util.List;

public class AgencyInformationResultBase extends FalconMessageResultBase
{
    private List<Integer> _protocolsSupported;
    /**
     * get_bestProtocol returns this initial value until calculateProtocols overwrites it; after
     * that it is -1 when no offered version had a factory.
     */
    private int           _bestProtocol = 19;
    private String   _agencyCode = "";

    public List<Integer> get_protocolsSupported()
    {
        return _protocolsSupported;
    }
        
    /**
     * Splits on commas, trims each piece and drops empty ones; a piece that is not an integer is
     * logged and skipped instead of failing the whole list. Example: "19, 20,x" gives [19, 20]
     * with one error logged, and "" gives an empty list. A null value throws NullPointerException
     * at split.
     */
    public void set_protocolsSupported(String value)
    {
        String[] newProtocols = value.split(",");
        List<Integer> convertedProtocols = new ArrayList<Integer>();
        for(String prot : newProtocols)
        {
            String trimmedProt = prot.trim();
            if(trimmedProt.length() > 0)
            {
                try
                {
                    convertedProtocols.add(Integer.parseInt(trimmedProt));
                }
                catch(NumberFormatException e)
                {
                    Logger.error("Falcon", "AgencyInformationResultBase.set_protocolsSupported. Unable to parse protocolsSupported:"+value+" trimmed:"+trimmedProt);
                }
            }
        }
        
        _protocolsSupported = convertedProtocols;
    }
 
    /**
     *
     * Calculate the most appropriate protocol version to use when communicating with the Falcon server,
     * which is the highest supported protocol version the server offers.
     * 
     * @param isDeviceRegistered    Is the device already registered
     * @param hasV19Keys            Are there v19 keys present for the user
     * 
     * @throws FalconEndUserException 
     */
    public void calculateProtocols(boolean isDeviceRegistered, 
                                   boolean hasV19Keys,
                                   FalconCommunicationType commType)
        throws FalconEndUserException
    {
        // Both paths below store this same value; the v19 path differs only in the warning it may
        // log.
        int bestProtocol = determineHighestProtocol();
        if(upgradeRegisteredV19Users(bestProtocol, isDeviceRegistered, hasV19Keys, commType))
        {
             return;
        }
        
        _bestProtocol = bestProtocol;
    }

    private boolean upgradeRegisteredV19Users(int bestProtocol,
                                              boolean isDeviceRegistered,
                                              boolean hasV19Keys,
                                              FalconCommunicationType commType)
        throws FalconEndUserException
    {
        if(hasV19Keys)
        {
            _bestProtocol = bestProtocol;
            
            // The warning is logged only when the caller is neither registering nor resetting a
            // password and the device is not registered.
            if(!isClientGoingToRegisterDevice(commType)
                    && !isDeviceRegistered)
            {
                // Configuration issue to investigate?
                Logger.warning("calculateProtocols", "Device is registered, but v19 keys are present?");
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }

    // Highest protocol for which a session state factory exists, or -1 if none
    private int determineHighestProtocol()
    {
        int bestProtocol = -1;
        // Only a value above the current best is probed, so duplicates and lower versions cost no
        // factory call. Example: for [19, 21, 20] where createFactory rejects 21, the best goes to
        // 19, stays 19 after the warning, then becomes 20.
        for(int oneProtocol : _protocolsSupported)
        {
            if(oneProtocol > bestProtocol)
            {
                try { 
                    FalconSessionStateFactory.createFactory(oneProtocol);
                    bestProtocol = oneProtocol;
                } 
                catch(UnsupportedValueException e) 
                { 
                    Logger.warning("Falcon", "Ignoring unsupported protocol version "+oneProtocol);
                }
            }
        }
        return bestProtocol;
    }

    /**
     * True only for RegisterUser and ResetPassword; any other type, including null, gives false.
     */
    public static boolean isClientGoingToRegisterDevice(FalconCommunicationType commType)
    {
		return commType == FalconCommunicationType.RegisterUser
		        || commType == FalconCommunicationType.ResetPassword;
	}
    
	public int get_bestProtocol() { return _bestProtocol; }

	public String get_agencyCode() {
		return _agencyCode;
	}

	public void set_agencyCode(String _agencyCode) {
		this._agencyCode = _agencyCode;
	}
}
