/*
 * Holds authentication factors keyed by AuthenticationFactorType and, when serialized, adds a
 * RandomPadding entry of random bytes so the combined length of Password, NewPassword and
 * OneTimePassword values cannot be read from the output. Keys map to and from their integer codes
 * through lookupCode and getCode. The base class does the wire format and uses getMaxItems to cap
 * items read when deserializing.
 */
package com.zenlano.core;

import com.zenlano.interfaces.constants.AuthenticationFactorType;

import java.util.Map;

import lib.core.crypto.SecureRandomSource;

public class MobileAuthFactorsCollection extends MobileCollection<AuthenticationFactorType> {

    private static final long serialVersionUID = -5774129734206391668L;

    public MobileAuthFactorsCollection() {
        super();
    }

    public MobileAuthFactorsCollection(byte[] dataBuf, int startIndex) {
        super(dataBuf, startIndex);
    }

    public MobileAuthFactorsCollection(byte[] dataBuf) {
        super(dataBuf, 0);
    }

    private final static int MIN_BYTES_PER_PASSWORD = 16;

    @Override
    public byte[] serializeCollection() {
        // Keep the length of a password, OTP, or new password from being
        // discernible in the serialized request.

        int countPasswords = 0, passwordBytes = 0;

        for (Map.Entry<AuthenticationFactorType, byte[]> entry : entrySet()) {
            AuthenticationFactorType key = entry.getKey();
            switch (key) {
                case Password:
                case NewPassword:
                case OneTimePassword: {
                    countPasswords++;
                    // A null value under one of these keys makes this line throw
                    // NullPointerException.
                    passwordBytes += entry.getValue().length;
                    break;
                }
            }
        }

        // Example: a 5-byte Password and a 6-byte OneTimePassword give 2*16-11 = 21 padding bytes;
        // one 12-byte Password gives 4, raised to 8. The entry stays in the map, and a later call
        // replaces it.
        int paddingBytes = countPasswords * MIN_BYTES_PER_PASSWORD - passwordBytes;
        if (paddingBytes > 0) {
            // Pad up to MIN_BYTES_PER_PASSWORD per password, with at least 8 bytes.
            paddingBytes = Math.max(8, paddingBytes);
            put(AuthenticationFactorType.RandomPadding,
                    SecureRandomSource.getSource().getBytes(paddingBytes));
        }

        return super.serializeCollection();
    }

    /**
     * Returns null for an unknown code, so the deserializing constructor logs and skips that entry.
     */
    @Override
    protected AuthenticationFactorType lookup(int key) {
        return AuthenticationFactorType.lookupCode(key);
    }

    @Override
    protected int getKeyNumber(AuthenticationFactorType key) {
        return key.getCode();
    }

    @Override
    public byte[] get(Object key) {
        // Null passes through to HashMap.get, but any key of another type fails with its class
        // name.
        if (key != null && !(key instanceof AuthenticationFactorType)) {
            throw new IllegalArgumentException(key.getClass().getName());
        }

        return super.get(key);
    }

    @Override
    public int getMaxItems() {
        // Limit checked by the base deserializing constructor.
        return 20;
    }
}
