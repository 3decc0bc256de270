package lib.core.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class encrypts arbitrarily large amounts of data using an RSA public
 * key with OAEP (SHA1) padding and a generated AES key.
 * 
 * The output data begins with an RSA encrypted block (256 bytes)
 * containing the AES key and the IV, followed by the data
 * encrypted with AES/CBC/PKCS5Padding.
 */

public final class RSAandCBCWithOEAP extends HAbstractEncryptionScheme
{
    
    private static final String AES_CIPHER_SPECIFICATION = "AES/CBC/PKCS5Padding";
    private static final String RSA_CIPHER_SPECIFICATION = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
    
    public static final int RSA_KEYLEN_IN_BYTES = 256;
    public static final int AES_BLOCK_SIZE_IN_BYTES = 16;
    
    private final RSAPublicKey _publicKey;
    private final SecureRandom _secureRandom;
    private final int _symmetricKeySizeInBits;

    /**
     * The AES key is created once and reused by every encrypt call on this instance; only the IV
     * changes per call.
     */
    private Key _symmetricKey = null;
    
    // ==================================== public Methods =================================
    
    public RSAandCBCWithOEAP(final RSAPublicKey publicKey, int symmetricKeySizeInBits)
    {
        super();
        this._publicKey = publicKey;
        this._secureRandom = new SecureRandom();
        _symmetricKeySizeInBits = symmetricKeySizeInBits;
    }

    /**
     * Uses a 256-bit AES key.
     * 
     * @param publicKey RSA public key
     */
    public RSAandCBCWithOEAP(final RSAPublicKey publicKey)
    {
        this(publicKey, 256);
    }

    // ================================= private Methods ====================================
    
    private Key getSymmetricKey() throws GeneralSecurityException
    {
        // The key is generated once and reused by this instance.
        if (_symmetricKey == null)
        {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(_symmetricKeySizeInBits);
            _symmetricKey = keyGen.generateKey();
        }
        return _symmetricKey;
    }
    
    public int getSymmetricKeyLenInBits()
    {
        return _symmetricKeySizeInBits;
    }
    
    private byte[] generateInitializationVector()
    {
    	byte[] retle = new byte[AES_BLOCK_SIZE_IN_BYTES];
        _secureRandom.nextBytes(retle);
        return retle;
    }
    
    @Override
    public int computeRequiredBytes(int dataLength)
    {
        // RSA block followed by the PKCS5-padded AES ciphertext
    	return RSA_KEYLEN_IN_BYTES
    			+ (dataLength
    					+ (AES_BLOCK_SIZE_IN_BYTES
    							- dataLength
    							% AES_BLOCK_SIZE_IN_BYTES));
    }
    
    @Override
    public byte[] encrypt(final byte[] dataToEncrypt) throws GeneralSecurityException
    {
        Key sk = getSymmetricKey();
        byte[] iv = generateInitializationVector();
        byte[] symmKey = sk.getEncoded();
        
		byte[] encryptedData = new byte[computeRequiredBytes(dataToEncrypt.length)];

        // Encrypt the RSA portion of our byte array
	    Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_SPECIFICATION);
	    rsaCipher.init(Cipher.ENCRYPT_MODE, _publicKey, rsaCipher.getParameters());
        // Run the AES encryption
	    Cipher aesCipher = Cipher.getInstance(AES_CIPHER_SPECIFICATION);
	    aesCipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(iv));
	    
        // The key and IV go into one RSA block; a 256-bit key gives 32 + 16 = 48 bytes, within the
        // 214-byte OAEP limit.
        rsaCipher.update(symmKey, 0, symmKey.length, encryptedData);
        rsaCipher.doFinal(iv, 0, iv.length, encryptedData);
        // The AES ciphertext is written straight after the 256-byte RSA block.
        aesCipher.doFinal(dataToEncrypt, 0, dataToEncrypt.length, encryptedData, RSA_KEYLEN_IN_BYTES);
	    
        return encryptedData;
    }
}
