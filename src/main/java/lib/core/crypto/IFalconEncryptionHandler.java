package lib.core.crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Encrypts an outgoing Falcon payload and decrypts the reply, either whole or as a stream.
 */
public interface IFalconEncryptionHandler
{
    /**
     * The AES block length in bytes. It is the same for every AES key size.
     */
    int AES_BLOCK_SIZE_BYTES = 16;

    byte[] encryptRequest(byte[] payload);

    byte[] decryptResponse(byte[] response) throws GeneralSecurityException;

    /**
     * The returned stream implements IEncryptionStream.
     */
    InputStream openInputStream(File encryptedFile) throws IOException;

    /**
     * The same as the File form, for a payload already held in memory.
     */
    InputStream openInputStream(byte[] encryptedPayload) throws IOException;
}
