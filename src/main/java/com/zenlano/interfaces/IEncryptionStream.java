package com.zenlano.interfaces;

/**
 * A stream that decrypts as it is read.
 */
public interface IEncryptionStream {
	/**
	 * The length of the plaintext the stream yields.
	 */
	int getDecryptedStreamLength();
}
