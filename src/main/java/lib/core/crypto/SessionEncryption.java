/*
 * Encrypts requests and decrypts responses with AES in CBC mode without cipher padding. Each
 * message is framed as a 16-byte IV, one padding-count byte, whole ciphertext blocks and a
 * trailing SHA-256 digest of everything before it. encryptRequest writes a fresh IV and hands the
 * rest of the frame to encryptRequestBase. decryptResponse and the two openInputStream streams
 * first check the frame's length, block alignment, padding count and digest, and only then
 * decrypt. The cipher, digest, IV and scratch buffers belong to the outer instance and are reused
 * by every method and by the inner stream, so a stream's cipher state lasts only until another
 * call initializes the cipher again.
 */
package lib.core.crypto;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IEncryptionStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds one session key for its lifetime; instances are not designed for overlapping calls because
 * all scratch state lives in fields.
 */
public final class SessionEncryption extends CryptoBase {

    /** IV + padding length byte + digest. */
    private static final int MESSAGE_BODY_OVERHEAD_BYTES = 49;

    /**
     * The maximum number of bytes allowed in the encrypted data after the AES IV.
     */
    private static final int MAX_ENCRYPTED_PAYLOAD_LENGTH = 5 * 1024 * 1024 * 4;

    /** Max incoming message size: (IV + padlen) + data + padding + digest. */
    private static final int MAX_INCOMING_MESSAGE_SIZE_BYTES =
            MESSAGE_BODY_OVERHEAD_BYTES + MAX_ENCRYPTED_PAYLOAD_LENGTH;

    /** Minimum possible incoming message size. */
    private static final int MIN_INCOMING_MESSAGE_SIZE_BYTES =
            MESSAGE_BODY_OVERHEAD_BYTES + AES_BLOCK_SIZE_BYTES;

    /** The AES IV is at message offset zero. */
    private static final int AES_IV_OFFSET = 0;

    /** Padding len, after IV. */
    private static final int PADDING_LENGTH_OFFSET = 16;

    /** Encrypted payload information starts after padding len byte. */
    private static final int ENCRYPTED_PAYLOAD_OFFSET = PADDING_LENGTH_OFFSET + 1;

    /**
     * Chunk size for digesting and decrypting streamed input; 2048 is a whole number of 16-byte
     * AES blocks, so a full chunk never splits a block.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Shared by the stream's verification pass (digesting and reading the stored digest) and by
     * its decryption reads.
     */
    private final byte[] tempBuffer = new byte[BUFFER_SIZE];
    /**
     * Set to a random value by each encryptRequest, and overwritten from the message head by the
     * stream verification pass, which initializeSourceStream then relies on.
     */
    private final byte[] iv = new byte[AES_BLOCK_SIZE_BYTES];
    /**
     * Receives the locally computed digest so it can be compared with the digest stored at the end
     * of the message.
     */
    private final byte[] computedHashDigest = new byte[MSG_DIGEST_LENGTH_BYTES];
    private final SecretKeySpec aesSessionKeySpec;

    /**
     * Throws GeneralSecurityException when the platform lacks the AES/CBC/NoPadding cipher or
     * SHA-256.
     */
    public SessionEncryption(final byte[] aesKey) throws GeneralSecurityException {
        // A 32-byte key gives AES-256; any other length is rejected before a key spec is built.
        if (aesKey.length != 32) {
            throw new IllegalArgumentException("aesKey");
        }

        // reject an all-zero key
        boolean zeroFilled = true;
        // Stops at the first non-zero byte, so only a key made entirely of zeros is refused.
        for (byte b : aesKey) {
            if (b != 0) {
                zeroFilled = false;
                break;
            }
        }
        if (zeroFilled) {
            throw new IllegalArgumentException("aesKey");
        }

        this.aesSessionKeySpec = new SecretKeySpec(aesKey, "AES");
        // NoPadding is used because the frame carries its own padding count, so every ciphertext
        // must be a whole number of blocks.
        this.aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
        this.hashDigest = MessageDigest.getInstance("SHA-256");
    }

    @Override
    public byte[] encryptRequest(final byte[] rawRequest) {
        if (rawRequest.length < 1) {
            throw new IllegalArgumentException();
        }

        // Rounds up to the next block and always adds one more when the length is already aligned,
        // e.g. 20 bytes gives 32 + 49 = 81, while 32 bytes gives 48 + 49 = 97.
        byte[] encryptedRequest = new byte[(rawRequest.length / AES_BLOCK_SIZE_BYTES + 1) * AES_BLOCK_SIZE_BYTES + MESSAGE_BODY_OVERHEAD_BYTES];
        // A new random IV per request is copied into the frame and also passed on so encryption
        // uses the same value.
        SecureRandomSource.getSource().nextBytes(this.iv);
        try {
            System.arraycopy(this.iv, 0, encryptedRequest, AES_IV_OFFSET, AES_BLOCK_SIZE_BYTES);
            this.encryptRequestBase(rawRequest, encryptedRequest, ENCRYPTED_PAYLOAD_OFFSET, this.aesSessionKeySpec, this.iv);
            return encryptedRequest;
        } catch (final GeneralSecurityException ex) {
            // Cryptographic failures are rethrown unchecked, so callers never see a checked
            // exception here.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Throws before any decryption when the length, block alignment, padding count or digest is
     * wrong; decryptResponse depends on this having run first.
     */
    private void verifyMessageIntegrity(final byte[] incomingResponse) throws GeneralSecurityException {
        final int ciphertextLength = incomingResponse.length - MESSAGE_BODY_OVERHEAD_BYTES;

        // performs most of the argument validation and integrity checking
        validateOverallMessageLength(
                incomingResponse.length,
                MIN_INCOMING_MESSAGE_SIZE_BYTES,
                MAX_INCOMING_MESSAGE_SIZE_BYTES);
        // Ciphertext excludes the 49 overhead bytes, e.g. an 81-byte message leaves 32 bytes,
        // which must be block aligned.
        validateEncryptedPayloadBlockSize(ciphertextLength);
        // Indexing offset 16 is only reached after the length check guarantees the message is at
        // least the minimum size.
        validatePaddingCount(incomingResponse[PADDING_LENGTH_OFFSET]);

        // The digest sits in the last MSG_DIGEST_LENGTH_BYTES bytes; everything before it is
        // hashed.
        final int digestOffset = incomingResponse.length - MSG_DIGEST_LENGTH_BYTES;

        // validate digest
        this.hashDigest.reset();
        // The hash covers the IV, the padding byte and the ciphertext, so tampering with any of
        // them fails the comparison.
        this.hashDigest.update(incomingResponse, 0, digestOffset);
        this.hashDigest.digest(this.computedHashDigest, 0, MSG_DIGEST_LENGTH_BYTES);
        // Compares the freshly computed digest with the stored one; a mismatch raises
        // DigestException, which decryptResponse wraps.
        if (!Utilities.compareByteRanges(this.computedHashDigest, 0, incomingResponse, digestOffset, MSG_DIGEST_LENGTH_BYTES)) {
            throw new DigestException("Invalid message digest.");
        }
    }

    @Override
    public byte[] decryptResponse(final byte[] incomingResponse) {
        try {
            verifyMessageIntegrity(incomingResponse);

            // After verification, e.g. an 81-byte message gives 32 ciphertext bytes and 2 blocks.
            final int ciphertextLength = incomingResponse.length - MESSAGE_BODY_OVERHEAD_BYTES;
            final int numCiphertextBlocks = ciphertextLength / AES_BLOCK_SIZE_BYTES;
            final byte paddingCount = incomingResponse[PADDING_LENGTH_OFFSET];

            // prepare AES decryption
            final IvParameterSpec ivSpec = new IvParameterSpec(
                    incomingResponse,
                    AES_IV_OFFSET,
                    AES_BLOCK_SIZE_BYTES);

            // The IV is taken from the message itself rather than the shared iv field.
            this.aesCipher.init(Cipher.DECRYPT_MODE, aesSessionKeySpec, ivSpec);
            return decryptResponseBase(
                    incomingResponse,
                    ENCRYPTED_PAYLOAD_OFFSET,
                    numCiphertextBlocks,
                    paddingCount);
        } catch (final GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public InputStream openInputStream(final File incomingResponse) throws IOException {
        try {
            // Length, padding and digest failures during construction surface as
            // SecurityException.
            return new SessionDecryptionStream(incomingResponse);
        } catch (GeneralSecurityException ex) {
            throw new SecurityException(ex);
        }
    }

    @Override
    public InputStream openInputStream(byte[] incomingResponse) throws IOException {
        try {
            // Same as the file variant, but the whole message is already in memory.
            return new SessionDecryptionStream(incomingResponse);
        } catch (GeneralSecurityException ex) {
            throw new SecurityException(ex);
        }
    }

    /**
     * Provides InputStream that supports on-the-fly streaming CBC decryption;
     * performs digest verification first to ensure integrity.
     */
    private class SessionDecryptionStream extends InputStream implements IEncryptionStream {

        // "Finals"
        private final InputStream encryptedInputStream;
        /**
         * Holds plaintext decrypted from one chunk until read copies it out.
         */
        private final byte[] decryptedBuffer = new byte[BUFFER_SIZE];
        /**
         * One-byte buffer that lets read() reuse the array read method.
         */
        private final byte[] byteBuffer = new byte[1];

        // Variables
        private int decryptedBufferLen;
        /**
         * Next unread index in decryptedBuffer; the buffer is empty once this reaches
         * decryptedBufferLen.
         */
        private int decryptedBufferReadPos;
        /**
         * Absolute position in the encrypted message, starting at offset 17 after the IV and
         * padding byte.
         */
        private int encryptedStreamReadPos;
        /**
         * Plaintext bytes already returned, capped at decryptedPayloadLength.
         */
        private int totalBytesDecrypted;

        /**
         * Where the stored digest begins; decryption stops here so digest bytes never reach the
         * cipher.
         */
        private int digestOffset;
        /**
         * Ciphertext length minus the padding count, i.e. the number of plaintext bytes callers
         * may read.
         */
        private int decryptedPayloadLength;

        /**
         * Constructor - opens the provided encrypted file.
         */
        private SessionDecryptionStream(final File incomingResponse)
                throws IOException, GeneralSecurityException {
            // A null file is rejected before its length is queried.
            if (incomingResponse == null) {
                throw new NullPointerException("inputFile cannot be null.");
            }

            // Rejects a file larger than the payload limit before any bytes are read.
            if (incomingResponse.length() > MAX_ENCRYPTED_PAYLOAD_LENGTH) {
                throw new IllegalArgumentException(
                        String.format("Encrypted payload is too large: %d bytes > %d maximum.",
                                incomingResponse.length(),
                                MAX_ENCRYPTED_PAYLOAD_LENGTH));
            }

            // verify file integrity
            verifyMessageStreamIntegrity(
                    new FileInputStream(incomingResponse),
                    incomingResponse.length());

            // Initialize the stream
            this.encryptedInputStream = new FileInputStream(incomingResponse);
            // Must run after verification because it uses the IV that pass read into the shared iv
            // field; a second stream is opened because the verification pass closes the first.
            initializeSourceStream();
        }

        /**
         * Constructor for in-memory bytes
         */
        private SessionDecryptionStream(byte[] incomingResponse)
                throws IOException, GeneralSecurityException {

            // A null array is rejected before its length is used.
            if (incomingResponse == null) {
                throw new NullPointerException("inputData cannot be null.");
            }

            // Same size limit as the file constructor.
            if (incomingResponse.length > MAX_ENCRYPTED_PAYLOAD_LENGTH) {
                throw new IllegalArgumentException(
                        String.format("Encrypted payload is too large: %d bytes > %d maximum.",
                                incomingResponse.length,
                                MAX_ENCRYPTED_PAYLOAD_LENGTH));
            }

            // verify stream integrity
            verifyMessageStreamIntegrity(
                    new ByteArrayInputStream(incomingResponse),
                    incomingResponse.length);

            // Initialize the stream
            this.encryptedInputStream = new ByteArrayInputStream(incomingResponse);
            // Same ordering as the file constructor: the verify pass supplies the IV used here.
            initializeSourceStream();
        }

        private void initializeSourceStream() throws IOException,
                InvalidKeyException,
                InvalidAlgorithmParameterException {

            // Resets all counters, then skips the 17-byte header; a short skip means the stream
            // cannot be positioned and construction fails with IOException.
            this.encryptedStreamReadPos = ENCRYPTED_PAYLOAD_OFFSET;
            this.decryptedBufferReadPos = 0;
            this.decryptedBufferLen = 0;
            this.totalBytesDecrypted = 0;

            // reposition at start of encrypted payload
            if (this.encryptedInputStream.skip(ENCRYPTED_PAYLOAD_OFFSET) != this.encryptedStreamReadPos) {
                throw new IOException(String.format("Unable to reposition encrypted input stream to byte %d.",
                        this.encryptedStreamReadPos));
            }

            // initialize decryption now
            SessionEncryption.this.aesCipher.init(
                    Cipher.DECRYPT_MODE,
                    SessionEncryption.this.aesSessionKeySpec,
                    new IvParameterSpec(iv));
        }

        /**
         * Reads the whole message once, hashing everything before the digest, and sets
         * digestOffset and decryptedPayloadLength for the decrypting pass; it always closes the
         * stream it is given.
         */
        private void verifyMessageStreamIntegrity(
                final InputStream resp, final long inputLength)
                throws GeneralSecurityException, IOException {
            try {
                validateOverallMessageLength(
                        inputLength,
                        MIN_INCOMING_MESSAGE_SIZE_BYTES,
                        MAX_INCOMING_MESSAGE_SIZE_BYTES);
                // The cast is only reached after the length check, which keeps the value within
                // the int range.
                final int msgLength = (int) inputLength;
                final int ciphertextLength = msgLength - MESSAGE_BODY_OVERHEAD_BYTES;

                validateEncryptedPayloadBlockSize(ciphertextLength);

                // The last 32 bytes are the SHA-256 digest.
                this.digestOffset = msgLength - 32;

                // reset digest
                SessionEncryption.this.hashDigest.reset();

                int nextReadPos = 0;

                // read the IV and update the digest with its content
                int numRead =
                        resp.read(SessionEncryption.this.iv);
                // The IV is hashed and left in the shared field for initializeSourceStream.
                SessionEncryption.this.hashDigest.update(SessionEncryption.this.iv);
                nextReadPos += numRead;

                // read the padding byte and update the digest with its content
                final byte paddingLength = (byte) resp.read();
                // The padding count is checked before it is used to size the payload.
                SessionEncryption.this.validatePaddingCount(paddingLength);
                SessionEncryption.this.hashDigest.update(paddingLength);

                ++nextReadPos;

                // E.g. 32 ciphertext bytes with a padding count of 12 leave 20 readable plaintext
                // bytes.
                this.decryptedPayloadLength = ciphertextLength - paddingLength;

                // read the rest of the data before the digest and update the digest
                final int endReadPos = digestOffset - nextReadPos;
                // Bytes from offset 17 up to the digest, i.e. all the ciphertext.
                int bytesRemainingToCopy = endReadPos;
                while (bytesRemainingToCopy > 0) {
                    numRead = (bytesRemainingToCopy > BUFFER_SIZE)
                            ? BUFFER_SIZE
                            : bytesRemainingToCopy;
                    // A read may return fewer bytes than asked, so the remaining count is
                    // recomputed from the position actually reached.
                    numRead = resp.read(SessionEncryption.this.tempBuffer, 0, numRead);
                    if (numRead > 0) {
                        SessionEncryption.this.hashDigest.update(
                                SessionEncryption.this.tempBuffer, 0, numRead);
                        nextReadPos += numRead;
                        bytesRemainingToCopy = this.digestOffset - nextReadPos;
                    } else {
                        // A stream that ends early stops the loop, and the digest checks below
                        // then work on what was read.
                        break;
                    }
                }

                // validate digest
                SessionEncryption.this.hashDigest.digest(
                        SessionEncryption.this.computedHashDigest, 0, 32);
                // The stored digest must be read in full; a short read is an IOException rather
                // than a mismatch.
                if (resp.read(SessionEncryption.this.tempBuffer, 0, 32)
                        != 32) {
                    throw new IOException("Error reading message digest.");
                }
                // A mismatch throws DigestException, which the public openInputStream methods turn
                // into SecurityException.
                if (!Utilities.compareByteRanges(SessionEncryption.this.computedHashDigest,
                        SessionEncryption.this.tempBuffer,
                        32)) {
                    throw new DigestException();
                }
            } finally {
                // Closes the verification stream on success and on failure, so the decrypting pass
                // needs its own stream.
                resp.close();
            }
        }

        /**
         * The buffer is empty once every decrypted byte has been handed out.
         */
        private boolean decryptedBufferIsEmpty() {
            return this.decryptedBufferReadPos >= this.decryptedBufferLen;
        }

        /**
         * Counts only ciphertext left before the digest, so the digest is never decrypted.
         */
        private int getBytesRemainingInEncryptedInputStream() {
            return this.digestOffset - this.encryptedStreamReadPos;
        }

        @Override
        public final int getDecryptedStreamLength() {
            return this.decryptedPayloadLength;
        }

        /**
         * Fills the caller's array from decryptedBuffer, refilling it by decrypting up to 2048
         * ciphertext bytes at a time, and returns -1 when nothing could be copied.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int totalBytesRead = 0;
            while (length > 0) {
                // if the decryptedBuffer is empty, fill it
                if (decryptedBufferIsEmpty()) {
                    // Zero or less means all ciphertext has been consumed, so the loop ends.
                    int numEncryptedBytesToDecrypt = getBytesRemainingInEncryptedInputStream();
                    if (numEncryptedBytesToDecrypt <= 0) {
                        break;
                    }
                    // Limits each refill to the size of tempBuffer and decryptedBuffer.
                    if (numEncryptedBytesToDecrypt > BUFFER_SIZE) {
                        numEncryptedBytesToDecrypt = BUFFER_SIZE;
                    }
                    int numEncryptedBytesDecrypted =
                            this.encryptedInputStream.read(
                                    SessionEncryption.this.tempBuffer,
                                    0,
                                    numEncryptedBytesToDecrypt);
                    // The ciphertext ends before digestOffset, which the verify pass had already
                    // measured, so this is reported as unexpected EOF.
                    if (numEncryptedBytesDecrypted <= 0) {
                        throw new IOException(
                                this.getClass().getSimpleName()
                                        + " - Unexpected EOF after pos "
                                        + encryptedStreamReadPos);
                    }
                    this.encryptedStreamReadPos += numEncryptedBytesDecrypted;

                    try {
                        // CBC update emits only whole blocks and may hold back a partial block
                        // until more input arrives, so decryptedBufferLen can be less than the
                        // bytes read.
                        this.decryptedBufferLen =
                                SessionEncryption.this.aesCipher.update(
                                        SessionEncryption.this.tempBuffer,
                                        0,
                                        numEncryptedBytesDecrypted,
                                        this.decryptedBuffer);
                        this.decryptedBufferReadPos = 0;
                    } catch (ShortBufferException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                // read bytes from the data buffer
                int numBytesToRead = this.decryptedBufferLen - this.decryptedBufferReadPos;
                // Capping by the payload length keeps the trailing padding bytes of the last block
                // from reaching the caller.
                int numMoreDecryptedBytesCanBytesCanBeRead = (this.decryptedPayloadLength - totalBytesDecrypted);
                numBytesToRead = (length > numBytesToRead) ? numBytesToRead : length;
                if (numBytesToRead > numMoreDecryptedBytesCanBytesCanBeRead) {
                    numBytesToRead = numMoreDecryptedBytesCanBytesCanBeRead;
                    // Once every payload byte is returned, the read ends even if padding bytes
                    // remain decrypted.
                    if (numBytesToRead <= 0) {
                        break;
                    }
                }

                // copy from the decrypted buffer to the passed buffer
                System.arraycopy(
                        this.decryptedBuffer,
                        this.decryptedBufferReadPos,
                        buffer,
                        offset,
                        numBytesToRead);
                totalBytesDecrypted += numBytesToRead;
                this.decryptedBufferReadPos += numBytesToRead;

                // update counters
                totalBytesRead += numBytesToRead;
                length -= numBytesToRead;
                offset += numBytesToRead;
            }

            // Returns -1 when no bytes were copied, which signals end of stream.
            return (totalBytesRead == 0) ? -1 : totalBytesRead;
        }

        @Override
        public int read() throws IOException {
            // Masks the byte to 0 to 255 so a 0xFF data byte is not mistaken for the -1 end
            // marker.
            int numBytesRead = read(this.byteBuffer, 0, 1);
            return (numBytesRead == -1) ? -1 : (this.byteBuffer[0] & 0xFF);
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                this.close();
            } catch (IOException ioe) {
                // ignore this
            } finally {
                super.finalize();
            }
        }

        /**
         * Closes the encrypted input stream.
         */
        @Override
        public void close() throws IOException {
            // A close failure is logged instead of thrown, and the superclass close runs in either
            // case.
            if (this.encryptedInputStream != null) {
                try {
                    this.encryptedInputStream.close();
                } catch (Throwable t) {
                    Logger.warning(this.getClass().getSimpleName(), "Unable to close input stream.");
                } finally {
                    super.close();
                }
            }
        }
    }
}
