package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a download session request.
 */
public class DownloadSessionRequestResultBase extends FalconMessageResultBase
{
}
