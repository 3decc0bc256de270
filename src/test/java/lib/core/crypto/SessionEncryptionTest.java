package lib.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlano.interfaces.IEncryptionStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.Test;

public class SessionEncryptionTest
{
    private static byte[] randomBytes(int length)
    {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws Exception
    {
        // Reads in odd-sized pieces so the stream has to refill its buffer across block edges
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] piece = new byte[777];
        int n;
        while ((n = in.read(piece, 0, piece.length)) > 0)
            out.write(piece, 0, n);
        return out.toByteArray();
    }

    @Test
    public void whatOneSideEncryptsWithTheSessionKeyTheOtherDecrypts() throws Exception
    {
        byte[] key = randomBytes(32);
        SessionEncryption sender = new SessionEncryption(key.clone());
        SessionEncryption receiver = new SessionEncryption(key.clone());

        for (int length : new int[] { 1, 15, 16, 17, 5000 })
        {
            byte[] plain = randomBytes(length);
            byte[] message = sender.encryptRequest(plain);

            // [IV 16][pad count][ciphertext, whole blocks][SHA-256 32]
            assertEquals((length / 16 + 1) * 16 + 49, message.length);
            assertEquals(16 - length % 16, message[16]);
            assertArrayEquals(plain, receiver.decryptResponse(message));
        }

        byte[] plain = randomBytes(40);
        assertFalse(Arrays.equals(sender.encryptRequest(plain), sender.encryptRequest(plain)));
    }

    @Test
    public void downloadedMessagesDecryptAsAStreamFromBytesOrAFile() throws Exception
    {
        byte[] key = randomBytes(32);
        byte[] plain = randomBytes(10000);
        byte[] message = new SessionEncryption(key).encryptRequest(plain);
        SessionEncryption receiver = new SessionEncryption(key);

        InputStream fromBytes = receiver.openInputStream(message);
        assertEquals(plain.length, ((IEncryptionStream) fromBytes).getDecryptedStreamLength());
        assertArrayEquals(plain, readAll(fromBytes));
        fromBytes.close();

        File file = File.createTempFile("session", ".bin");
        try
        {
            Files.write(file.toPath(), message);
            try (InputStream fromFile = receiver.openInputStream(file))
            {
                assertEquals(plain.length, ((IEncryptionStream) fromFile).getDecryptedStreamLength());
                assertArrayEquals(plain, readAll(fromFile));
            }
        }
        finally
        {
            assertTrue(file.delete());
        }
    }

    @Test
    public void aChangedOrShortenedMessageIsRejected() throws Exception
    {
        byte[] key = randomBytes(32);
        byte[] message = new SessionEncryption(key).encryptRequest(randomBytes(100));
        byte[] changed = message.clone();
        changed[40] ^= 1;

        try
        {
            new SessionEncryption(key).decryptResponse(changed);
            fail("a changed byte must fail the digest");
        }
        catch (RuntimeException expected)
        {
            assertTrue(expected.getCause() instanceof DigestException);
        }

        try
        {
            new SessionEncryption(key).openInputStream(Arrays.copyOf(message, message.length - 1));
            fail("a message cut short must be refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }
}
