package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;

/**
 * Result of an upload session request.
 */
public class UploadSessionRequestResultBase extends FalconMessageResultBase
{
}
