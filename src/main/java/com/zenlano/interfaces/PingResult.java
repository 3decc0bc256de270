/*
 * Immutable result of a ping run: the success flag, the CommandResult, the target URL and resolved
 * IP, the address reported when the TTL expired, the minimum, maximum and average round-trip
 * times, the packets sent and the percent loss. The constructor sets every value once, and getters
 * expose them.
 */
package com.zenlano.interfaces;

public class PingResult
{
	private final boolean _successful; 
	private final String _url;
	private final String _ipAddress;
	private final String _ttlExpiredAddress;
	private final double _minRTT;
	private final double _maxRTT;
	private final double _avgRTT;
	private final int _packetsSent;
	private final double _percentPacketLoss;
	private final CommandResult _commandResult;
	
	/**
	 * The argument order differs from the field order: commandResult comes second, right after the
	 * success flag.
	 */
	public PingResult(boolean successful, CommandResult commandResult, String url, String ipAddress, String ttlExpiredAddress, double minRTT, double maxRTT, double avgRTT, int packetsSent, double percentPacketLoss)
	{
		_successful = successful;
		_url = url;
		_ipAddress = ipAddress;
		_ttlExpiredAddress = ttlExpiredAddress;
		_minRTT = minRTT;
		_maxRTT = maxRTT;
		_avgRTT = avgRTT;	
		_packetsSent = packetsSent;
		_percentPacketLoss = percentPacketLoss;
		_commandResult = commandResult;
	}
	
	public boolean isSuccessful()
	{
		return _successful;
	}
	
	public CommandResult getCommandResult()
	{
		return _commandResult;
	}
	
	public String getURL()
	{
		return _url;
	}
	
	public String getIPAddress()
	{
		return _ipAddress;
	}
	
	public String getTTLExpiredAddress()
	{
		return _ttlExpiredAddress;
	}
	
	public double getMinRTT()
	{
		return _minRTT;
	}
	
	public double getMaxRTT()
	{
		return _maxRTT;
	}
	
	public double getAvgRTT()
	{
		return _avgRTT;
	}
	
	public double getPercentPacketLoss()
	{
		return _percentPacketLoss;
	}
		
	public int getPacketsSent()
	{
		return _packetsSent;
	}	
}
