package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a Valet request.
 */
public class ValetRequestResultBase extends FalconMessageResultBase
{
    /** Text the server sent for the Valet message; null when there was none. */
    public String _valetMessage;
}
