/*
 * Sends key collections and authentication-factor collections through their byte form and checks
 * that each serialized buffer rebuilds an equal collection. It also pins the exact bytes written
 * for one key. It checks that a filter limits which keys are written and that a buffer whose
 * declared lengths disagree with its size is refused. Last, it checks that serializing a password
 * factor adds a padding entry.
 */
package com.zenlano.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlano.interfaces.constants.AuthenticationFactorType;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class MobileCollectionTest
{
    /**
     * UTF-8 bytes of test text, used both as values to store and as the expected values after
     * reading back.
     */
    private static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void keysGoOnTheWireAsBigEndianTlvAndComeBackEqual()
    {
        MobileKeysCollection one = new MobileKeysCollection();
        one.put(EncryptionKeyType.DeviceID, bytes("AB"));
        // The expected array fixes the whole wire form of one two-byte key, so any change to field
        // widths or byte order fails here.
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 13, 0, 0, 0, 2, 'A', 'B' }, one.serializeCollection());

        byte[] sessionKey = new byte[32];
        Arrays.fill(sessionKey, (byte) 0x5a);
        MobileKeysCollection keys = new MobileKeysCollection();
        keys.put(EncryptionKeyType.SessionKey, sessionKey);
        keys.put(EncryptionKeyType.DeviceToken, bytes("token"));
        // A null value is kept as a present key, and reading it back gives null again.
        keys.put(EncryptionKeyType.DevicePublicKey, null);

        MobileKeysCollection back = new MobileKeysCollection(keys.serializeCollection());
        assertEquals(3, back.size());
        assertArrayEquals(sessionKey, back.get(EncryptionKeyType.SessionKey));
        assertArrayEquals(bytes("token"), back.get(EncryptionKeyType.DeviceToken));
        assertTrue(back.containsKey(EncryptionKeyType.DevicePublicKey));
        assertNull(back.get(EncryptionKeyType.DevicePublicKey));

        // A filter writes only the keys it names
        MobileKeysCollection filtered = new MobileKeysCollection(
                keys.serializeCollection(new EncryptionKeyType[] { EncryptionKeyType.DeviceToken }));
        assertEquals(1, filtered.size());
        assertArrayEquals(bytes("token"), filtered.get(EncryptionKeyType.DeviceToken));
    }

    @Test
    public void aBufferWhoseLengthsDoNotAddUpIsRefused()
    {
        MobileKeysCollection keys = new MobileKeysCollection();
        keys.put(EncryptionKeyType.DeviceID, bytes("id"));
        byte[] wire = keys.serializeCollection();

        // One buffer has an extra trailing byte and the other lacks its last byte; both must
        // throw.
        for (byte[] bad : new byte[][] { Arrays.copyOf(wire, wire.length + 1), Arrays.copyOf(wire, wire.length - 1) })
        {
            try
            {
                new MobileKeysCollection(bad);
                fail("a buffer of " + bad.length + " bytes must be refused");
            }
            catch (RuntimeException expected)
            {
            }
        }
    }

    @Test
    public void authFactorsHidePasswordLengthsAndReadBack()
    {
        MobileAuthFactorsCollection factors = new MobileAuthFactorsCollection();
        factors.put(AuthenticationFactorType.Username, bytes("1234"));
        factors.put(AuthenticationFactorType.Password, bytes("pw"));

        MobileAuthFactorsCollection back = new MobileAuthFactorsCollection(factors.serializeCollection());

        // Two factors go in and three come back, because serialization adds a random padding
        // factor.
        assertEquals(3, back.size());
        assertArrayEquals(bytes("1234"), back.get(AuthenticationFactorType.Username));
        assertArrayEquals(bytes("pw"), back.get(AuthenticationFactorType.Password));
        // The password is padded up to 16 bytes with random padding
        assertEquals(14, back.get(AuthenticationFactorType.RandomPadding).length);
    }
}
