/*
 * Provides AES-CBC helpers for encryption handlers. encryptRequestBase writes a padding-count
 * byte, the ciphertext of the payload plus random padding, and a SHA-256 digest into a buffer the
 * caller supplies. decryptResponseBase strips the padding using the aesCipher field, which must
 * already be initialized for decryption. The validate methods check message length, block
 * alignment and a padding count of 1 to AES_BLOCK_SIZE_BYTES.
 */
package lib.core.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public abstract class CryptoBase implements IFalconEncryptionHandler
{
    /**
     * Read only by decryptResponseBase here; encryptRequestBase creates its own local cipher with
     * the same name.
     */
    protected Cipher aesCipher;
	/**
	 * NoPadding requires block-aligned input, which is why the methods add their own padding and
	 * record its count in the byte before the payload.
	 */
	public static final String AES_CIPHER_SPECIFICATION = "AES/CBC/NoPadding";
    public static final int PAYLOAD_PADDING_LENGTH_SIZE = 1; // byte preceding the payload specifies number of extra bytes needed to pad.
	public static final String MSG_DIGEST_SPECIFICATION = "SHA-256";
    public static final int MSG_DIGEST_LENGTH_BYTES = 32;
    protected MessageDigest hashDigest;

    // Payload must be padded with at least one byte, and no more than one block.
    private static final int MIN_PADDING = 1;
    private static final int MAX_PADDING = IFalconEncryptionHandler.AES_BLOCK_SIZE_BYTES;

    /**
     * Writes the padding count at outgoingPayloadOffset - 1 and the ciphertext from
     * outgoingPayloadOffset. It then writes a 32-byte digest of every byte from index 0 to the end
     * of the ciphertext, so encryptedMessageBody must have room for all of it.
     */
    protected void encryptRequestBase(byte[] unencryptedPayload,
                                      byte[] encryptedMessageBody,
                                      int outgoingPayloadOffset,
                                      Key aesKey,
                                      byte[] aesIV) throws GeneralSecurityException
    {
        if (unencryptedPayload == null || unencryptedPayload.length < 1)
        {
            throw new IllegalArgumentException("unencryptedPayload");
        }
        if (encryptedMessageBody == null || encryptedMessageBody.length < 1)
        {
            throw new IllegalArgumentException("encryptedMessageBody");
        }
        // The offset must be at least 1 because the byte before it holds the padding count.
        if (outgoingPayloadOffset < 1)
        {
            throw new IllegalArgumentException("outgoingPayloadOffset");
        }
        if (aesKey == null)
        {
            throw new NullPointerException("aesKey");
        }
        if (aesIV == null || aesIV.length < AES_BLOCK_SIZE_BYTES)
        {
            throw new NullPointerException("aesIV");
        }

        // Always adds 1 to 16 bytes: a 20-byte payload gets 12 to reach 32, and a 32-byte payload
        // gets a whole extra block, so the count is never 0.
        int paddingCount = AES_BLOCK_SIZE_BYTES - (unencryptedPayload.length % AES_BLOCK_SIZE_BYTES);
        byte paddingCountAsByte = (byte)paddingCount;
        validatePaddingCount(paddingCountAsByte);
        encryptedMessageBody[outgoingPayloadOffset - 1] = paddingCountAsByte;

        Cipher aesCipher = Cipher.getInstance(AES_CIPHER_SPECIFICATION);
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(aesIV));
        
        // The padding content is random; the receiver discards it using only the count byte.
        byte paddingBytes[] = SecureRandomSource.getSource().getBytes(paddingCountAsByte);

        int encryptedPayloadOffset = outgoingPayloadOffset;
        // update encrypts the payload's whole blocks and holds back any remainder. doFinal on the
        // padding completes the last block, so encryptedMessageLength ends as the absolute index
        // just past the ciphertext.
        int encryptedMessageLength = aesCipher.update(unencryptedPayload, 0, unencryptedPayload.length, encryptedMessageBody, encryptedPayloadOffset);
        encryptedPayloadOffset += encryptedMessageLength;
        encryptedMessageLength = encryptedPayloadOffset + aesCipher.doFinal(paddingBytes, 0, paddingCountAsByte, encryptedMessageBody, encryptedPayloadOffset);

        // The digest covers everything before it, including the padding-count byte and any bytes
        // ahead of it, and is stored right after the ciphertext.
        MessageDigest mdX = MessageDigest.getInstance(MSG_DIGEST_SPECIFICATION);
        mdX.update(encryptedMessageBody, 0, encryptedMessageLength);
        mdX.digest(encryptedMessageBody, encryptedMessageLength, MSG_DIGEST_LENGTH_BYTES);
    }
    
    /**
     * Uses the aesCipher field, which must already be set up for decryption. Output is blocks * 16
     * minus paddingCount bytes. For example, 3 blocks and 4 give 44 bytes: 32 from the full
     * blocks plus 12 from the last block.
     */
    protected byte[] decryptResponseBase(byte[] encryptedResponseBytes, int encryptedPayloadOffset, int encryptedPayloadAESBlocks, int paddingCount) throws GeneralSecurityException
    {
        final int encryptedPayloadBlockSizeInBytes = encryptedPayloadAESBlocks * AES_BLOCK_SIZE_BYTES;
        // When paddingCount equals the block size, the last block is entirely padding, so this is
        // 0 and that block is never decrypted.
        final int numberOfLeftOverBytes = AES_BLOCK_SIZE_BYTES - paddingCount; // decrypt full blocks, then partial
        final byte[] decryptedPayload = new byte[encryptedPayloadBlockSizeInBytes - paddingCount];
        int numberOfExpectedNumberOfDecryptedBytes;
        
        int numberOfDecryptedResponseBytes = 0;
        // With a single block, only the partial-block step below runs. With more, every block but
        // the last is decrypted, through doFinal when the last block contributes nothing.
        if (encryptedPayloadAESBlocks > 1)
        {
            // yes, decrypt full blocks, then any partial blocks below if needed
            numberOfExpectedNumberOfDecryptedBytes = encryptedPayloadBlockSizeInBytes - AES_BLOCK_SIZE_BYTES;
            // use update for full blocks if we must get some data from the partial block, or doFinal to skip needless one block copy
            if (numberOfLeftOverBytes > 0)
            {
                // The offset advances only on the update path, because only then is the final
                // block read afterwards.
                numberOfDecryptedResponseBytes = this.aesCipher.update(encryptedResponseBytes, encryptedPayloadOffset, numberOfExpectedNumberOfDecryptedBytes, decryptedPayload);
                encryptedPayloadOffset += numberOfExpectedNumberOfDecryptedBytes;
            }
            else
            {
                numberOfDecryptedResponseBytes = this.aesCipher.doFinal(encryptedResponseBytes, encryptedPayloadOffset, numberOfExpectedNumberOfDecryptedBytes, decryptedPayload);
            }
            
            if (numberOfDecryptedResponseBytes != numberOfExpectedNumberOfDecryptedBytes)
            {
                throw new GeneralSecurityException(String.format("Decryption failed.  Only %d of the expected %d bytes were decrypted.", numberOfDecryptedResponseBytes, numberOfExpectedNumberOfDecryptedBytes));
            }
        }

        if (numberOfLeftOverBytes > 0)
        {
            // The last block is decrypted into a scratch buffer, and only its first
            // numberOfLeftOverBytes bytes are copied (12 when paddingCount is 4), which drops the
            // padding.
            byte[] tempBuf = new byte[AES_BLOCK_SIZE_BYTES];
            numberOfExpectedNumberOfDecryptedBytes = AES_BLOCK_SIZE_BYTES;
            final int numberOfLastBytesDecrypted = this.aesCipher.doFinal(encryptedResponseBytes, encryptedPayloadOffset, AES_BLOCK_SIZE_BYTES, tempBuf);
            if (numberOfLastBytesDecrypted == numberOfExpectedNumberOfDecryptedBytes)
            {
                // note: tempBuf is a zero-offset buffer
                System.arraycopy(tempBuf, 0, decryptedPayload, numberOfDecryptedResponseBytes, numberOfLeftOverBytes);
            }
            else
            {
                throw new GeneralSecurityException(String.format("Decryption failed, only %d of the expected %d bytes were decrypted.", numberOfLastBytesDecrypted, numberOfExpectedNumberOfDecryptedBytes));
            }
        }
        
        return decryptedPayload;
    }
    
    /**
     * Both bounds are inclusive, and messageLength is a long so lengths beyond int range still
     * compare correctly.
     */
    protected static void validateOverallMessageLength(long messageLength, int minSize, int maxSize)
    {
        if (messageLength < minSize)
        {
            throw new IllegalArgumentException(String.format("Short message (%d bytes).  Must be at least %d bytes.", messageLength, minSize));
        }
        if (messageLength > maxSize)
        {
            throw new IllegalArgumentException(String.format("Long message (%d bytes).  Must be at most %d bytes.", messageLength, maxSize));
        }
    }
    
    /**
     * A length of 0 passes, since 0 is a multiple of the block size.
     */
    protected static void validateEncryptedPayloadBlockSize(int encryptedPayloadBlockSizeInBytes)
    {
        if (encryptedPayloadBlockSizeInBytes % AES_BLOCK_SIZE_BYTES != 0)
        {
            throw new IllegalArgumentException(String.format("AES-encrypted payload length (%d) must be a multiple of %d bytes.", encryptedPayloadBlockSizeInBytes, AES_BLOCK_SIZE_BYTES));
        }
    }
    
    protected void validatePaddingCount(byte paddingCount) throws BadPaddingException
    {
        // The count is a signed byte, so a value stored as 200 reads back as -56 and is rejected
        // as below 1.
        if (paddingCount < MIN_PADDING || paddingCount > MAX_PADDING)
        {
            throw new BadPaddingException(String.format("Invalid padding count: %d.  Must be between %d and %d inclusive.",
                                                        paddingCount,
                                                        MIN_PADDING,
                                                        MAX_PADDING));
        }
    }
}
