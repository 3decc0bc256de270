/*
 * Downloads one attachment by id. It sends a DownloadAttachment request with flags 2, whose
 * payload is the id's bytes, and then reads the whole reply payload as the attachment blob. An
 * absent or invalid reply, or one of the wrong type, produces an unsuccessful result with a null
 * blob. An IOException while reading becomes a FalconException.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;

import java.io.IOException;

public final class AttachmentDownloadV19
    extends BaseMessageV19<FalconSessionMessageHelperV19.AttachmentDownloadResultV19> {

  public AttachmentDownloadV19(final IFalconSessionState sessionState,
      final FalconSessionMessageHelperV19.AttachmentDownloadParamsV19 parameters) {
    super(sessionState, parameters);
  }

  @Override
  public FalconSessionMessageHelperV19.AttachmentDownloadResultV19 sendMessage() throws FalconEndUserException {

    // The cast assumes the constructor was given AttachmentDownloadParamsV19; getBytes encodes the
    // id with the platform default charset.
    final String attachmentId = ((FalconSessionMessageHelperV19.AttachmentDownloadParamsV19) getParams())._attachmentId;
    final String payloadName = "packet.pck";
    _response = sendMessage(Messages.DownloadAttachment,
        (byte) 2,
        attachmentId.getBytes(),
        payloadName);

    final FalconSessionMessageHelperV19.AttachmentDownloadResultV19 result = new FalconSessionMessageHelperV19.AttachmentDownloadResultV19();

    if (_response == null || !_response.isValid()) {
      result._success = false;
      result._attachmentBlob = null;
      return result;
    }

    // Only DownloadAttachmentResponse carries a blob; any other non-error type is reported as a
    // plain failure, not thrown.
    if (_response.getMessageType() != Messages.DownloadAttachmentResponse) {
      result._success = false;
      result._attachmentBlob = null;
      return result;
    }

      try {
        result._attachmentBlob = _response.openPayloadForReading().readAll();
        // Success needs a non-null, non-empty blob. A zero-length payload fails the result, but
        // its empty array is still left in _attachmentBlob.
        result._success =
            result._attachmentBlob != null && result._attachmentBlob.length > 0;

        // Both outcomes are logged through the result with the attachment id, so a failed download
        // still leaves a trace that names the id.
        if (result._success) {
          result.logInfo(String.format("Successful download of '%s'.", attachmentId));
        } else {
          result.logInfo(String.format("Download of attachment '%s' failed.", attachmentId));
        }
        return result;
      } catch (final IOException ioException) {
        throw new FalconException(ioException);
      }
  }
}
