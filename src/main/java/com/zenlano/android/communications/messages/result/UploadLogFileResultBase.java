package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a log file upload.
 */
public class UploadLogFileResultBase extends FalconMessageResultBase
{
}
