/*
 * Enumerates the key types with their numeric ids and where each is stored. As the enum loads, it
 * checks that every AES or RSA private key is kept only in the per-user key store or is not
 * persisted at all. The crypto kind is passed only to that check and is not stored. Callers use
 * getID, getPersistenceLocation and lookup.
 */
package com.zenlano.interfaces.constants;

public enum EncryptionKeyType
{
  RegistrationEncryptionKey(1, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.HardCoded),
  RegistrationSignatureKey(2, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.HardCoded),

  DeviceEncryptionKey(3, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.DeviceRegistrationFile),
  DeviceSignatureKey(4, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.DeviceRegistrationFile),

  UserEncryptionKey(5, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.PerUserKeyStore),
  UserSignatureKey(6, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.PerUserKeyStore),
  UserDatabaseKey(7, CryptoType.AES, EncryptionKeyPersistenceLocation.PerUserKeyStore),

  SessionKey(10, CryptoType.AES, EncryptionKeyPersistenceLocation.NotPersisted),

  DevicePublicKey(11, CryptoType.RSAPublic, EncryptionKeyPersistenceLocation.DeviceRegistrationFile),

  DeviceToken(12, CryptoType.Hash, EncryptionKeyPersistenceLocation.DeviceRegistrationFile),

  DeviceID(13, CryptoType.OtherPrivate, EncryptionKeyPersistenceLocation.DeviceRegistrationFile);

  /**
   * Runs once per constant during class initialization, so an entry that breaks the rule makes the
   * throw surface as ExceptionInInitializerError on first use of the enum. Among the entries
   * shown, UserDatabaseKey and SessionKey are the AES keys, and both pass.
   */
  private EncryptionKeyType(int keyTypeVal, CryptoType keyCryptoType, EncryptionKeyPersistenceLocation persistenceLoc)
  {
    if ((keyCryptoType == CryptoType.RSAPrivate || keyCryptoType == CryptoType.AES))
    {
      if (persistenceLoc != EncryptionKeyPersistenceLocation.PerUserKeyStore
        && persistenceLoc != EncryptionKeyPersistenceLocation.NotPersisted)
      {
        throw new RuntimeException("A private key must be password-protected at all times.");
      }
    }

    this.keyType = keyTypeVal;
    this.persistenceLocation = persistenceLoc;
  }

  public int getID()
  {
    return this.keyType;
  }

  private final int keyType;
  private final EncryptionKeyPersistenceLocation persistenceLocation;

  public EncryptionKeyPersistenceLocation getPersistenceLocation()
  {
    return persistenceLocation;
  }

  /**
   * Linear scan over the ids; unused ids such as 8, 9 or 14 return null.
   */
  public static EncryptionKeyType lookup(int id)
  {
    EncryptionKeyType[] keyTypes = EncryptionKeyType.values();
    for (EncryptionKeyType keyType : keyTypes)
    {
      if (keyType.getID() == id)
      {
        return keyType;
      }
    }
    return null;
  }

  public enum EncryptionKeyPersistenceLocation
  {
    PerUserKeyStore,
    DeviceRegistrationFile,
    HardCoded,
    NotPersisted
  }

  private enum CryptoType
  {
    RSAPublic,
    RSAPrivate,
    AES,
    Hash,
    /**
     * Does not need to be password-protected.
     */
    OtherPrivate
  }
}
