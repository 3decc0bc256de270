/*
 * An InputStream over a Blob that keeps its own read position, starting at zero, and ends at the
 * blob's size. Close only drops the blob reference, after which reads throw and available reports
 * zero.
 */
package com.zenlano.android.db;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Blob from its start to its size.
 */
class BlobR extends InputStream
{
    private Blob _blob;
    private int _position = 0;

    BlobR(Blob blob)
    {
        _blob = blob;
    }

    @Override
    public int available() throws IOException
    {
        return (_blob == null) ? 0 : _blob.size - _position;
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        // Masking with 0xff returns byte values 128 to 255 as non-negative ints, which keeps -1
        // free to mean end of stream.
        return (read(one, 0, 1) == 1) ? (one[0] & 0xff) : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        if (_blob == null)
            throw new IOException("stream closed");
        if (length == 0)
            return 0;
        // Clamps the request to the bytes left. With size 10 and position 8, a request for 5 asks
        // the blob for 2.
        int count = Math.min(length, _blob.size - _position);
        if (count <= 0)
            return -1;
        // The position advances by the count _blob.read returns, not by the count requested.
        count = _blob.read(bytes, offset, count, _position);
        if (count > 0)
            _position += count;
        return count;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long count = Math.max(0, Math.min(n, (long) available()));
        _position += (int) count;
        return count;
    }

    @Override
    public void close() throws IOException
    {
        _blob = null;
    }
}
