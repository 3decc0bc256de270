package com.zenlano.android.communications;

/**
 * Base class for a Falcon Session which stores the session state object
 * for use by the child classes.
 * This class does NOT manage the connections/disconnects required,
 * but rather simply allows access to the session state object.
 */
abstract class FalconSessionBase
{
    protected final IFalconSessionState _falconSessionState;

    /**
     * Default constructor, which takes in the session state object.
     *
     * @param falconSessionState is the session state object.
     */
    protected FalconSessionBase(final IFalconSessionState falconSessionState)
    {
        _falconSessionState = falconSessionState;
    }
}
