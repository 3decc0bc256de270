package com.zenlano.android.communications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public class Encrypt {
	/**
	 * Output layout: the RSA-encrypted AES key in bytes 0-63, the count of full 16-byte blocks in
	 * 64-67, the number of bytes in the last partial block in 68-71, the AES data from 72, and
	 * then a 64-byte signature over everything before it. Example: 100 input bytes give 6 full
	 * blocks and a remainder of 4. That makes 112 encrypted bytes, 184 bytes before signing and
	 * 248 bytes in all.
	 */
	public static byte[] encryptData(byte[] data) {
		try
		{
			
			int FALCON_HEADER_BYTES = 4 + 4 + 64;      // (4) uint field containing number of 16 byte blocks (4) uint field containing the number of bytes in last 16 byte block (64) RSA encrypted Key
			int BLOCK_SIZE = 16;
			int RSA_BLOCK_SIZE = 1024;
			
	        KeyGenerator kgen = KeyGenerator.getInstance("AES");  
	        kgen.init(128);  
	        final Key key = kgen.generateKey();
	        // With no padding mode, every update below is given exactly 16 bytes. The cipher
	        // therefore returns a whole block each time, and nothing is left over for doFinal.
	        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
	        
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        int blockCount = data.length / BLOCK_SIZE;
	        int remainder = data.length % BLOCK_SIZE;
	        int fullSize = blockCount * BLOCK_SIZE;

	        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
	        for (int i=0; i < blockCount; i++)
	        {
	        	baos.write(cipher.update(data, (i * BLOCK_SIZE), BLOCK_SIZE));
	        }

	        // The partial tail is zero-filled to 16 bytes, and the remainder field tells the
	        // receiver how many of those bytes are real. Input that is an exact multiple of 16
	        // adds no extra block and writes a remainder of 0.
	        if (remainder > 0)
	        {
	        	byte[] lastDataBlock = new byte[BLOCK_SIZE];
	        	System.arraycopy(data, fullSize, lastDataBlock, 0, remainder);
	        	byte[] finalBytes = cipher.update(lastDataBlock);
	        	baos.write(finalBytes); 
	        }

	        baos.flush();
	        byte[] encryptedData = baos.toByteArray();

	        if (encryptedData == null)
	        	throw new NullPointerException();

	        // There are 3 headers that need to be added to each table. In addition the data
	        // will be encrypted a block at a time.
	        // 
	        // 64 bytes - The AES key encrypted with the Falcon Public Key (PKCS1Padding)
	        // 4 bytes - The number of 16 byte blocks sent
	        // 4 bytes - Then number bytes in last 16 byte block
	        // 
	        // Each data block is of length BLOCK_SIZE, at the end of the data there are
	        // remaining bytes if the data was not an even multiple of BLOCK_SIZE. These remainder
	        // bytes will added to a byte array of length BLOCK_SIZE and padded with zeros.

	        // Initialize the byte array
	        int FULL_ENCRYPTED_DATA_LENGTH = 64 + 4 + 4 + encryptedData.length;                                       

	        // Now the AES key must be RSA encrypted with the Falcon public key.
	        BigInteger falconExp = FalconKey.GetFalconKeyExponent();
	        BigInteger falconMod = FalconKey.GetFalconKeyModulus();

	        RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(falconMod, falconExp);

	        KeyFactory kf = KeyFactory.getInstance("RSA");
	        RSAPublicKey publicKey = (RSAPublicKey)kf.generatePublic(publicSpec);

	        Cipher codecOne = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        codecOne.init(Cipher.ENCRYPT_MODE, publicKey, codecOne.getParameters());

	        // Encrypt the AES key so it can be prepended to the encrypted data
	        byte[] rsactext = codecOne.doFinal(key.getEncoded());

	        byte[] falconDataBuffer = new byte[FULL_ENCRYPTED_DATA_LENGTH]; //Total size of table to be sent to falcon.
	        
	        // Add the AES key to the front of the falcon data buffer.
	        System.arraycopy(rsactext, 0, falconDataBuffer, 0, rsactext.length);

	        // Copy the data AFTER the AES key (64 bytes) and the two 4 byte counts
	        System.arraycopy(encryptedData, 0, falconDataBuffer, FALCON_HEADER_BYTES, encryptedData.length);

	        // Number of blocks 4 - bytes
	        byte[] convB = ExportImport.ConvertIntToBytes(blockCount);
	        // Both counts are big-endian. They must be in place before signing, because the
	        // signature covers them.
	        System.arraycopy(convB, 0, falconDataBuffer, 64, 4);

	        // #bytes in remainder 4 - bytes
	        byte[] convC = ExportImport.ConvertIntToBytes(remainder);
	        System.arraycopy(convC, 0, falconDataBuffer, 68, 4);
	        
	        // SIGN
	        BigInteger exp = MobileKey.GetMobileKeyPrivateExponent();
	        BigInteger mod = MobileKey.GetMobileKeyModulus();
	        RSAPrivateKeySpec privateSpec = new RSAPrivateKeySpec(mod, exp);
	        RSAPrivateKey privateKey = (RSAPrivateKey) kf.generatePrivate(privateSpec);
	    
	        Signature sig = Signature.getInstance("MD5withRSA");
	        sig.initSign(privateKey);

	        // Feeding the buffer in 1024-byte pieces gives the same signature as a single update
	        // over the whole buffer.
	        blockCount = falconDataBuffer.length / RSA_BLOCK_SIZE;
	        remainder = falconDataBuffer.length % RSA_BLOCK_SIZE;

	        for (int i = 0 ; i < blockCount; i++)
	        {
	        	sig.update(falconDataBuffer, (i * RSA_BLOCK_SIZE), RSA_BLOCK_SIZE);
	        }

	        if (remainder > 0)
	        {
	        	sig.update(falconDataBuffer, (blockCount * RSA_BLOCK_SIZE), remainder);
	        }

	        byte[] signature = sig.sign();
	        
	        byte[] signedBuffer = new byte[FULL_ENCRYPTED_DATA_LENGTH + 64];
	        System.arraycopy(falconDataBuffer, 0, signedBuffer, 0, falconDataBuffer.length);
	        // Exactly 64 bytes are copied, which requires the mobile key's signature to be at
	        // least that long.
	        System.arraycopy(signature, 0, signedBuffer, falconDataBuffer.length, 64);

	        //SIGN COMPLETE
			return signedBuffer;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new RuntimeException(e);
		}
		catch (BadPaddingException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvalidKeySpecException e) 
		{
			throw new RuntimeException(e);
		}
		catch (InvalidAlgorithmParameterException e) 
		{
			throw new RuntimeException(e);
		}
		catch (SignatureException e) 
		{
			throw new RuntimeException(e);
		}
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		} 
	}
}
