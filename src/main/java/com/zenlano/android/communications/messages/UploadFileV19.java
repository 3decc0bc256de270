/*
 * Uploads one file's raw bytes. The constructor records the file name and upload type as request
 * headers on fresh parameters and keeps the data. sendRequest posts the data as an UploadFile
 * message named uploadFile.pck. The overridden sendMessage always throws, so sendRequest is the
 * way to send.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconMessageResultBase;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.BaseMessageParams;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.interfaces.FileUploadType;

import java.io.File;

/**
 * Class wraps the main components of sending falcon file messages
 *
 */
public final class UploadFileV19 extends BaseMessageV19<FalconMessageResultBase>
{
        /**
         * FIELDS
         */
        private final byte[] _data;

       /**
        * CTOR
        */
        public UploadFileV19(IFalconSessionState state, byte[] data, FileUploadType fileType, File file)
        {
            super(state, new BaseMessageParams());
            // Only the File's name is used and its contents are never read here, so the bytes to
            // send must come in through data.
            this.getParams().setHeader("FileName", file.getName());
            this.getParams().setHeader("FileType", fileType.getValue());
            this._data = data;
        }

        /**
         * MUST NOT BE USED
         */
        @Override
		public FalconMessageResultBase sendMessage()
        {
            throw new UnsupportedOperationException("Please use SendRequest() instead.");
        }

        public FalconMessageResultBase sendRequest() throws FalconEndUserException
        {
            FalconMessageResultBase result = new FalconMessageResultBase();
            this._response           = this.sendMessage(Messages.UploadFile,
                                                         (byte) 2,
                                                         this._data, "uploadFile.pck");
            // Success means the reply type passes IsAcknowledgmentResponse; other types give false
            // without an exception.
            result._success         = Messages.IsAcknowledgmentResponse(this._response.getMessageType());
            return result;
        }

}
