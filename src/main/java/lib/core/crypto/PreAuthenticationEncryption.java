/*
 * Builds a one-shot encrypted request and decrypts its signed response. encryptRequest creates a
 * fresh AES key and two IVs, RSA-encrypts them into a 256-byte header, and encrypts the payload
 * with IV1. decryptResponse checks the response's structure and signature, then decrypts it with
 * the same key and IV2 and scrubs the key material. So each decryptResponse needs a preceding
 * encryptRequest on the same instance. The nested stream reads a whole encrypted message into
 * memory, decrypts it through decryptResponse, and serves the plaintext by bulk reads.
 */
package lib.core.crypto;

import com.zenlano.interfaces.IEncryptionStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts requests and decrypts responses before authentication using a
 * freshly generated 256-bit AES key and two IVs, which are sent to the peer
 * encrypted with its RSA public key.
 * 
 * Outgoing Message Format:
 * 
 * AES key, IV1 and IV2 (RSA Encrypted, PKCS1 padding) - 256 bytes
 * 1-byte number of pad bytes - byte array offset 256
 * AES-CBC Encrypted Payload <variable> - byte array offset 257
 * 
 * Incoming Message Format:
 * 
 * 1-byte number of pad bytes - byte array offset 0
 * AES-CBC Encrypted Payload <variable> (decrypted with IV2) - byte array offset 1
 * RSA Signature (SHA256withRSA) over the preceding bytes: 256 bytes
 */
public final class PreAuthenticationEncryption extends CryptoBase
{
	/**
	 * 20,971,520 = 1024*1024*20
	 */
 	private static final int MAX_ENCRYPTED_PAYLOAD_LENGTH = 1024 * 1024 * 20;
	
 	/**
 	 * Payload cap plus the padding-count byte plus the 256-byte signature: 20,971,520 + 1 + 256 =
 	 * 20,971,777.
 	 */
 	private static final int MAX_INCOMING_MESSAGE_SIZE_BYTES = MAX_ENCRYPTED_PAYLOAD_LENGTH + 1 + 256;
 	/**
 	 * The smallest accepted response holds one 16-byte AES block: 16 + 1 + 256 = 273 bytes.
 	 */
 	private static final int MIN_INCOMING_MESSAGE_SIZE_BYTES = 16 + 1 + 256;
 	
    private static final String RSA_CIPHER_SPECIFICATION = "RSA/ECB/PKCS1Padding";
    private static final String RSA_SIGNATURE_SPECIFICATION = "SHA256withRSA";
	private static final int RSA_KEY_SIZE_BITS = 2048;
    /**
     * 2048 / 8 = 256, which is the size of both the outgoing RSA header and the incoming
     * signature.
     */
    private static final int RSA_MODULUS_SIZE_BYTES = RSA_KEY_SIZE_BITS / 8;
	
    /**
     * The padding-count byte sits right after the 256-byte RSA header, so the ciphertext starts at
     * 257.
     */
    private static final int OUTGOING_PADDING_LENGTH_OFFSET = RSA_MODULUS_SIZE_BYTES;
    private static final int OUTGOING_PAYLOAD_OFFSET = OUTGOING_PADDING_LENGTH_OFFSET + 1;
    
    /**
     * Responses carry no RSA header, so the count byte is at 0 and the ciphertext at 1.
     */
    private static final int INCOMING_PADDING_LENGTH_OFFSET = 0;
    private static final int INCOMING_PAYLOAD_OFFSET = INCOMING_PADDING_LENGTH_OFFSET + 1;
	
	private static final int RSA_SIGNATURE_SIZE_BYTES = RSA_MODULUS_SIZE_BYTES;
	
	private final PublicKey rsaEncryptionKey;
	private final PublicKey rsaSignatureVerificationKey; 
	private final SecureRandomSource randomSource = SecureRandomSource.getSource();
	
	/**
	 * Set by encryptRequest, read by decryptResponse, then zeroed and nulled by cleanup.
	 */
	private byte[] aesKey;
	private byte[] iv1;
	private byte[] iv2;
	
	public PreAuthenticationEncryption(final PublicKey rsaEncryptionKey, final PublicKey rsaSignatureVerificationKey)
	{
		this.rsaEncryptionKey = rsaEncryptionKey;
		this.rsaSignatureVerificationKey = rsaSignatureVerificationKey;
	}
	
    /* (non-Javadoc)
     * @see lib.core.crypto.CryptoBase#encryptRequest(byte[])
     */
    @Override
	public byte[] encryptRequest(final byte[] payload)
    {
    	if(payload.length < 1)
    	{
    		throw new IllegalArgumentException();
    	}
    	
    	// Header (257) plus the payload rounded up to whole 16-byte blocks, always adding at least
    	// one block, plus the digest length. A 20-byte payload gets (1 + 1) * 16 = 32 bytes; a
    	// 32-byte payload gets 48.
    	byte[] output = new byte[OUTGOING_PAYLOAD_OFFSET
    	                         + (payload.length / AES_BLOCK_SIZE_BYTES + 1)
    	                         * AES_BLOCK_SIZE_BYTES + MSG_DIGEST_LENGTH_BYTES];
    	
    	// A new 256-bit key and IVs per request, replacing any left from an earlier call.
    	aesKey = randomSource.getBytes(32);
    	iv1 = randomSource.getBytes(AES_BLOCK_SIZE_BYTES);
    	iv2 = randomSource.getBytes(AES_BLOCK_SIZE_BYTES);
    	
    	try
		{
    		Cipher rsaCipher;
			// With RSA the update calls only buffer input; doFinal encrypts all 64 bytes (32 + 16
			// + 16) as one block written at output offset 0.
			rsaCipher = Cipher.getInstance(RSA_CIPHER_SPECIFICATION);
	    	rsaCipher.init(Cipher.ENCRYPT_MODE, rsaEncryptionKey,
	    			rsaCipher.getParameters());
			rsaCipher.update(aesKey, 0, aesKey.length, output);
			rsaCipher.update(iv1, 0, iv1.length, output);
			rsaCipher.doFinal(iv2, 0, iv2.length, output);
			
	    	// The payload is encrypted under IV1; IV2 is kept for decrypting the response.
	    	encryptRequestBase(payload, output, OUTGOING_PAYLOAD_OFFSET, new SecretKeySpec(aesKey, "AES"), iv1);
	    	
			return output;
		}
		catch(GeneralSecurityException ex)
		{
			throw new RuntimeException(ex);
		}
    }
    
    /**
     * Validates the size, block alignment and padding count of an incoming
     * message and verifies its RSA signature before it is decrypted.
     * 
     * @param message
     * @throws GeneralSecurityException 
     */
    private void verifyIncomingMessageBlockIntegrity(final byte[] message) throws GeneralSecurityException
    {
    	// Everything between the count byte and the trailing signature; for a 289-byte message,
    	// 289 - 1 - 256 = 32.
    	final int rawAesCbcMessageLength = message.length - INCOMING_PAYLOAD_OFFSET - RSA_SIGNATURE_SIZE_BYTES;
    	
    	validateOverallMessageLength(message.length, MIN_INCOMING_MESSAGE_SIZE_BYTES, MAX_INCOMING_MESSAGE_SIZE_BYTES);
    	validateEncryptedPayloadBlockSize(rawAesCbcMessageLength);
    	final byte paddingCount = message[INCOMING_PADDING_LENGTH_OFFSET];
    	validatePaddingCount(paddingCount);
    	    	
    	Signature rsaVerifier = null;
	
		// The signature covers the count byte and the ciphertext, so tampering with either fails
		// verification.
		final int messageContentLength = message.length - RSA_SIGNATURE_SIZE_BYTES;
		
		rsaVerifier = Signature.getInstance(RSA_SIGNATURE_SPECIFICATION);
		rsaVerifier.initVerify(rsaSignatureVerificationKey);
		rsaVerifier.update(message, 0, messageContentLength);
		// The last 256 bytes of the message are the signature itself.
		boolean messageIsVerified = rsaVerifier.verify(message, messageContentLength, RSA_SIGNATURE_SIZE_BYTES);
		
		if(! messageIsVerified)
		{
			// A failed check throws, so decryptResponse never decrypts an unverified message.
			throw new SignatureException();
		}
    }
    
    /* (non-Javadoc)
     * @see lib.core.crypto.CryptoBase#decryptResponse(byte[])
     */
    @Override
	public byte[] decryptResponse(final byte[] message) throws GeneralSecurityException
    {
    	verifyIncomingMessageBlockIntegrity(message);
    	
    	final int rawAesCbcMessageLength =  message.length - INCOMING_PAYLOAD_OFFSET - RSA_SIGNATURE_SIZE_BYTES;
    	// For example, 32 ciphertext bytes give 2 blocks.
    	final int aesBlocks = rawAesCbcMessageLength / AES_BLOCK_SIZE_BYTES;
    	final byte paddingCount = message[INCOMING_PADDING_LENGTH_OFFSET];
    	
    	final SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");

		// Padding is described by the explicit count byte, so the cipher adds no padding of its
		// own. This assigns the inherited aesCipher field before decryptResponseBase is called.
		aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
		// The response direction uses IV2, not the IV1 used for the request.
		aesCipher.init(Cipher.DECRYPT_MODE, aesKeySpec, new IvParameterSpec(iv2));
		
		byte[] plain = decryptResponseBase(message, INCOMING_PAYLOAD_OFFSET, aesBlocks, paddingCount);
		
		//Explicitly ensure the key information is cleared as quickly as
		//possible.
		cleanup();
		
		// Once cleanup has run, the key fields are null until encryptRequest runs again.
		return plain;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
	protected void finalize() throws Throwable
    {
    	// Scrubs the key material when no response was ever decrypted.
    	cleanup();
    	super.finalize();
    }
    
    /**
     * Zero-fills before nulling so the bytes do not linger. The null checks make repeated calls
     * harmless.
     */
    private void cleanup()
    {
    	/* Explicit Memory Scrubbing */
    	if(null != this.aesKey)
    	{
    		Arrays.fill(aesKey, (byte)0);
    		this.aesKey = null;
    	}
    	
    	if(null != this.iv1)
    	{
    		Arrays.fill(iv1, (byte)0);
    		this.iv1 = null;
    	}
    	
    	if(null != this.iv2)
    	{
    		Arrays.fill(iv2, (byte)0);
    		this.iv2 = null;
    	}
    }

    @Override
    public InputStream openInputStream(final File encryptedFile) throws IOException
	{
		// The stream reads and decrypts the whole file in its constructor.
		return new PreAuthenticationDecryptionStream(encryptedFile);
	}

    @Override
	public InputStream openInputStream(final byte[] encryptedPayload) throws IOException
	{
		return new PreAuthenticationDecryptionStream(encryptedPayload);
	}

	/* Nested Type */
	
	/**
     * Reads and decrypts the whole encrypted message up front and serves
     * the plaintext from memory. Not thread safe.
     */
	private class PreAuthenticationDecryptionStream extends InputStream implements IEncryptionStream
	{
		private int totalBytesDecrypted;
		private final byte[] decryptedBuffer;
		private int decryptedBufferReadPos;
		private final int decryptedBufferLen;
		private final int decryptedPayloadLength;
		
		/**
		 * Uses the file's length as the exact byte count the read must deliver.
		 */
		private PreAuthenticationDecryptionStream(File encryptedFile) throws IOException
		{
			this(new FileInputStream(encryptedFile), encryptedFile.length());
		}
		
		private PreAuthenticationDecryptionStream(final byte[] encryptedPayload) throws IOException
		{
			this(new ByteArrayInputStream(encryptedPayload), encryptedPayload.length);
		}
		
		private PreAuthenticationDecryptionStream(final InputStream encryptedInputStream, final long encryptedStreamLength) throws IOException
		{
			super();
			
			if(null == encryptedInputStream)
			{
				throw new NullPointerException("encryptedInputStreamProvider cannot be null");
			}
			
			// Bounding the length first means the int cast below cannot truncate.
			if(encryptedStreamLength < 0 || encryptedStreamLength > PreAuthenticationEncryption.MAX_ENCRYPTED_PAYLOAD_LENGTH)
			{
				throw new IllegalArgumentException(String.format("Encrypted payload is too large: %d bytes > %d maximum.", encryptedStreamLength, PreAuthenticationEncryption.MAX_ENCRYPTED_PAYLOAD_LENGTH));
			}
			
			final int encryptedStreamLen = (int) encryptedStreamLength;
			
	        final byte[] encryptedMessage = new byte[encryptedStreamLen];
	
	        try
	        {
	        	// A single read call must return the full length; a short read throws instead of
	        	// retrying.
	        	int totalBytesReadFromStream = encryptedInputStream.read(encryptedMessage);
	        	if(totalBytesReadFromStream != encryptedStreamLen)
	        	{
	        		throw new IOException("Error reading encrypted data.");
	        	}
	        }
	        finally
	        {
	        	// Closes the source whether or not the read succeeded.
	        	encryptedInputStream.close();
	        }
	        
	        try
			{
				// This uses and then scrubs the enclosing instance's key, so a stream can be built
				// once per request.
				decryptedBuffer = decryptResponse(encryptedMessage);
			}
			catch(GeneralSecurityException e)
			{
				throw new RuntimeException(e);
			}
	        
			totalBytesDecrypted = 0;
			decryptedBufferReadPos = 0;
			decryptedBufferLen = decryptedBuffer.length;
			// The payload length equals the buffer length, so both caps in read agree.
			decryptedPayloadLength = decryptedBufferLen;
		}
		
		private boolean decryptedBufferIsEmpty()
		{
			return decryptedBufferReadPos >= decryptedBufferLen;
		}
		
		@Override
		public int getDecryptedStreamLength()
		{
			return this.decryptedPayloadLength;
		}

		@Override
		public int read(final byte[] sink, int offset, int maxRequestedLength)
		{
			int bytesToReadFromDecryptedBuffer = 0; //per outer loop
			int totalBytesReturnedToClient = 0; //for compliance with sink buffer semantics
			
			// Copies until the request is filled or the buffer is drained.
			while(maxRequestedLength > 0 && ! decryptedBufferIsEmpty())
			{
				int nReadbl = decryptedBufferLen - decryptedBufferReadPos;
				int potentialBytesToRead = decryptedPayloadLength - totalBytesDecrypted;
				
				// Takes the smaller of the request and the bytes left. With a 100-byte buffer at
				// position 90 and a request of 32, it copies 10.
				bytesToReadFromDecryptedBuffer = maxRequestedLength > nReadbl ? nReadbl : maxRequestedLength;
				if(bytesToReadFromDecryptedBuffer > potentialBytesToRead)
				{
					bytesToReadFromDecryptedBuffer = potentialBytesToRead;
				}
				
				// Guards against an empty copy, which would otherwise loop forever.
				if(bytesToReadFromDecryptedBuffer <= 0)
				{
					break;
				}

				/* Read from local buffer */
				System.arraycopy(decryptedBuffer, decryptedBufferReadPos, sink, offset, bytesToReadFromDecryptedBuffer);
				totalBytesDecrypted += bytesToReadFromDecryptedBuffer;
				decryptedBufferReadPos += bytesToReadFromDecryptedBuffer;

        	    /* Update loop state local variables */
        	    maxRequestedLength -= bytesToReadFromDecryptedBuffer;
        	    offset += bytesToReadFromDecryptedBuffer;
        	    totalBytesReturnedToClient += bytesToReadFromDecryptedBuffer;
			}
			
			// Returns -1 whenever nothing was copied, including for a zero-length request.
			return totalBytesReturnedToClient == 0 ? -1 : totalBytesReturnedToClient;
		}
		
	    /**
	     * Single-byte reads are not supported.
	     * 
	     * @throws IOException always
	     */
	    @Override
		public int read() throws IOException
	    {
	    	// Only the bulk read is supported; single-byte reads always fail.
	    	throw new IOException();
	    }

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				// Closes the stream when it is finalized, even if close throws, before the
				// superclass finalizer runs.
				close();
			}
			finally
			{
				super.finalize();
			}
		}
	}
}
