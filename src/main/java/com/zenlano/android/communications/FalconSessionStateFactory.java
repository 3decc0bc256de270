/*
 * Maps a protocol version to a session-state class and builds configured instances of it.
 * createFactory picks the class: version 19 maps to FalconSessionStateV19, and any other version
 * throws UnsupportedValueException. create then instantiates that class reflectively and fills in
 * the server address, agent, server code, user agent, agency code and packet directory.
 */
package com.zenlano.android.communications;

import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IApplication;

public final class FalconSessionStateFactory
{
	private final Class<? extends IFalconSessionState> _type;

	private FalconSessionStateFactory(Class<? extends IFalconSessionState> type)
	{
		_type = type;
	}

	public static FalconSessionStateFactory createFactory(int protocolVersion)
	{
		// Only protocol version 19 is supported.
		switch (protocolVersion)
		{
		case 19:
			return new FalconSessionStateFactory(FalconSessionStateV19.class);
		}
		throw new UnsupportedValueException(String.format("Unable to create FalconSessionState for protocol version %s", protocolVersion));
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor; both reflection failures are
	 * rethrown as FalconException.
	 */
	private IFalconSessionState getInstance()
	{
		try
		{
			return _type.newInstance();
		} catch (InstantiationException e)
		{
			throw new FalconException("Error creating FalconSessionState instance in FalconSessionStateFactory.");
		} catch (IllegalAccessException e)
		{
			throw new FalconException("Error creating FalconSessionState instance in FalconSessionStateFactory.");
		}
	}

	public IFalconSessionState create(IApplication app,
									  String userAgent,
									  String falconServerUrl,
									  int agentId,
									  String serverCode,
									  String agencyCode)
	{
        IFalconSessionState state = getInstance();

        // This cast requires the chosen class to extend FalconSessionInfoBase, which provides the
        // setters called next.
        FalconSessionInfoBase info = (FalconSessionInfoBase)state;

        info.set_falconServer(falconServerUrl);
        info.set_agentId(agentId);
        info.set_serverCode(serverCode);
        info.setUserAgent(userAgent);

        state.setAgencyCode(agencyCode);
        state.setFilePacketDirectory(app.getBasePath());

        return state;
	}
}
