package com.zenlano.core;

import com.zenlano.interfaces.constants.EncryptionKeyType;

/**
 * Collection of encryption keys keyed by EncryptionKeyType ID.
 */
public class MobileKeysCollection extends MobileCollection<EncryptionKeyType> {

    private static final long serialVersionUID = -886743070391356461L;

    public MobileKeysCollection() {
        super();
    }

    public MobileKeysCollection(byte[] dataBuf, int startIndex) {
        super(dataBuf, startIndex);
    }

    public MobileKeysCollection(byte[] dataBuf) {
        super(dataBuf, 0);
    }

    @Override
    protected EncryptionKeyType lookup(int key) {
        return EncryptionKeyType.lookup(key);
    }

    @Override
    protected int getKeyNumber(EncryptionKeyType key) {
        return key.getID();
    }

    @Override
    public byte[] get(Object key) {
        // Null is passed through to HashMap.get; any other non-EncryptionKeyType key is rejected.
        if (key == null || key instanceof EncryptionKeyType) {
            return super.get(key);
        }

        throw new IllegalArgumentException(key.getClass().getName());
    }

    /**
     * Check for the presence of the provided keys types within collection.
     *
     * @param owner - the class attempting to perform the check. If it is a
     * string, presumably it is itself the names of the owner.
     * @param collection the collection to check
     * @param keyTypes the key types that must be present
     */
    public static void checkForRequiredkeys(Object owner, MobileKeysCollection collection, EncryptionKeyType... keyTypes) {

        if (collection == null || collection.size() == 0) {
            if (keyTypes.length != 0) {
                // A null owner throws NullPointerException when building this message.
                throw new IllegalArgumentException(String.format("%s: No keys present in response.",
                        owner instanceof String ? owner.toString() : owner.getClass().getSimpleName()));
            }
        } else {
            for (EncryptionKeyType keyType : keyTypes) {
                if (!collection.containsKey(keyType)) {
                    throw new IllegalArgumentException(String.format("%s: Response missing %s.",
                            owner instanceof String ? owner.toString() : owner.getClass().getSimpleName(),
                            keyType.name()));
                }
            }
        }
    }
}
