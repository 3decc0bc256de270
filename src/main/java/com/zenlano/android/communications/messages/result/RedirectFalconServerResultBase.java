package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a URL request: the server that serves this server code.
 */
public class RedirectFalconServerResultBase extends FalconMessageResultBase
{
    /** Server the session should use; null when the request failed. */
    public String _falconServer;
    /**
     * Group of the returned server; read it together with _falconServer.
     */
    public int _groupId;
}
