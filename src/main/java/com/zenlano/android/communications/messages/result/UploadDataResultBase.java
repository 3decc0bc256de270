package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of a table upload.
 */
public class UploadDataResultBase extends FalconMessageResultBase
{
}
