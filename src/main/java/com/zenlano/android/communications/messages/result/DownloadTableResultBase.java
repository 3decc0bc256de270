package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a table download; the rows go to the parse thread.
 */
public class DownloadTableResultBase extends FalconMessageResultBase
{
}
