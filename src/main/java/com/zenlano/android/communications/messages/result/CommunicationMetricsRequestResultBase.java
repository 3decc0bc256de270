package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of sending the communication metrics.
 */
public class CommunicationMetricsRequestResultBase extends FalconMessageResultBase
{
}
