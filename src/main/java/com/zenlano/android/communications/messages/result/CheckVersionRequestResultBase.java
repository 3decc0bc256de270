package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a schema version check.
 */
public class CheckVersionRequestResultBase extends FalconMessageResultBase
{
    /** Schema version the server reported. */
    public int _schemaVersion;
}
