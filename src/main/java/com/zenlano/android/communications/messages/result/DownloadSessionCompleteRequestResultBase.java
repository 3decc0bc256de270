package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a download session complete request.
 */
public class DownloadSessionCompleteRequestResultBase extends FalconMessageResultBase
{
}
