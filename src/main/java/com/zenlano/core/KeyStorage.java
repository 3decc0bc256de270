/*
 * Keeps one Java key store in static state, tied to a file path and password that the two setters
 * supply and every later read and write uses. readKeyStore loads the file, or an empty store when
 * no file exists, and caches it. writeKeyStore saves the cached store, and writeNewKeyStore
 * replaces the cache with an empty store before saving it. The two byte helpers do not touch the
 * key store state.
 */
package com.zenlano.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Use to read or write user key store files.
 */
public final class KeyStorage {
	/**
	 * Cached store, set by readKeyStore and writeNewKeyStore and saved by writeKeyStore; it is
	 * null until one of the first two succeeds.
	 */
	private static KeyStore _ks;
	private static String _filePath = "";
	private static String _password = "";

    private KeyStorage() { };

	public static void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public static void setPassword(String password) {
		_password = password;
	}

	/** Read a Java key store (JKS) file from disk. May return null if could not be read. */
	public static KeyStore readKeyStore() {
		FileInputStream fis = null;
		KeyStore ks = null;

		try {

			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			fis = createFIS(_filePath);
			// A null stream while the file exists means opening failed. A null stream for an
			// absent file falls through to load(null, ...), which creates an empty store.
			if (fis == null && new File(_filePath).exists()) {
				// The file exists but could not be opened; keep the cached key store.
				return null;
			}
			ks.load(fis, _password.toCharArray());

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (CertificateException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// Could not be read; the cached key store stays as it was.
			return null;
		} catch (KeyStoreException e) {
            // Do nothing
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
                    Logger.error("readKeyStore", e);
				}
			}
		}
		// Reached after a successful load or after a KeyStoreException from getInstance; in that
		// case ks is null, so the cache is cleared.
		_ks = ks;
		return ks;
	}

	/** Write a key store to disk. */
	public static void writeKeyStore() {
		FileOutputStream fos = null;
		try {
			// With nothing cached this does nothing, so readKeyStore or writeNewKeyStore must run
			// first.
			if (_ks != null) {
				fos = createFOS(_filePath);
				_ks.store(fos, _password.toCharArray());
				fos.close();
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (CertificateException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
                    Logger.warning("writeKeyStore", e);
				}
			}
		}
	}

    public static void writeNewKeyStore() {
        try {
            _ks = KeyStore.getInstance(KeyStore.getDefaultType());
            _ks.load(null, _password.toCharArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        writeKeyStore();
    }

    public static boolean doesKeyExists() {
        return (new File(_filePath)).exists();
    }

    public static void deleteKey() {
        // delete also returns false when no file exists, so that case is logged too.
        if (!(new File(_filePath)).delete())
            Logger.info("KeyStorage", "Unable to delete key store: " + _filePath);
    }

	protected static FileOutputStream createFOS(String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			// An existing file is opened for overwrite, which truncates it. createNewFile
			// returning false becomes a RuntimeException, while I/O errors are only logged and
			// yield null.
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

	protected static FileInputStream createFIS(String path) {
		FileInputStream fos = null;
		File filePointer = null;
		try {
			filePointer = new File(path);
			// A missing file yields null rather than an exception, and readKeyStore treats that as
			// starting empty.
			if (filePointer.exists()) {
				fos = new FileInputStream(filePointer);
			}
		} catch (FileNotFoundException e) {
            Logger.error("createFIS", e);
		}

		return fos;
	}

	/** Convert an array of integers into bytes. */
	public final static byte[] intsToByteArray(int[] ints) {
		// Each int takes four bytes, so n ints give 4n bytes in input order.
		byte[] intsInBytes = new byte[ints.length * 4];
		int count = 0;

		for (int i : ints) {
			byte[] bytesForInt = intToByteArray(i);
			for (int j = 0; j < bytesForInt.length; j++) {
				intsInBytes[count] = bytesForInt[j];
				count++;
			}
		}
		return intsInBytes;
	}

	/** Convert one integer into bytes. */
	public final static byte[] intToByteArray(int value) {
		// Most significant byte first, so 0x01020304 gives {1, 2, 3, 4}; each cast keeps only the
		// low eight bits of the shifted value.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}
}
