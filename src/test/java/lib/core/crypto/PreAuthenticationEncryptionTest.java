/*
 * Checks PreAuthenticationEncryption against a server side written here with standard JCA classes.
 * The client encrypts a request to the RSA encryption public key. serverReadsRequest unwraps an
 * AES key and two IVs from the RSA block, checks the trailing SHA-256 and decrypts the payload
 * with iv1. serverWritesReply answers under iv2 and signs with the signature private key. The
 * client must decrypt a correctly signed reply and refuse one signed with the wrong key. Both key
 * pairs are made once per class and shared by the two tests.
 */
package lib.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the server's side of the pre-authentication exchange with the server's private keys.
 */
public class PreAuthenticationEncryptionTest
{
    /**
     * The client encrypts its request to the public half of this pair. The second test also signs
     * its bad reply with the private half.
     */
    private static KeyPair _encryptionPair;
    /**
     * The server signs replies with the private half; the client verifies them with the public
     * half.
     */
    private static KeyPair _signaturePair;

    /**
     * Runs once before all tests, because generating RSA keys is slow and both tests can share the
     * same pairs.
     */
    @BeforeClass
    public static void makeServerKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With 2048-bit keys each RSA block is 256 bytes, which is the length serverReadsRequest
        // cuts from the start of the request.
        generator.initialize(2048);
        _encryptionPair = generator.generateKeyPair();
        _signaturePair = generator.generateKeyPair();
    }

    /** What the server reads from a request: the AES key, iv1, iv2 and the payload. */
    private static byte[][] serverReadsRequest(byte[] request, PrivateKey encryptionKey) throws Exception
    {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, encryptionKey);
        // The request opens with one RSA block, and PKCS#1 padding decrypts it to exactly 64 bytes
        // of key material.
        byte[] keyAndIvs = rsa.doFinal(request, 0, 256);
        assertEquals(64, keyAndIvs.length);
        // The first 32 bytes are an AES-256 key; the two 16-byte IVs that follow match the AES
        // block size.
        byte[] aesKey = Arrays.copyOfRange(keyAndIvs, 0, 32);
        byte[] iv1 = Arrays.copyOfRange(keyAndIvs, 32, 48);
        byte[] iv2 = Arrays.copyOfRange(keyAndIvs, 48, 64);

        // The last 32 bytes are a SHA-256 of everything before them, including the RSA block, the
        // pad count and the ciphertext.
        int digestOffset = request.length - 32;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(request, digestOffset));
        assertArrayEquals(digest, Arrays.copyOfRange(request, digestOffset, request.length));

        // Byte 256 counts the padding bytes that end the decrypted data; it is read as a signed
        // Java byte.
        int padCount = request[256];
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv1));
        // The ciphertext runs from offset 257 up to the digest. NoPadding decrypts only whole
        // 16-byte blocks, so the request must hold whole blocks.
        byte[] padded = aes.doFinal(request, 257, digestOffset - 257);
        // Cutting padCount bytes off the end gives back the payload.
        byte[] payload = Arrays.copyOf(padded, padded.length - padCount);
        return new byte[][] { aesKey, iv1, iv2, payload };
    }

    /** [pad count][AES-CBC(key, iv2) of data and padding][SHA256withRSA signature of both]. */
    private static byte[] serverWritesReply(byte[] data, byte[] aesKey, byte[] iv2, PrivateKey signatureKey) throws Exception
    {
        // Always pads by at least one byte. For 300 bytes, 300 % 16 = 12, so padCount is 4 and the
        // total is 304; aligned data such as 32 bytes gets a whole 16-byte block.
        int padCount = 16 - data.length % 16;
        // copyOf fills the padding with zero bytes; only the count byte tells the client how many
        // to drop.
        byte[] padded = Arrays.copyOf(data, data.length + padCount);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv2));
        byte[] ciphertext = aes.doFinal(padded);

        // The signed part is the pad count byte followed by the ciphertext, so changing either one
        // makes verification fail.
        byte[] signed = new byte[1 + ciphertext.length];
        signed[0] = (byte) padCount;
        System.arraycopy(ciphertext, 0, signed, 1, ciphertext.length);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(signatureKey);
        signer.update(signed);
        byte[] signature = signer.sign();

        // The signature is appended after the signed bytes; with a 2048-bit key it is 256 bytes.
        byte[] reply = Arrays.copyOf(signed, signed.length + signature.length);
        System.arraycopy(signature, 0, reply, signed.length, signature.length);
        return reply;
    }

    @Test
    public void theServerReadsTheRequestAndTheClientDecryptsTheSignedReply() throws Exception
    {
        // The client holds only the two public keys; the private halves stay with the server side
        // of the test.
        PreAuthenticationEncryption client = new PreAuthenticationEncryption(_encryptionPair.getPublic(), _signaturePair.getPublic());
        byte[] factors = "Username=1234;Password=secret".getBytes(StandardCharsets.UTF_8);

        byte[] request = client.encryptRequest(factors);

        // The server side checks the digest and lengths itself through assertions, so a wrongly
        // built request fails here.
        byte[][] read = serverReadsRequest(request, _encryptionPair.getPrivate());
        assertArrayEquals(factors, read[3]);

        // 300 random bytes is not a multiple of 16, so the reply ends in a partial block that
        // needs padding.
        byte[] keys = new byte[300];
        new SecureRandom().nextBytes(keys);
        // The reply uses the AES key and iv2 taken from the request, so the client can decrypt it
        // only if both sides split the key material the same way.
        byte[] reply = serverWritesReply(keys, read[0], read[2], _signaturePair.getPrivate());
        assertArrayEquals(keys, client.decryptResponse(reply));
    }

    @Test
    public void aReplyNotSignedByTheServerIsRefused() throws Exception
    {
        PreAuthenticationEncryption client = new PreAuthenticationEncryption(_encryptionPair.getPublic(), _signaturePair.getPublic());
        // Only the AES key and iv2 are taken from what the server read; the small payload itself
        // is not checked.
        byte[][] read = serverReadsRequest(client.encryptRequest(new byte[] { 1, 2, 3 }), _encryptionPair.getPrivate());

        // Signed with the wrong private key
        byte[] reply = serverWritesReply(new byte[] { 4, 5, 6 }, read[0], read[2], _encryptionPair.getPrivate());
        // The reply decrypts with the right key and IV, so only the signature check can reject it.
        // Any exception other than SignatureException propagates and fails the test.
        try
        {
            client.decryptResponse(reply);
            // Reached only if decryptResponse returns without throwing.
            fail("a reply with a bad signature must be refused");
        }
        catch (SignatureException expected)
        {
        }
    }
}
