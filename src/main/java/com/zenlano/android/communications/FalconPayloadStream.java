package com.zenlano.android.communications;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IEncryptionStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import lib.core.crypto.IFalconEncryptionHandler;

/**
 * This class is designed to abstract the processing of a Falcon message payload
 * by removing all encryption/compression details based on the message type.
 * It allows us to still have that information straight out of the compressed
 * byte[] without creating large amounts of memory (String.join(byte[], byte[])).
 */
public final class FalconPayloadStream extends InputStream
{
    /**
     * Size of buffers to use.  Kept relatively small so one does not use up a lot of data if data is not compressed.
     */
    private static final int BUFFER_SIZE = 2048;

    private InputStream _payloadStream;
    private int _payloadLengthInBytes;
    private final boolean _encrypted;
    private final boolean _compressed;

    /*
     *****************************
     * Constructors and Factories
     *****************************
     */

    public FalconPayloadStream(final File file,
                               final IFalconEncryptionHandler payloadEncryption,
                               final boolean compressed) throws IOException
    {
        _encrypted = payloadEncryption != null;
        _compressed = compressed;

        final InputStream fileStream;
        // An empty file becomes an empty stream right away, so the decrypt and inflate steps never
        // see zero bytes and never try to read a length header.
        if (file.length() == 0)
        {
             _payloadStream = new ByteArrayInputStream(new byte[0]);
            _payloadLengthInBytes = 0;
            return;
        }
        if (payloadEncryption != null)
            fileStream = payloadEncryption.openInputStream(file);
        else
            fileStream = new FileInputStream(file);

        // The cast assumes the file is smaller than 2 GB.
        preparePayload(fileStream, (int) file.length());
    }

    public FalconPayloadStream(final byte[] buffer,
                               final IFalconEncryptionHandler payloadEncryption,
                               final boolean compressed) throws IOException
    {
        _encrypted = payloadEncryption != null;
        _compressed = compressed;

        final InputStream byteArrayStream;
        if (buffer.length == 0)
        {
             _payloadStream = new ByteArrayInputStream(new byte[0]);
            _payloadLengthInBytes = 0;
            return;
        }
        if (payloadEncryption != null)
            byteArrayStream = payloadEncryption.openInputStream(buffer);
        else
            byteArrayStream = new ByteArrayInputStream(buffer);

        preparePayload(byteArrayStream, buffer.length);
    }

    /**
     * This method sets up the decompression and decryption layers.
     */
    private void preparePayload(final InputStream originalStream,
                                final int originalStreamLengthInBytes) throws IOException
    {
        // Compressed data is wrapped around the stream that has already been decrypted.
        InputStream tmpStream = originalStream;
        if (_compressed)
            tmpStream = new HInflationStream(originalStream);

        _payloadStream = tmpStream;

        // Length comes from the innermost layer that knows it: the inflated length from the
        // compression header, then the decrypted length, then the raw input length.
        if (_compressed)
            _payloadLengthInBytes = ((HInflationStream)tmpStream).getInflatedDataLen();
        else if (_encrypted)
            // The encryption stream reports the decrypted length.
            _payloadLengthInBytes = ((IEncryptionStream)tmpStream).getDecryptedStreamLength();
        else
            _payloadLengthInBytes = originalStreamLengthInBytes;
    }

    /*
     *****************************
     * Getters/Setters
     *****************************
     */
    public int payloadLengthInBytes() { return _payloadLengthInBytes; }

    /*
     *****************************
     * Reader Methods
     *****************************
     */

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        return _payloadStream.read(buffer, offset, length);
    }

    @Override
    public int read() throws IOException
    {
        return _payloadStream.read();
    }

    /*
     *****************************
     * Data Fetch Methods
     *****************************
     */

    public byte[] readAll() throws IOException
    {
        // Reads are repeated until the array is full or the stream ends. This
        // method closes the stream, so it can be used only once.
        final byte[] ret = new byte[_payloadLengthInBytes];
        int off = 0;
        while (off < ret.length)
        {
            final int n = _payloadStream.read(ret, off, ret.length - off);
            if (n < 0)
                break;
            off += n;
        }
        _payloadStream.close();
        return ret;
    }

    public String readAllAsString() throws IOException
    {
        final byte[] ret = readAll();
        // One trailing NUL byte is dropped. Example: bytes "ab\0" become "ab". The platform
        // default charset is used to decode.
        if (ret.length > 0 && ret[ret.length-1] == 0)
            return new String(ret, 0, ret.length-1);
        else
            return new String(ret);
    }

    public int readInt() throws IOException
    {
        return readInt(_payloadStream);
    }

    /*
     *****************************
     * Utility Methods
     *****************************
     */
    public static int readInt(final InputStream stream) throws IOException
    {
        // Reads a 4-byte big-endian int. Fewer than 4 bytes, including an empty stream, throws
        // IOException.
        final byte[] intBuffer = new byte[4];

        // needed for empty data
        if (stream.read(intBuffer) != 4)
            throw new IOException("End of packet while parsing an int");
        return ByteBuffer.wrap(intBuffer).getInt();
    }

    /*
     *****************************
     * Closing methods
     *****************************
     */

    @Override
    public void close()
    {
        // Close errors are logged rather than thrown, because close is also called from finalize.
        try
        {
            if ( _payloadStream != null )
                _payloadStream.close();
        }
        catch (IOException e)
        {
            Logger.warning("Falcon", e);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /*
     *****************************
     * Private Implementations
     *****************************
     */

    /**
     * This class inflates (decompresses) and takes care of some of the details of bounding to the section of the underlying
     * stream.
     */
    private final static class HInflationStream extends InputStream
    {
        private final InputStream _compressedInputStream;
        private       byte[]      _compressedBuffer;
        private       byte[]      _inflatedBuffer;
        private       Inflater    _inflater;
        private final int         _compressedDataLen;
        private final int         _inflatedDataLen;
        private       int         _inflatedBufferLen     = 0;
        private       int         _inflatedBufferReadPos = 0;

        HInflationStream(final InputStream compressedInputStream) throws IOException
        {
            _inflater = new Inflater(false);
            _compressedInputStream = compressedInputStream;

            // Cleanup if an exception is thrown.
            try
            {
                _compressedDataLen = readInt(_compressedInputStream );
                _inflatedDataLen   = readInt(_compressedInputStream );

                if ( _compressedDataLen < 0 )
                    throw new IllegalArgumentException( String.format("_compressedDataLen=%d", _compressedDataLen) );
                if ( _inflatedDataLen < 0 )
                    throw new IllegalArgumentException( String.format("_inflatedDataLen=%d", _inflatedDataLen) );

                // Upper limit for buffer sizes, so that a small compressed payload that expands to a very large
                //  amount doesn't allocate that entire buffer at once.
                _inflatedBuffer = new byte[ _inflatedDataLen < BUFFER_SIZE ? _inflatedDataLen   : BUFFER_SIZE ];
                _compressedBuffer = new  byte[ _compressedDataLen < BUFFER_SIZE ? _compressedDataLen : BUFFER_SIZE ];
            }
            catch (Throwable ex)
            {
                // The stream and the Inflater are released if the header is short or negative,
                // because the caller never gets a reference it could close.
                close();
                throw ex;
            }
        }

        public int getInflatedDataLen()
        {
            return _inflatedDataLen;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            int i = 0;
            int inflatedBufferAvail = 0;

            // Keeps copying until len bytes are filled or inflation ends. If it ends part way, the
            // partial count is returned and -1 comes on the next call.
            while( len > 0 )
            {
                inflatedBufferAvail = _inflatedBufferLen - _inflatedBufferReadPos;
                if ( inflatedBufferAvail < 1 )
                {
                    if (refillInflatedBuffer())
                        inflatedBufferAvail = _inflatedBufferLen; // Position should have been reset to 0 by refillInflatedBuffer()
                    else
                        return i == 0 ? -1 : i; // Inflation could be all done, or eof
                }
                final int copyLen = len > inflatedBufferAvail ? inflatedBufferAvail : len;
                System.arraycopy( _inflatedBuffer, _inflatedBufferReadPos, b, off, copyLen );
                _inflatedBufferReadPos += copyLen;
                len                    -= copyLen;
                off                    += copyLen;
                i                      += copyLen;
            }
            return i;
        }

        @Override
        public int read() throws IOException
        {
            if ( _inflatedBufferReadPos >= _inflatedBufferLen && !refillInflatedBuffer() )
                return -1;
            return _inflatedBuffer[ _inflatedBufferReadPos++ ] & 0xFF;
        }

        /**
         * Call when inflated buffer needs more data.
         * @return Returns true if new inflated data is available, false when inflation is finished.
         */
        private boolean refillInflatedBuffer() throws IOException
        {
            // New compressed input is read only after the Inflater has used up the previous chunk.
            // Otherwise unconsumed input would be overwritten.
            if ( _inflater.needsInput() )
            {
                final int n = _compressedInputStream.read( _compressedBuffer, 0, _compressedBuffer.length );
                if ( n > 0 )
                    _inflater.setInput( _compressedBuffer, 0, n );
            }
            try
            {
                _inflatedBufferLen = _inflater.inflate( _inflatedBuffer, 0, _inflatedBuffer.length );
            }
            catch (DataFormatException e)
            {
                throw new FalconException(e);
            }
            // Inflating zero bytes marks the end of the data. At that point the byte counts must
            // match the header exactly, or the payload is rejected.
            if ( _inflatedBufferLen == 0 )
            {
                if ( !_inflater.finished() )
                    throw new FalconException("Inflater should be finished but isn't!");
                if ( _inflater.getBytesRead() != _compressedDataLen )
                    throw new FalconException("Bytes read " + _inflater.getBytesRead() + " != " + _compressedDataLen );
                if ( _inflater.getBytesWritten() != _inflatedDataLen )
                    throw new FalconException("Bytes written " + _inflater.getBytesWritten() + " != " + _inflatedDataLen );
                return false;
            }
            _inflatedBufferReadPos = 0;
            return true;
        }

        @Override
        public void close() throws IOException
        {
            _compressedInputStream.close();
            // _inflater is null after a first close, so a second close skips end().
            if (_inflater != null)
                _inflater.end();
            _inflatedBuffer = null;
            _inflater       = null;
            super.close();
        }
    }
}
