package com.zenlano.android.db;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a Blob from its start; the blob keeps its size, so writing past it fails.
 */
class BlobW extends OutputStream
{
    private Blob _blob;
    private int _position = 0;

    BlobW(Blob blob)
    {
        _blob = blob;
    }

    @Override
    public void write(int b) throws IOException
    {
        // Only the low 8 bits of b are written, as OutputStream requires.
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
        if (_blob == null)
            throw new IOException("stream closed");
        // Advances by what the blob reports written, so the next write continues after it.
        _position += _blob.write(bytes, offset, length, _position);
    }

    @Override
    public void close() throws IOException
    {
        _blob = null;
    }
}
