package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.UrlRequest;

/**
 * Utility class to redirect url from server code.
 *
 */
public class FalconHost {
	private String _falconUrl = null;
	private int _groupID = 0;
	private String _errorMsg = null;
	
	public String getFalconUrl() { return _falconUrl; }
	public int getGroupID() { return _groupID; }
	public String errorMsg()
	{
	    return _errorMsg;
	}
	
	/**
	 * Attempt to get the FalconHost from server code.
	 * 
	 * @param serverCode
	 * @param hostname
	 * @return true or false
	 */
	public boolean urlRequest(String serverCode, String hostname )
	{
        UrlRequest urlRequest = new UrlRequest();

        boolean success = urlRequest.requestURL( hostname, serverCode );

        // On failure the previous URL and group ID are kept; only the error message changes.
        if( !success )
        {
            _errorMsg = String.format( "Server %s could not be reached", hostname );
            return false;
        }

        _groupID = urlRequest.getGroupID();
        _falconUrl = urlRequest.getURL();

        // If the URL is a DNS entry, then we must append the domain...
        if (_falconUrl.matches("^[qd]syn\\d+$"))
            _falconUrl += ".internal.example";

        // Cleared so that a success after a failure reports no error.
        _errorMsg = null;
        return true;
	}
}
