/*
 * Turns plain text into encrypted Base64 text. Subclasses supply encrypt and a size calculation,
 * and the shared methods convert a string to UTF-8 bytes, encrypt them and Base64-encode the
 * result.
 */
package lib.core.crypto;

import com.zenlano.core.Base64;

import java.security.GeneralSecurityException;

public abstract class HAbstractEncryptionScheme
{
    public abstract int computeRequiredBytes(int numberOfBytesToEncrypt);
    
    public abstract byte[] encrypt(byte[] valueToEncryptAsBytes) throws GeneralSecurityException;
    
    public String encryptToString(byte[] valueToEncryptAsBytes) throws GeneralSecurityException
    {
        return Base64.encodeToString(encrypt(valueToEncryptAsBytes));
    }

    public String encryptToString(String stringToEncrypt) throws GeneralSecurityException
    {
        try
        {
            // A null string throws inside this try block, so it too reaches the caller wrapped in
            // a RuntimeException.
            return encryptToString(stringToEncrypt.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            // any failure, including a missing UTF-8 charset, is rethrown unchecked
            throw new RuntimeException(e);
        }
    }
}
