package com.zenlano.android.communications;

/**
 * A communication session with the Falcon server.
 */
public interface IFalconSession
{
    /**
     * Gives this session's state; endSession is the only way declared here to end it.
     */
    IFalconSessionState sessionState();

    /**
     * Records whether the session succeeded, then ends it.
     */
    void endSession(boolean success);
}
