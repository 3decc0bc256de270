/*
 * Stores per-account secrets as AES secret-key entries in one shared Java key store file. The file
 * uses a fixed store password, and each entry is guarded by a password derived from the username,
 * account id and the user's password. A static cached KeyStore is loaded once from _filePath and
 * reused by later calls; each write changes the cache and then saves the whole store back to the
 * file. Entries are addressed by aliases built from username, account id and a KeystoreKeys value,
 * giving three possible entries per account. accountIsValid is the login path: it loads the store,
 * may convert a store at _filePathOld when none can be loaded, and then reads the account's
 * entries into a credentials object.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.spec.SecretKeySpec;

/**
 * Use to read or write user key store files. Multiple users can be stored in the one file, each providing a different password.
 */
public final class KeyStorageMulti {

    /**
     * The three entry kinds per account; each name becomes the suffix of an alias, and
     * changePassword and deleteUserKeys iterate over all of them.
     */
    public static enum KeystoreKeys
    {
        DBKey,
        UserKeys,
        TROUBLESHOOTING_KEY
    }

    private static final String LOG_TAG = "KeyStorage";
    /**
     * Key types included when writeKeys serializes a MobileKeysCollection into the UserKeys entry.
     */
    public static final EncryptionKeyType[] PASSWORD_PROTECTED_KEYS = new EncryptionKeyType[] {
            EncryptionKeyType.UserEncryptionKey,
            EncryptionKeyType.UserSignatureKey,
            EncryptionKeyType.UserDatabaseKey
    };
	/**
	 * Shared in-memory store. Once it is non-null, readKeyStore returns it without rereading the
	 * file, so later changes to the file made elsewhere are not seen.
	 */
	private static KeyStore _ks = null;
	private static String _filePath = "";
    private static String _filePathOld = "";
    /**
     * Store-level password for every load and save of _filePath; each entry is protected
     * separately by getSaltedPassword.
     */
    private static final char[] KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();

    private KeyStorageMulti() {};

    /**
     * True when a store is cached or can be loaded from _filePath; a missing or unreadable file
     * gives false.
     */
    public static boolean exists() {
        readKeyStore();
        return _ks != null;
    }

    private static char[] getSaltedPassword(String username, int userAccountId, String password) {
        // The salt is a plain concatenation: "ann", 7 and "pw" give "ann7pw", which is then hashed
        // with SHA-256.
        String salt = username + userAccountId + password;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digested = md.digest(salt.getBytes());
            // The digest bytes are decoded with the platform default charset, so the same charset
            // must apply when an entry is written and when it is read back.
            String saltedPassword = new String(digested);
            return saltedPassword.toCharArray();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

	public static void setFilePath(String filePath) {
		_filePath = filePath;
	}

    public static void setFilePathOld(String filePathOld)
    {
        _filePathOld = filePathOld;
    }


    private static String generateAliasForAccountKey(String username, int userAccountId, KeystoreKeys sourceKey)
    {
        // For "ann", 7 and UserKeys the alias is "ann+7_UserKeys".
        return username + "+" + userAccountId + "_" + sourceKey.name();
    }

    public static boolean hasAnyAccountsSetup()
    {
        readKeyStore();
        if (_ks == null)
            return false;

        try {
            Enumeration<String> keystoreAliases = _ks.aliases();
            // Any alias counts, whichever account or entry kind it belongs to.
            if (keystoreAliases.hasMoreElements())
                return true;
        } catch (KeyStoreException e) {
            Logger.warning(LOG_TAG, e);
            return false;
        }

        return false;
    }

    private static IUserCredentials getSecretsForAccount(String username, String email, int userAccountId, String password) {
        try {
            char[] saltedPassword = getSaltedPassword(username, userAccountId, password);
            // A wrong password surfaces as UnrecoverableKeyException and yields null. For a
            // missing UserKeys alias getKey returns null, and the exception that follows is also
            // caught and yields null.
            Key secrets = _ks.getKey(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.UserKeys), saltedPassword);
            final MobileKeysCollection secretsCol = new MobileKeysCollection(secrets.getEncoded());
            Key troubleshootingKey = _ks.getKey(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.TROUBLESHOOTING_KEY), saltedPassword);
            // Troubleshooting mode is on only when the entry exists and its first byte is
            // non-zero, matching the single byte that writeTroubleshootingModeKey stores.
            boolean TroubleshootingModeEnabled = troubleshootingKey != null && troubleshootingKey.getEncoded() != null && troubleshootingKey.getEncoded().length != 0 && troubleshootingKey.getEncoded()[0] != 0;
            return new UserCredentials(null, username, email, userAccountId, password, secretsCol, TroubleshootingModeEnabled);

        } catch(UnrecoverableKeyException ex) {
            Logger.warning(LOG_TAG, ex.getMessage());
            return null;
        } catch(Exception ex) {
            Logger.warning(LOG_TAG, ex);
            return null;
        }
    }

	public static IUserCredentials accountIsValid(String username, String email, int userAccountId, String password, String dbKey) {
        readKeyStore();

        // Conversion is tried only when no current store could be loaded; a loaded store is used
        // as is, even if it has no entries for this account.
        if (_ks == null) {
            // Check if an old keystore exist that hasn't been converted yet.
            if (!doesAKeyStoreExist())
                return null;
            // Must have a dbKey to convert the old keystore
            if (dbKey == null)
                return null;
            // Open up old format keystore and change to new style key
            if (!convertOldPasswordFormatToNew(username, userAccountId, password, dbKey))
                return null;
        }

        // Success depends on the salted password unlocking the UserKeys entry; null means the
        // entry is locked, absent or unreadable.
        return getSecretsForAccount(username, email, userAccountId, password);
	}

    /**
     * Opens the old store using the user's own password as its store password. This only works
     * while nothing is cached, because readKeyStore returns any cached store.
     */
    private static boolean convertOldPasswordFormatToNew(String username, int userAccountID, String password, String databaseKey) {
        // Open old format keystore
        if (null == readKeyStore(_filePathOld, password.toCharArray()))
            return false;

        // make sure this key is written out in new format
        _ks = null; // erase old and force complete rewrite for new accounts
        // Clearing the cache makes writeEntry reload _filePath or create a new store there, so the
        // database key is the only entry carried over from the old file.
        writeDBKey(username, userAccountID, password, databaseKey);
        try {
            // The old file is removed only after the new entry is written; a failed delete is
            // logged and the conversion still reports success.
            FileUtils.delete(_filePathOld);
        } catch (IOException e) {
            Logger.warning(LOG_TAG, e);
        }

        return true;
    }

    private static byte[] readEntry(String username, int userAccountId, KeystoreKeys keyType, String masterPassword) {
        try {
            char[] saltedPassword = getSaltedPassword(username, userAccountId, masterPassword);
            Key key = _ks.getKey(generateAliasForAccountKey(username, userAccountId, keyType), saltedPassword);
            // The alias must exist, because getKey returns null for a missing alias and getEncoded
            // would then throw.
            byte[] keyBytes = key.getEncoded();
            // The derived password characters are cleared once the key bytes are read.
            Arrays.fill(saltedPassword, (char) 0);
            return keyBytes;
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

	/** Write a collection of user keys */
	public static void writeKeys(String username, int userAccountId, String password, MobileKeysCollection keys) {
        // Only the key types in PASSWORD_PROTECTED_KEYS go into the serialized bytes stored under
        // UserKeys.
        byte[] byteEncryptedKeys = keys.serializeCollection(PASSWORD_PROTECTED_KEYS);
        writeEntry(username, userAccountId, password, KeystoreKeys.UserKeys, byteEncryptedKeys);
	}

    /**
     * password64 holds the entry bytes, which are stored as an AES secret key; a null value writes
     * nothing.
     */
    public static void writeEntry(String username, int userAccountId, String password, KeystoreKeys keyType, byte[] password64) {
        if (password64 == null)
            return;

        readKeyStore();
		if (_ks == null) {
            // An existing file that cannot be read is kept instead of being replaced. A readable
            // file that still failed to load falls through and is replaced by a new empty store.
            if ((new File(_filePath)).exists() && !(new File(_filePath)).canRead()) {
                // The existing file could not be opened; it is kept rather than replaced.
                Logger.error(LOG_TAG, "WriteKey: Key store exists but could not be opened");
                return;
            }
            Logger.warning(LOG_TAG, "WriteKey: Creating new keystore");
			writeNewKeyStore();
            if (_ks == null)
                Logger.error(LOG_TAG, "WriteKey: Error creating new keystore");
		}
		try {
            if (_ks != null) {
                final String alias = generateAliasForAccountKey(username, userAccountId, keyType);
                final SecretKeySpec sks = new SecretKeySpec(password64, "AES");
                // The entry password is salted per account, and setKeyEntry replaces any entry
                // already stored under the same alias.
                _ks.setKeyEntry(alias, sks, getSaltedPassword(username, userAccountId, password), null);
                // Every entry write saves the whole store to _filePath at once.
                writeKeyStore();
            }
		} catch (KeyStoreException e) {
			Logger.error(LOG_TAG, e);
		}
	}

    /** Write a database key */
    public static void writeDBKey(String username, int userAccountId, String password, String dbKey) {
        // The key string is stored as its default-charset bytes.
        writeEntry(username, userAccountId, password, KeystoreKeys.DBKey, dbKey.getBytes());
    }

    /** Write TROUBLESHOOTING_KEY mode as enabled or disabled. */
    public static void writeTroubleshootingModeKey(String username, int userAccountId, String password, boolean bTroubleshootingMode) {
        // Stored as a single byte: 1 for enabled, 0 for disabled.
        byte b = bTroubleshootingMode ? (byte)1 : (byte)0;
        writeEntry(username, userAccountId, password, KeystoreKeys.TROUBLESHOOTING_KEY, new byte[] {b});
    }

    /** Receive back the current setting for TROUBLESHOOTING_KEY mode */
    public static boolean readTroubleshootingModeKey(String username, int userAccountId, String password) {
        // Uses only the cached store and never loads from disk, so it returns false until another
        // call has loaded the store.
        if (_ks == null)
            return false;

        // If the entry does not exist, default to off.
        try {
            if (!_ks.containsAlias(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.TROUBLESHOOTING_KEY)))
                return false;
        } catch (KeyStoreException e) {
            return false;
        }

        byte[] theConvertedPassword64 = readEntry(username, userAccountId, KeystoreKeys.TROUBLESHOOTING_KEY, password);
        // Same rule as getSecretsForAccount: the first byte must be non-zero.
        return theConvertedPassword64 != null && theConvertedPassword64.length != 0 && theConvertedPassword64[0] != 0;
    }

    /**
     * Replaces any cached store with an empty one and overwrites _filePath with it.
     */
    public static void writeNewKeyStore() {
		try {
			_ks = KeyStore.getInstance(KeyStore.getDefaultType());
            _ks.load(null, KEYSTORE_PASSWORD);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writeKeyStore();
	}

    private static boolean doesAKeyStoreExist() {
        // Either the older style key store or the newer format must exist.
        return (new File(_filePath)).exists() || (new File(_filePathOld)).exists();
    }

	private static FileOutputStream createFOS(String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			// An existing file is opened for overwrite. A failed createNewFile throws, while I/O
			// errors are logged and return null.
			if (!file.exists()) {
				if (!file.createNewFile()) {
					throw new RuntimeException("Unable to create FOS");
				}
			}
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Logger.error("createFOS", e);
		} catch (IOException e) {
			Logger.error("createFOS", e);
		}

		return fos;
	}

	private static FileInputStream createFIS(String path) {
		FileInputStream fos = null;
		File filePointer = null;
		try {
			filePointer = new File(path);
			// Returns null for a missing path, which readKeyStore treats as no store.
			if (filePointer.exists()) {
				fos = new FileInputStream(filePointer);
			}
		} catch (FileNotFoundException e) {
			Logger.error("createFIS", e);
		}

		return fos;
	}

    private static void readKeyStore() {
        // Always reads the current file with the fixed store password.
        readKeyStore(_filePath, KEYSTORE_PASSWORD);
    }

	/** Read a Java key store (JKS) file from disk. May return null if could not be read. */
	private static KeyStore readKeyStore(String filePath, char[] password) {
        // don't reload keystore from disk if we already have a copy in memory
        if (_ks != null)
            return _ks;

        KeyStore ks = null;
        FileInputStream fis = null;

        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            fis = createFIS(filePath);
        } catch (KeyStoreException e) {
            // Do nothing
        }

        try {
            // A null stream, from a missing file or a failed getInstance, returns null and leaves
            // the cache empty. Unlike KeyStorage, no empty store is created here.
            if (fis != null) {
                ks.load(fis, password);
                _ks = ks;
            } else
                return null;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            // Could not be read.
            _ks = null;
            // A load failure, such as a wrong store password, clears the cache and returns null.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.error("readKeyStore", e);
                }
            }
        }
		return ks;
	}

	/** Write a key store to disk. */
	private static void writeKeyStore() {
		FileOutputStream fos = null;
		try {
			if (_ks != null) {
				fos = createFOS(_filePath);
                // The whole store is saved with the fixed password; each entry keeps its own
                // salted password.
                _ks.store(fos, KEYSTORE_PASSWORD);
				fos.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.error("writeKeyStore", e);
				}
			}
		}
	}

	/**
	 * Each existing entry of the account is read with the old password and written again under the
	 * new one. _ks must already be loaded, because it is used here without a readKeyStore call.
	 */
	public static void changePassword(String username, int userAccountId, String oldPassword, String newPassword) {
        try {
            for (KeystoreKeys keyType : KeystoreKeys.values()) {
                String entryName = generateAliasForAccountKey(username, userAccountId, keyType);
                if (_ks.containsAlias(entryName)) {
                    byte[] convertedKey = readEntry(username, userAccountId, keyType, oldPassword);
                    writeEntry(username, userAccountId, newPassword, keyType, convertedKey);
                    // The plain key bytes are zeroed once they have been written under the new
                    // password.
                    Arrays.fill(convertedKey, (byte) 0);
                }
            }
            // writeEntry already saves after each entry; this final save also runs when the
            // account has no entries.
            writeKeyStore();
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
	}

    public static void deleteUserKeys(String username, int userAccountId) {
        try {
            readKeyStore();
            if (_ks == null)
                return;

            // All three entry kinds of the account are removed and then the store is saved once;
            // any failure is only logged.
            for (KeystoreKeys keyType: KeystoreKeys.values())
                _ks.deleteEntry(generateAliasForAccountKey(username, userAccountId, keyType));
            writeKeyStore();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, ex);
        }
    }

    public static boolean containsAnyKey(String username, int userAccountId) {
        try {
            readKeyStore();
            if (_ks == null)
                return false;

            // An account counts as having keys if either its DBKey or its UserKeys entry exists; a
            // troubleshooting entry on its own does not count.
            if (_ks.containsAlias(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.DBKey)))
                return true;
            return _ks.containsAlias(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.UserKeys));
        } catch (KeyStoreException e) {
            Logger.error(LOG_TAG, e);
            return false;
        }
    }

    public static boolean isUserRegisteredForV19(String username, int userAccountId) {
        try {
            readKeyStore();
            // Only the UserKeys entry is checked, and a KeyStoreException is swallowed and gives
            // false.
            if (_ks != null && _ks.containsAlias(generateAliasForAccountKey(username, userAccountId, KeystoreKeys.UserKeys)))
                return true;
        } catch (KeyStoreException e) { }

        return false;
    }
}
