/*
 * Stand-in server for local runs (not part of the app): the server's half of the sync protocol's
 * cryptography and framing, written from the app's client code: RSA-2048 key pairs and their
 * <RSAKeyValue> form, the pre-authentication scheme (RSA-wrapped AES key, signed replies), the
 * session scheme (AES-256-CBC with a pad-count byte and a SHA-256 digest), zlib with the two
 * length words, and the key/length/value collections.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto
{
    static final SecureRandom RANDOM = new SecureRandom();

    private static final int RSA_BYTES = 256;
    private static final int BLOCK = 16;
    private static final int DIGEST = 32;

    private Crypto() {}

    static byte[] randomBytes(int n)
    {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String randomToken(int bytes)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(bytes));
    }

    // ---------------------------------------------------------------- RSA keys

    static RSAPrivateCrtKey newRsaKey()
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            KeyPair pair = generator.generateKeyPair();
            return (RSAPrivateCrtKey) pair.getPrivate();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static RSAPublicKey publicOf(RSAPrivateCrtKey key)
    {
        try
        {
            return (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String encodePrivate(RSAPrivateCrtKey key)
    {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    static RSAPrivateCrtKey decodePrivate(String base64)
    {
        try
        {
            return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The public half as the app stores and exchanges keys: {@code <RSAKeyValue>} with base64 big-endian values. */
    static String publicKeyXml(RSAPrivateCrtKey key)
    {
        return "<RSAKeyValue><Modulus>" + Base64.getEncoder().encodeToString(unsigned(key.getModulus()))
                + "</Modulus><Exponent>" + Base64.getEncoder().encodeToString(unsigned(key.getPublicExponent()))
                + "</Exponent></RSAKeyValue>";
    }

    private static byte[] unsigned(BigInteger value)
    {
        byte[] b = value.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    // ---------------------------------------------------------------- pre-authentication scheme

    /** A decrypted pre-authentication request and what its reply needs. */
    static final class PreAuthRequest
    {
        final byte[] payload;
        final byte[] aesKey;
        final byte[] replyIv;

        PreAuthRequest(byte[] payload, byte[] aesKey, byte[] replyIv)
        {
            this.payload = payload;
            this.aesKey = aesKey;
            this.replyIv = replyIv;
        }
    }

    /**
     * Request layout: RSA(aesKey 32 + iv1 16 + iv2 16) in 256 bytes, pad count, AES-CBC(iv1) of
     * payload and padding, SHA-256 of everything before it.
     */
    static PreAuthRequest preAuthDecrypt(byte[] message, PrivateKey encryptionKey) throws GeneralSecurityException
    {
        int cipherLength = message.length - RSA_BYTES - 1 - DIGEST;
        if (cipherLength < BLOCK || cipherLength % BLOCK != 0)
            throw new GeneralSecurityException("Bad pre-authentication message length " + message.length);
        checkDigest(message);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, encryptionKey);
        byte[] keys = rsa.doFinal(message, 0, RSA_BYTES);
        if (keys.length != 64)
            throw new GeneralSecurityException("Bad key block length " + keys.length);
        byte[] aesKey = Arrays.copyOfRange(keys, 0, 32);
        byte[] iv1 = Arrays.copyOfRange(keys, 32, 48);
        byte[] iv2 = Arrays.copyOfRange(keys, 48, 64);

        int pad = message[RSA_BYTES];
        byte[] plain = aes(Cipher.DECRYPT_MODE, aesKey, iv1, message, RSA_BYTES + 1, cipherLength);
        return new PreAuthRequest(unpad(plain, pad), aesKey, iv2);
    }

    /** Reply layout: pad count, AES-CBC(same key, iv2) of payload and padding, SHA256withRSA signature of both. */
    static byte[] preAuthReply(byte[] payload, PreAuthRequest request, PrivateKey signatureKey) throws GeneralSecurityException
    {
        int pad = BLOCK - payload.length % BLOCK;
        byte[] cipherText = aes(Cipher.ENCRYPT_MODE, request.aesKey, request.replyIv, padded(payload, pad), 0, payload.length + pad);
        byte[] out = new byte[1 + cipherText.length + RSA_BYTES];
        out[0] = (byte) pad;
        System.arraycopy(cipherText, 0, out, 1, cipherText.length);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(signatureKey);
        signer.update(out, 0, 1 + cipherText.length);
        byte[] signature = signer.sign();
        if (signature.length != RSA_BYTES)
            throw new GeneralSecurityException("Signature is not 256 bytes");
        System.arraycopy(signature, 0, out, 1 + cipherText.length, RSA_BYTES);
        return out;
    }

    // ---------------------------------------------------------------- session scheme

    /** Layout, both ways: IV 16, pad count, AES-CBC of payload and padding, SHA-256 of everything before it. */
    static byte[] sessionEncrypt(byte[] payload, byte[] sessionKey) throws GeneralSecurityException
    {
        int pad = BLOCK - payload.length % BLOCK;
        byte[] iv = randomBytes(BLOCK);
        byte[] cipherText = aes(Cipher.ENCRYPT_MODE, sessionKey, iv, padded(payload, pad), 0, payload.length + pad);
        byte[] out = new byte[BLOCK + 1 + cipherText.length + DIGEST];
        System.arraycopy(iv, 0, out, 0, BLOCK);
        out[BLOCK] = (byte) pad;
        System.arraycopy(cipherText, 0, out, BLOCK + 1, cipherText.length);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(out, 0, out.length - DIGEST);
        System.arraycopy(sha.digest(), 0, out, out.length - DIGEST, DIGEST);
        return out;
    }

    static byte[] sessionDecrypt(byte[] message, byte[] sessionKey) throws GeneralSecurityException
    {
        int cipherLength = message.length - BLOCK - 1 - DIGEST;
        if (cipherLength < BLOCK || cipherLength % BLOCK != 0)
            throw new GeneralSecurityException("Bad session message length " + message.length);
        checkDigest(message);
        byte[] iv = Arrays.copyOfRange(message, 0, BLOCK);
        byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, iv, message, BLOCK + 1, cipherLength);
        return unpad(plain, message[BLOCK]);
    }

    private static void checkDigest(byte[] message) throws GeneralSecurityException
    {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(message, 0, message.length - DIGEST);
        byte[] expected = sha.digest();
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(message, message.length - DIGEST, message.length)))
            throw new GeneralSecurityException("Message digest does not match");
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data, int offset, int length) throws GeneralSecurityException
    {
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data, offset, length);
    }

    private static byte[] padded(byte[] payload, int pad)
    {
        byte[] block = Arrays.copyOf(payload, payload.length + pad);
        System.arraycopy(randomBytes(pad), 0, block, payload.length, pad);
        return block;
    }

    private static byte[] unpad(byte[] plain, int pad) throws GeneralSecurityException
    {
        if (pad < 1 || pad > BLOCK || pad > plain.length)
            throw new GeneralSecurityException("Bad padding count " + pad);
        return Arrays.copyOf(plain, plain.length - pad);
    }

    // ---------------------------------------------------------------- compression

    /** zlib data preceded by its compressed and its raw length, both big-endian 32-bit. */
    static byte[] compress(byte[] raw)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(raw.length / 3 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            zipped.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return ByteBuffer.allocate(8 + zipped.size()).putInt(zipped.size()).putInt(raw.length).put(zipped.toByteArray()).array();
    }

    static byte[] inflate(byte[] framed) throws DataFormatException
    {
        if (framed.length < 8)
            throw new DataFormatException("Compressed payload shorter than its header");
        ByteBuffer header = ByteBuffer.wrap(framed);
        int compressedLength = header.getInt();
        int rawLength = header.getInt();
        if (compressedLength != framed.length - 8 || rawLength < 0)
            throw new DataFormatException("Compressed payload lengths do not agree");
        Inflater inflater = new Inflater();
        inflater.setInput(framed, 8, compressedLength);
        byte[] raw = new byte[rawLength];
        int n = 0;
        while (n < rawLength && !inflater.finished())
        {
            int got = inflater.inflate(raw, n, rawLength - n);
            if (got == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                break;
            n += got;
        }
        boolean finished = inflater.finished();
        inflater.end();
        if (n != rawLength || !finished)
            throw new DataFormatException("Inflated " + n + " of " + rawLength + " bytes");
        return raw;
    }

    // ---------------------------------------------------------------- key/length/value collections

    /** Big-endian: 16-bit count, then per item a 32-bit key, a 32-bit length (-1 for null) and the bytes. */
    static Map<Integer, byte[]> parseCollection(byte[] data)
    {
        if (data.length < 2)
            throw new IllegalArgumentException("Collection shorter than its count");
        ByteBuffer in = ByteBuffer.wrap(data);
        int count = in.getShort();
        if (count < 0 || count > 100)
            throw new IllegalArgumentException("Bad collection count " + count);
        Map<Integer, byte[]> items = new LinkedHashMap<>();
        for (int i = 0; i < count; i++)
        {
            int key = in.getInt();
            int length = in.getInt();
            if (length == -1)
            {
                items.put(key, null);
                continue;
            }
            if (length < 0 || length > in.remaining())
                throw new IllegalArgumentException("Bad item length " + length);
            byte[] value = new byte[length];
            in.get(value);
            items.put(key, value);
        }
        if (in.hasRemaining())
            throw new IllegalArgumentException("Collection has " + in.remaining() + " bytes left over");
        return items;
    }

    static byte[] buildCollection(Map<Integer, byte[]> items)
    {
        int size = 2;
        for (byte[] v : items.values())
            size += 8 + (v == null ? 0 : v.length);
        ByteBuffer out = ByteBuffer.allocate(size);
        out.putShort((short) items.size());
        for (Map.Entry<Integer, byte[]> e : items.entrySet())
        {
            out.putInt(e.getKey());
            if (e.getValue() == null)
            {
                out.putInt(-1);
            }
            else
            {
                out.putInt(e.getValue().length);
                out.put(e.getValue());
            }
        }
        return out.array();
    }

    // ---------------------------------------------------------------- passwords at rest

    static String hashPassword(String password, byte[] salt)
    {
        try
        {
            javax.crypto.SecretKeyFactory f = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] hash = f.generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).getEncoded();
            return Base64.getEncoder().encodeToString(hash);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
