package com.zenlano.android.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressionTest
{
    @Test
    public void compressWritesBothLengthsBigEndianBeforeTheZlibStream() throws Exception
    {
        byte[] raw = "Calls\u0002caid\u0002ctid\u0003".repeat(50).getBytes(StandardCharsets.UTF_8);

        byte[] packed = Compression.compress(raw);

        ByteBuffer header = ByteBuffer.wrap(packed);
        int compressedLength = header.getInt();
        assertEquals(raw.length, header.getInt());
        assertEquals(packed.length - 8, compressedLength);
        Inflater inflater = new Inflater();
        inflater.setInput(packed, 8, compressedLength);
        byte[] unpacked = new byte[raw.length];
        assertEquals(raw.length, inflater.inflate(unpacked));
        assertArrayEquals(raw, unpacked);
    }
}
