package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a ping: the session id and token the server opened.
 */
public class PingFalconServerResultBase extends FalconMessageResultBase
{
    /** Server that was pinged. */
    public String _falconServer;
    /** Values of the reply's SwitchToProtocolVersion, SessionId and SessionToken headers. */
    public String _protocolVersion;
    /**
     * Id and token come from the same reply, so keep them paired when storing the session.
     */
    public String _sessionId;
    public String _sessionToken;
}
