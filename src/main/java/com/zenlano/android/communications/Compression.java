package com.zenlano.android.communications;

import com.zenlano.interfaces.ExportImport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

/**
 * Deflate compression with a header holding the compressed and uncompressed sizes
 */
public final class Compression
{
    private Compression() {}
    
    public static byte[] compress(byte[] decompressed)
    {
        // The initial capacity is only a size hint, and the stream grows as needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(decompressed.length / 3);

        try
        {
            // First, a placeholder for the compressed size. We will update this later!!
            output.write(ExportImport.ConvertIntToBytes(0));
            // Second, the size in bytes of the data before compression
            output.write(ExportImport.ConvertIntToBytes(decompressed.length));

            Deflater deflate = new Deflater();
            deflate.setInput(decompressed);
            deflate.finish();
            byte[] buf = new byte[256];

            int totalCompressedBytes = 0;
            // finish() was called, so the loop runs until every compressed byte has been flushed
            // into the output.
            while (!deflate.finished())
            {
                int num = deflate.deflate(buf);
                totalCompressedBytes += num;
                output.write(buf, 0, num);
            }

            // Finally, write in the actual compressed length
            ByteBuffer wrapped = ByteBuffer.wrap(output.toByteArray());
            ((Buffer) wrapped).position(0);
            // This overwrites the placeholder at offset 0 in the copied array. The ByteBuffer
            // default big-endian order is used for this field.
            wrapped.putInt(totalCompressedBytes); // place it at the beginning

            // wrap() shares the array, so array() returns the patched bytes.
            return wrapped.array();
        }
        catch (IOException e)
        {
            throw new FalconException(e);
        }
    }
}
