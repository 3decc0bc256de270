package lib.core.crypto;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * An RSA encryption scheme for use with arbitrary amounts of data that outputs
 * a byte array of length:
 * 
 * number of encrypted data blocks * RSA_KEYLEN_IN_BYTES
 * 
 * The RSA key size is 2048 bits and the padding is OAEP with SHA1.
 * The input is split into chunks of at most the maximum OAEP payload size,
 * and each chunk is encrypted into its own 256-byte block.
 */
public final class RSAWithOEAP extends HAbstractEncryptionScheme
{
    /**
     * OAEP with SHA-1 limits each 2048-bit RSA block to 214 bytes of input.
     */
    private static final String CIPHER_SPECIFICATION = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";

    public static final int RSA_KEYLEN_IN_BYTES = 256;
    
    public static final int SHA1_HASH_SIZE_IN_BYTES = 20;
    
    private final RSAPublicKey _publicKey;

    // ==================================== public Methods =================================
    
    public RSAWithOEAP(final RSAPublicKey publicKey)
    {
        super();
        this._publicKey = publicKey;
    }
    
    @Override
    public int computeRequiredBytes(int dataLength)
    {
        // One RSA block per started chunk of maxPayloadSize input bytes
        
        int maxPayloadSize = getRSAMaxPayloadSize();
        int blockLength = RSA_KEYLEN_IN_BYTES;
        // Example: 300 bytes gives 300/214 = 1 full chunk plus 1 started chunk, so 2 * 256 = 512
        // bytes.
        int extraBlocksRequired = (dataLength % maxPayloadSize == 0) ? 0 : 1;
        
        return ((dataLength / maxPayloadSize) + extraBlocksRequired) * blockLength;
    }

    @Override
    public byte[] encrypt(final byte[] dataToEncrypt) throws GeneralSecurityException
    {
        final int maxPayloadSize = getRSAMaxPayloadSize();
        
        final int requiredBytes = computeRequiredBytes(dataToEncrypt.length);

		byte[] encryptedData = new byte[requiredBytes];
		
	    Cipher rsaCipher = Cipher.getInstance( CIPHER_SPECIFICATION );
	    rsaCipher.init(Cipher.ENCRYPT_MODE, _publicKey, rsaCipher.getParameters());
	    int numPayloadBytes = 0;
	    int numAccumulatedBytes = 0;
	    int numEncryptedBytes = 0;
	    
	    // We are encrypting a byte array that may be larger than our max payload size in
	    // which case we have to break up the payload data into chunks each of = maxPayloadSize except
	    // for the last chunk
	    while (numAccumulatedBytes < dataToEncrypt.length)
	    {
	        numPayloadBytes = (dataToEncrypt.length - numAccumulatedBytes)> maxPayloadSize ? maxPayloadSize : (dataToEncrypt.length - numAccumulatedBytes);

	        // Each chunk is a separate doFinal, so every 256-byte output block stands alone and
	        // can be decrypted by itself.
	        rsaCipher.doFinal(dataToEncrypt, numAccumulatedBytes, numPayloadBytes, encryptedData, numEncryptedBytes);
	        // Moving ahead by maxPayloadSize rather than numPayloadBytes is only correct because
	        // the last, shorter chunk ends the loop.
	        numAccumulatedBytes += maxPayloadSize;
	        numEncryptedBytes += RSA_KEYLEN_IN_BYTES;
	    }
	    return encryptedData;
    }
    
    // ================================= private Methods ====================================
    
    /**
     * OAEP adds 42 bytes of overhead /w SHA1.
     */
    private static int getRSAMaxPayloadSize() 
    {
        // 256 - 2 * 20 - 2 = 214.
        return RSA_KEYLEN_IN_BYTES - 2 * SHA1_HASH_SIZE_IN_BYTES - 2;
    }
}
